/*
 * Turns a recognized spoken sentence into a RecongizerAction by keyword search, and parses a JSON
 * reply into a ChatMessage2. matchAction lowercases the sentence and tests Chinese keywords first,
 * then English ones, in a fixed if-else order. The first keyword found decides the action, even
 * when a sentence contains several. parseReply reads only the first entry of the reply array and
 * returns null on an empty array or any parsing error.
 */
package im.autobot.drabefen.utils;

import android.util.Log;

import im.autobot.drabefen.bean.ChatMessage2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RecongnizerUtils {

    /**
     * matchAction produces only the music, weather, news, drive-log, park-time, first-to-third,
     * called, map-set, close-voice and not-recognized values.
     */
    public enum RecongizerAction {
        ACTION_MUSIC_RANDOM,
        ACTION_MUSIC_STOP,
        ACTION_MUSIC_NEXT,
        ACTION_MUSIC_PREVIOUS,
        ACTION_MAP_NO_DESTINATION,
        ACTION_MAP_DES_HOTEL,
        ACTION_MAP_DES_FOOD,
        ACTION_MAP_DES_SHOP,
        ACTION_MAP_DES_GAS,
        ACTION_MAP_DES_PARKING,
        ACTION_MAP_DES_PARK,
        ACTION_SHOW_PARK_TIME,
        ACTION_SHOW_WEATHER,
        ACTION_SHOW_NEWS,
        ACTION_SHOW_DRIVE_LOG,
        ACTION_NOT_RECONGIZER,
        ACTION_COMMON_FIRST,
        ACTION_COMMON_SECOND,
        ACTION_COMMON_THIRD,
        ACTION_COMMON_FORTH,
        ACTION_CALLED,
        ACTION_MAP_DES,
        ACTION_MAP_SET,
        ACTION_CLOSE_VOICE
    }

    public static RecongizerAction matchAction(String sentence) {


        // Lowercasing affects only the English keywords; every test is a substring check with
        // contains.
        String sentence2 = sentence.toLowerCase();

        Log.e("getAction4Sentence", sentence);
        // Any sentence containing 播放 ("play") ends in this branch. Next track, stop and previous
        // track are checked in that order, and otherwise the repeated 播放 test yields a random
        // track; for example, 播放下一首 gives ACTION_MUSIC_NEXT.
        if (sentence2.contains("播放")) {
            if (sentence2.contains("下一曲") || sentence2.contains("下一首")) {
                return RecongizerAction.ACTION_MUSIC_NEXT;
            } else if (sentence2.contains("停止")) {
                return RecongizerAction.ACTION_MUSIC_STOP;
            } else if (sentence2.contains("上一曲") || sentence2.contains("上一首")) {
                return RecongizerAction.ACTION_MUSIC_PREVIOUS;
            } else if (sentence2.contains("播放")) {
                return RecongizerAction.ACTION_MUSIC_RANDOM;
            }
        } else if (sentence2.contains("停止")) {
            // Reached only without 播放. From here stop, next, previous, weather, driving, parking
            // time and first to third one are tried in that order.
            return RecongizerAction.ACTION_MUSIC_STOP;
        } else if (sentence2.contains("下一曲") || sentence2.contains("下一首")) {
            return RecongizerAction.ACTION_MUSIC_NEXT;
        } else if (sentence2.contains("上一曲") || sentence2.contains("上一首")) {
            return RecongizerAction.ACTION_MUSIC_PREVIOUS;
        } else if (sentence2.contains("天气")) {
            return RecongizerAction.ACTION_SHOW_WEATHER;
        } else if (sentence2.contains("开车")) {
            return RecongizerAction.ACTION_SHOW_DRIVE_LOG;
        } else if (sentence2.contains("停车时间")) {
            return RecongizerAction.ACTION_SHOW_PARK_TIME;
        } else if (sentence2.contains("第一个")) {
            return RecongizerAction.ACTION_COMMON_FIRST;
        } else if (sentence2.contains("第二个")) {
            return RecongizerAction.ACTION_COMMON_SECOND;
        } else if (sentence2.contains("第三个")) {
            return RecongizerAction.ACTION_COMMON_THIRD;
        }else if(sentence2.contains("已经操作成功")){
            return RecongizerAction.ACTION_CLOSE_VOICE;
        }else if (sentence2.contains("打电话") || "电话".equalsIgnoreCase(sentence2)) {
            return RecongizerAction.ACTION_CALLED;
        } else if (sentence2.contains("新闻")) {
            return RecongizerAction.ACTION_SHOW_NEWS;
        } else if (sentence2.contains("play") || sentence2.contains("music")) {
            if (sentence2.contains("next")) {
                return RecongizerAction.ACTION_MUSIC_NEXT;
            } else if (sentence2.contains("stop")) {
                return RecongizerAction.ACTION_MUSIC_STOP;
            } else if (sentence2.contains("previous")) {
                return RecongizerAction.ACTION_MUSIC_PREVIOUS;
            } else {
                return RecongizerAction.ACTION_MUSIC_RANDOM;
            }

        } else if (sentence2.contains("stop")) {
            // Order decides overlaps: "next" is tested before "first", so "next first" gives
            // ACTION_MUSIC_NEXT, and "call" also matches inside words such as "recall".
            return RecongizerAction.ACTION_MUSIC_STOP;
        } else if (sentence2.contains("next")) {
            return RecongizerAction.ACTION_MUSIC_NEXT;
        } else if (sentence2.contains("prev") || sentence2.contains("previous")) {
            return RecongizerAction.ACTION_MUSIC_PREVIOUS;
        } else if (sentence2.contains("weather")) {
            return RecongizerAction.ACTION_SHOW_WEATHER;
        } else if (sentence2.contains("drive")) {
            return RecongizerAction.ACTION_SHOW_DRIVE_LOG;
        } else if (sentence2.contains("parking time")) {
            return RecongizerAction.ACTION_SHOW_PARK_TIME;
        } else if (sentence2.contains("first")) {
            return RecongizerAction.ACTION_COMMON_FIRST;
        } else if (sentence2.contains("second")) {
            return RecongizerAction.ACTION_COMMON_SECOND;
        } else if (sentence2.contains("third")) {
            return RecongizerAction.ACTION_COMMON_THIRD;
        } else if (sentence2.contains("call")) {
            return RecongizerAction.ACTION_CALLED;
        } else if (sentence2.contains("news")) {
            return RecongizerAction.ACTION_SHOW_NEWS;
        } else if (sentence2.contains("setting")) {
            return RecongizerAction.ACTION_MAP_SET;
        } else if (sentence2.contains("设置")) {
            // 设置 ("settings") is the last test, so any earlier keyword in the same sentence wins
            // over it.
            return RecongizerAction.ACTION_MAP_SET;
        }
        // Reached when no keyword matches, including for an empty sentence.
        return RecongizerAction.ACTION_NOT_RECONGIZER;
    }


    /**
     * Expects an object whose "reply" array holds entries with a required "action" and optional
     * "value", "last_intent" and "pinyin". A missing action or malformed JSON throws inside the
     * try, is printed, and yields null.
     */
    public static ChatMessage2 parseReply(String reply) {
        try {
            JSONTokener jsonParser = new JSONTokener(reply);
            JSONObject json = new JSONObject(jsonParser);
            JSONArray response = json.getJSONArray("reply");
            if (response.length() > 0) {
                String action = response.getJSONObject(0).getString("action");
                // An absent "value" defaults to an empty string.
                String value = "";
                if (response.getJSONObject(0).has("value")) {
                    value = response.getJSONObject(0).getString("value");
                }
                ChatMessage2 lastIntent = null;
                // last_intent is read only for actions containing "button". Each element with both
                // action and value builds a ChatMessage2, and the last such element replaces any
                // earlier one.
                if (action.contains("button")) {
                    if (response.getJSONObject(0).has("last_intent")) {
                        JSONArray temp = response.getJSONObject(0).getJSONArray("last_intent");

                        for (int i = 0; i < temp.length(); i++) {
                            if (temp.getJSONObject(i).has("action") &&
                                    temp.getJSONObject(i).has("value")) {
                                String act = temp.getJSONObject(i).getString("action");
                                String val = temp.getJSONObject(i).getString("value");
                                lastIntent = new ChatMessage2(act, val, null);
                            }
                        }
                    }
                }
                // For example,
                // {"reply":[{"action":"x_button","value":"v","last_intent":[{"action":"a","value":"b"}],"pinyin":"p"}]}
                // yields action x_button, value v, last intent a/b and pinyin p.
                if (response.getJSONObject(0).has("pinyin")) {
                    String pinyin = response.getJSONObject(0).getString("pinyin");
                    ChatMessage2 chatMessage2 = new ChatMessage2(action, value, lastIntent);
                    chatMessage2.setPinyin(pinyin);
                    return chatMessage2;
                } else {
                    return new ChatMessage2(action, value,
                            lastIntent);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
