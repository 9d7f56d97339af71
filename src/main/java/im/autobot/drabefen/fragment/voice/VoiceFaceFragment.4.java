package im.autobot.drabefen.fragment.voice;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import com.amap.api.services.core.PoiItem;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.bean.Music;
import im.autobot.drabefen.bean.ChatMessage;
import im.autobot.drabefen.bean.ChatMessage2;
import im.autobot.drabefen.bean.OnlineMusic;
import im.autobot.drabefen.fragment.audio.album.XmFmFragment;
import im.autobot.drabefen.service.MusicPlayService;
import im.autobot.drabefen.utils.LanguageUtils;
import im.autobot.drabefen.utils.WeatherUtils;
import im.autobot.drabefen.utils.HttpUtil;
import im.autobot.drabefen.utils.TimeFormatUtil;
import im.autobot.drabefen.utils.ToastUtil;
import im.autobot.drabefen.utils.SpeechUtil;
import im.autobot.drabefen.views.VoiceViewWave;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VoiceFaceFragment extends Fragment {

    private static final String TAG = "VoiceFaceFragment";

    @SuppressLint("HandlerLeak")
    public Handler handler;

    private VoiceViewWave voiceWave1;

    /**
     * The what value of every message posted to handler by this fragment.
     */
    private static final int UPDATE_CHAT_LIST = 5;

    // City name used for weather queries
    private String pendingText2 = "";

    private ArrayList<Object> pendingItems = new ArrayList<>();

    private static final String WEATHER_API_URL = "https://free-api.heweather.com/s6/weather/forecast";

    /**
     * Static and shared by every instance; it must be set before any search or reply method runs.
     */
    public static MainActivity3 mainActivity;

    public VoiceFaceFragment voiceFragment;

    private ListView resultList;

    private int pageIndex = 1;

    /**
     * Back
     */
    public ImageButton backButton;

    /**
     * Static and shared; findLocalMusic and the playback paths dereference it without a null
     * check.
     */
    public static MusicPlayService musicService;
    private boolean listening = false;

    /**
     * The scale is 1 - b() * 0.5: with b() at 0 the square is full size (1.0), at 1 it is half
     * size (0.5).
     */
    private class ScaleSpringListener extends com.facebook.rebound.d {
        @Override
        public void a(com.facebook.rebound.e spring) {
            // Shrink the square as the spring value grows
            float value = 1.0F - (float) spring.b() * 0.5F;
            animationSquare.setScaleX(value);
            animationSquare.setScaleY(value);
        }
    }

    private class SpeechInitListener implements InitListener {
        @Override
        public void onInit(int code) {
            // Only code 0 shows a toast; any other code passes silently.
            if (code == 0) {
                ToastUtil.showToast(getActivity(), "Init Success");
            }
        }
    }

    private void loadPopularMusic() {
        HttpUtil.fetchMusicRecommendations(new com.a.a.a.b.a() {
            @Override
            public Object b(Response response, int i) throws Exception {
                if (response.code() == 200) {
                    String body = response.body().string();
                    try {
                        JSONTokener jsonParser = new JSONTokener(body);
                        JSONObject jsonObj = new JSONObject(jsonParser);
                        JSONObject jsonPlaceR = jsonObj.getJSONObject("kugou");
                        JSONArray jsons = jsonPlaceR.getJSONArray("Body");
                        final List<Object> objectArrayList = new ArrayList<>();

                        // At least ten entries are required and exactly the first ten are queued;
                        // a shorter list gets the not-found reply.
                        if (jsons != null && jsons.length() > 9) {
                            for (int i1 = 0; i1 < 10; i1++) {

                                JSONObject jsonObject = jsons.getJSONObject(i1);
                                String songName = jsonObject.getString("name");
                                String songAuthor = jsonObject.getString("singer");
                                int songTimeLength = jsonObject.getInt("time");
                                String ar_pic = jsonObject.getString("pic");
                                String songUrl = jsonObject.getString("url");
                                OnlineMusic music = new OnlineMusic();
                                music.setUrl(songUrl);
                                music.setCover(ar_pic);
                                music.setName(songName);
                                music.setSinger(songAuthor);
                                music.setDuration(songTimeLength);
                                objectArrayList.add(music);
                            }

                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    musicService.playItems(objectArrayList, 0);
                                    musicService.prepareSource(musicService.getItemIndex());
                                    // The prepared and error listeners do the same three steps, so
                                    // playback is marked as started and the voice face is closed
                                    // on either outcome.
                                    musicService.setOnMusicPreListener(new MusicPlayService.MusicPreparedListener() {

                                        @Override
                                        public void onMusicPrepared() {
                                            startRingRotation();
                                            mainActivity.setMusicPlaying(true);
                                            backButton.performClick();

                                        }
                                    });
                                    musicService.setOnErrorListener(new MusicPlayService.PlaybackErrorListener() {
                                        @Override
                                        public void onPlayError() {
                                            startRingRotation();
                                            mainActivity.setMusicPlaying(true);
                                            backButton.performClick();
                                        }
                                    });
                                }
                            });
                        } else {


                            // The not-found template is filled with an empty name because this
                            // path has no search term.
                            String text = String.format(mainActivity.getString(R.string.voice_no_find_steamMusic), "");
                            sendRobotReply(text, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        String text = String.format(mainActivity.getString(R.string.voice_no_find_steamMusic), "");
                        sendRobotReply(text, true);
                    }
                }
                return null;
            }

            @Override
            public void a(Call call, Exception e, int i) {

                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startRingRotation();
                        String text = String.format(getString(R.string.voice_no_find_steamMusic), "");
                        SpeechUtil.speak(text);
                        sendRobotReply("", false);

                    }
                });

            }

            @Override
            public void a(Object o, int i) {
            }
        });
    }

    public void playMusicByName(String name) {

        // Only an exact, case-insensitive match of the pop_music string takes the recommendation
        // list; any other name is searched.
        if (name.equalsIgnoreCase(mainActivity.getResources().getString(R.string.pop_music))) {
            loadPopularMusic();
        } else {
            HttpUtil.searchSong(new com.a.a.a.b.a() {
                @Override
                public Object b(Response response, int i) throws Exception {
                    String responseStr = response.body().string();
                    Log.d(TAG, "onResponse:StreamMusic: " + responseStr);

                    JSONTokener jsonParser;
                    try {
                        jsonParser = new JSONTokener(responseStr);
                        JSONObject obj = new JSONObject(jsonParser);
                        // This is the code field inside the JSON body, not the HTTP status.
                        if (obj.getInt("code") == 200) {
                            final JSONArray jsons = obj.getJSONArray("data");
                            final List<Object> objectArrayList = new ArrayList<>();
                            for (int i1 = 0; i1 < jsons.length(); i1++) {

                                OnlineMusic music = new OnlineMusic();
                                JSONObject jsonObject = jsons.getJSONObject(i1);
                                String songName = jsonObject.getString("name");
                                String cover = jsonObject.getString("pic");
                                String url = jsonObject.getString("url");
                                String singer = jsonObject.getString("singer");
                                int time = jsonObject.getInt("time");
                                music.setName(songName);
                                music.setCover(cover);
                                music.setDuration(time);
                                music.setUrl(url);
                                music.setSinger(singer);


                                objectArrayList.add(music);
                            }

                            // An empty data array gets the not-found reply naming the requested
                            // song.
                            if (objectArrayList.size() > 0) {

                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        musicService.playItems(objectArrayList, 0);
                                        musicService.prepareSource(musicService.getItemIndex());
                                        musicService.setOnMusicPreListener(new MusicPlayService.MusicPreparedListener() {
                                            @Override
                                            public void onMusicPrepared() {
                                                startRingRotation();
                                                mainActivity.setMusicPlaying(true);
                                                backButton.performClick();
                                            }
                                        });
                                        musicService.setOnErrorListener(new MusicPlayService.PlaybackErrorListener() {
                                            @Override
                                            public void onPlayError() {
                                                startRingRotation();
                                                mainActivity.setMusicPlaying(true);
                                                backButton.performClick();
                                            }
                                        });


                                    }
                                });


                            } else {

                                String text = String.format(mainActivity.getString(R.string.voice_no_find_steamMusic), name);
                                sendRobotReply(text, true);
                            }
                        } else {
                            String text = String.format(mainActivity.getString(R.string.voice_no_find_steamMusic), name);
                            sendRobotReply(text, true);
                            Log.d(TAG, "parseNetworkResponse:StreamMusicError: " + name);
                        }
                    } catch (JSONException e) {
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startRingRotation();
                            }
                        });
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                public void a(Call call, Exception e, int i) {

                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startRingRotation();
                            String text = String.format(getString(R.string.voice_no_find_steamMusic), "");
                            SpeechUtil.speak(text);
                            sendRobotReply("", false);
                        }
                    });


                }

                @Override
                public void a(Object o, int i) {

                }
            }, name);
        }


    }


    public void searchAlbums(final String key) {


        Map<String, String> map = new HashMap<>();
        map.put("q", key);
        // pageIndex is sent as the page number and starts at 1.
        map.put("page", pageIndex + "");
        map.put("calc_dimension", "3");
        map.put("count", "4");
        CommonRequest.getSearchedAlbums(map, new IDataCallBack<SearchAlbumList>() {

            @Override
            public void onError(int code, String message) {
                startRingRotation();
                String text = String.format(getString(R.string.voice_no_find_music), key);
                SpeechUtil.speak(text);
                sendRobotReply("", false);


            }

            @Override
            public void onSuccess(SearchAlbumList object) {

                List<Album> data = object.getAlbums();
                for (Album album : data) {
                    Log.e("search4XM", "====" + album.getAlbumTitle());
                }

                onAlbumSearched(object, key);


            }
        });


    }

    public void onAlbumSearched(SearchAlbumList object, final String text) {


        startRingRotation();
        // Only the first album is opened; the others are ignored.
        if (object.getAlbums().size() > 0) {
            new Random();
            final Album album = object.getAlbums().get(0);
            mainActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {


                    String text1 = String.format(mainActivity.getString(R.string.voice_find_voice_item), text);

                    SpeechUtil.speak(text1, new SynthesizerListener() {
                        @Override
                        public void onSpeakBegin() {

                        }

                        @Override
                        public void onSpeakPaused() {

                        }

                        @Override
                        public void onSpeakResumed() {

                        }

                        @Override
                        public void onSpeakProgress(int i, int i1, int i2) {

                        }

                        @Override
                        public void onCompleted(SpeechError speechError) {
                            if (null != musicService) {
                                musicService.pause();
                            }

                            // Open the found album once the announcement has been read
                            XmFmFragment x = XmFmFragment.newInstance();
                            x.setSourceType("track");
                            // The album id is passed as its decimal string.
                            x.setAlbumId(album.getId() + "");
                            mainActivity.i().a()
                                    .a(voiceFragment)
                                    .b(R.id.pop, x, "xmtrackTag")
                                    .c();
                        }

                        @Override
                        public void onEvent(int i, int i1, int i2, Bundle bundle) {

                        }

                        @Override
                        public void onBufferProgress(int i, int i1, int i2, String s) {

                        }
                    });
                }
            });


        } else {

            String text1 = String.format(getString(R.string.voice_no_find_music), text);
            //Read aloud
            SpeechUtil.speak(text1);

            sendRobotReply("", false);

        }


    }

    /**
     * Matches the whole filter, ignoring case, against the pinyin name, album and artist. A song
     * matching in more than one field is added once per match, and a null filter matches nothing.
     */
    public ArrayList<Object> findLocalMusic(String filter) {
        List<Music> songList = musicService.getMusicList();

        ArrayList<Object> list = new ArrayList<>();
        for (Music song : songList) {
            if (song.getPinyinName().equalsIgnoreCase(filter)) {
                list.add(song);
            }
            if (song.getPinyinAlbum().equalsIgnoreCase(filter)) {
                list.add(song);
            }
            if (song.getPinyinAritst().equalsIgnoreCase(filter)) {
                list.add(song);
            }
        }
        return list;
    }


    /**
     * Always posted as speakable. Like every sender here, it needs handler to be assigned first.
     */
    public void sendRobotMessage(String message, boolean navi) {
        Message message1 = handler.obtainMessage();
        ChatMessage chatMessage = new ChatMessage("robot", "robot", message, navi);
        chatMessage.setSpeakable(true);
        message1.obj = chatMessage;
        message1.what = UPDATE_CHAT_LIST;
        handler.sendMessage(message1);
    }

    private void sendMusicMessage(ChatMessage2 mMessage) {
        Message message = handler.obtainMessage();
        message.obj = new ChatMessage("robot", "robot", mMessage.getContent(), mMessage.getDetail(), true);
        message.what = UPDATE_CHAT_LIST;
        handler.sendMessage(message);
    }

    /**
     * Marked speakable only when the text equals common_no_retry, contains set_office or starts
     * with "common"; everything else is shown without speaking.
     */
    public void sendRobotReply(String message, boolean navi) {
        Message message1 = handler.obtainMessage();
        ChatMessage chatMessage = new ChatMessage("robot", "robot", message, navi);
        if (message.equalsIgnoreCase(mainActivity.getString(R.string.common_no_retry))) {
            chatMessage.setSpeakable(true);
        } else if (message.contains(mainActivity.getString(R.string.set_office))) {
            chatMessage.setSpeakable(true);
        } else if (message.startsWith("common")) {
            chatMessage.setSpeakable(true);
        }
        message1.obj = chatMessage;
        message1.what = UPDATE_CHAT_LIST;
        handler.sendMessage(message1);

    }

    /**
     * Only the common_no_retry text is marked speakable; fromPerson goes in as the sender.
     */
    public void sendRobotMessageFrom(String message, String fromPerson, boolean navi) {
        Message message1 = handler.obtainMessage();
        ChatMessage chatMessage = new ChatMessage("robot", fromPerson, message, navi);
        if (message.equalsIgnoreCase(mainActivity.getString(R.string.common_no_retry))) {
            chatMessage.setSpeakable(true);
        }
        message1.obj = chatMessage;
        message1.what = UPDATE_CHAT_LIST;
        handler.sendMessage(message1);

    }


    /**
     * Does nothing when there are no pending items. The type of the first item decides the
     * handling for the whole list.
     */
    private void handleMusicAction(ChatMessage2 msg) {

        if (null == pendingItems || pendingItems.size() <= 0) {
            return;
        }

        // Pending results are either places to navigate to or music to play
        if (getPendingItems().get(0) instanceof PoiItem) {
            navigateToPoi(msg);
        } else {

            playSearchResult(msg);
        }

    }

    private void showWeatherSummary(final Resources resources, String lang, final double lat, final double lon) {

        Message message = handler.obtainMessage();
        final ChatMessage chatMessage = new ChatMessage(getString(R.string.voice_weather_title),
                "robot", "weather",
                "20°-" + "35°",
                "Sunny",
                WeatherUtils.getWeatherIconRes(Integer.parseInt("102")), true);

        String template = mainActivity.getResources().getString(R.string.voice_weather_result);
        chatMessage.setSpeechText(String.format(template, lang, "Sunny", "20", "35", "South West"));
        message.obj = chatMessage;
        message.what = UPDATE_CHAT_LIST;
        handler.sendMessage(message);

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                startRingRotation();
                expandFace();
                showWeather(Integer.parseInt("102"),
                        "20℉",
                        "35℉",
                        "city", lang, "Sunny");


            }
        });


    }

    private void queryWeatherForecast(final Resources resources, String lang, String unit, String payload,
                                      final double lat, final double lon) {

        String targetDate = TimeFormatUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");

        // The payload is either a JSON object with city and date, or the date itself
        if (!payload.contains("city")) {

            targetDate = payload;

        } else {
            try {
                JSONTokener jsonParser = new JSONTokener(payload);
                JSONObject jsonObject = new JSONObject(jsonParser);
                // getString throws when a key is absent; the catch below then keeps whatever date
                // and city were set before the throw.
                if (!TextUtils.isEmpty(jsonObject.getString("date"))) {
                    targetDate = jsonObject.getString("date");
                }
                // A city is only filled in while pendingText2 is empty, so a city kept from an
                // earlier call wins over the one in this payload.
                if (pendingText2.isEmpty()) {

                    pendingText2 = jsonObject.getString("city");
                    if (pendingText2.isEmpty()) {
                        pendingText2 = jsonObject.getString("location");
                    }

                }

            } catch (Exception n) {
                n.printStackTrace();
            }
        }

        // Copied into an effectively final local so the anonymous callback below can read it.
        String finalTargetDate = targetDate;
        // The location sent is the city name when pendingText2 is non-empty, otherwise "lon,lat"
        // with longitude first: lon 116.4 and lat 39.9 give "116.4,39.9".
        com.a.a.a.a.d().a(WEATHER_API_URL)
                .a("lang", lang)
                .a("unit", unit)
                .a("location", !TextUtils.isEmpty(pendingText2) ? pendingText2 : (lon + "," + lat))
                .a("key", "YOUR_HEWEATHER_KEY")
                .a().b(new com.a.a.a.b.a() {
            private String template;

            @Override
            public Object b(Response response, int i) throws Exception {

                // The ring is restarted before the status is checked, so it runs again whatever
                // the outcome.
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        startRingRotation();


                    }
                });

                if (200 == response.code()) {
                    String responseStr = response.body().string();
                    try {
                        JSONTokener jsonParser = new JSONTokener(responseStr);
                        JSONObject jsonObject = new JSONObject(jsonParser);

                        JSONArray jsonArray1 = jsonObject.getJSONArray("HeWeather6");
                        // The first entry with status "ok" is used and returns at once; every
                        // entry before it that is not "ok" posts its own no-weather reply, and an
                        // empty array returns without any reply.
                        for (int index = 0; index < jsonArray1.length(); index++) {
                            String status = jsonArray1.getJSONObject(index).getString("status");
                            if ("ok".equalsIgnoreCase(status)) {

                                JSONArray jsonArray = jsonArray1.getJSONObject(index).getJSONArray("daily_forecast");
                                JSONObject jsonObject1 = jsonArray1.getJSONObject(index);

                                JSONObject jsonObject2 = jsonObject1.getJSONObject("basic");
                                String province = jsonObject2.get("location").toString();
                                String admin_area = jsonObject2.get("parent_city").toString();
                                String adminArea = jsonObject2.get("admin_area").toString();

                                // When parent_city repeats the location name, admin_area is shown
                                // instead, so the place line never reads the same name twice.
                                admin_area = admin_area.equalsIgnoreCase(province) ? adminArea : admin_area;


                                String local_cnty = jsonObject2.get("cnty").toString();

                                // Find the forecast entry for the requested date
                                JSONObject todayJSON = null;
                                // The date match is an exact string compare with the first
                                // matching entry taken; a date absent from the forecast gives the
                                // no-weather reply.
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject dayJSON = jsonArray.getJSONObject(j);
                                    if (dayJSON.getString("date").equalsIgnoreCase(finalTargetDate)) {
                                        todayJSON = dayJSON;
                                        break;
                                    }
                                }

                                if (todayJSON == null) {
                                    sendRobotReply(getString(R.string.common_no_weather), true);
                                    return null;
                                }
                                String forecastDay = "";
                                if (finalTargetDate.equalsIgnoreCase(TimeFormatUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"))) {
                                    forecastDay = getString(R.string.today);
                                } else if (finalTargetDate.equalsIgnoreCase(TimeFormatUtil.formatDate(System.currentTimeMillis() + 62400000L, "yyyy-MM-dd"))) {
                                    forecastDay = getString(R.string.tomorrow);
                                } else if (finalTargetDate.equalsIgnoreCase(TimeFormatUtil.formatDate(System.currentTimeMillis() + 124800000L, "yyyy-MM-dd"))) {
                                    forecastDay = getString(R.string.after_tomorrow);
                                } else if (finalTargetDate.equalsIgnoreCase(TimeFormatUtil.formatDate(System.currentTimeMillis() + 187200000L, "yyyy-MM-dd"))) {
                                    forecastDay = getString(R.string.after_after_tomorrow);
                                } else {
                                    forecastDay = todayJSON.getString("date");
                                }

                                String forecastCond_txt = todayJSON.getString("cond_txt_d");
                                String tmp_max = todayJSON.getString("tmp_max");
                                String tmp_min = todayJSON.getString("tmp_min");
                                String wind_dir = todayJSON.getString("wind_dir");
                                // Parsed as an int below; a non-numeric code throws and ends in
                                // the no-weather reply from the outer catch.
                                String cond_code = todayJSON.getString("cond_code_d");

                                Message message = handler.obtainMessage();
                                ChatMessage chatMessage = new ChatMessage(
                                        getString(R.string.voice_weather_title),
                                        "robot", "weather",
                                        tmp_min + "°-" + tmp_max + "°",
                                        forecastCond_txt,
                                        WeatherUtils.getWeatherIconRes(Integer.parseInt(cond_code)), true);
                                chatMessage.setSpeakable(true);
                                template = mainActivity.getResources().getString(R.string.voice_weather_result);

                                // Arguments follow the template order: place or day, condition,
                                // minimum, maximum, wind direction.
                                String tts = String.format(template, forecastDay + pendingText2, forecastCond_txt, tmp_min, tmp_max, wind_dir);

                                // Outside Chinese the city is dropped from the spoken text and the
                                // wind direction goes through WeatherUtils.toCompassDirection.
                                if (!LanguageUtils.getLanguage(mainActivity).equalsIgnoreCase("zh")) {


                                    tts = String.format(template, forecastDay, forecastCond_txt, tmp_min, tmp_max, WeatherUtils.toCompassDirection(wind_dir));
                                }
                                chatMessage.setSpeechText((tts));


                                message.obj = chatMessage;
                                message.what = UPDATE_CHAT_LIST;
                                handler.sendMessage(message);

                                String finalForecastDay = forecastDay;
                                String finalAdmin_area = admin_area;
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        expandFace();
                                        showWeather(Integer.parseInt(cond_code),
                                                tmp_min + "℃",
                                                tmp_max + "℃",
                                                province + "-" + finalAdmin_area + "-" + local_cnty, finalForecastDay, forecastCond_txt);


                                    }
                                });

                                return null;
                            } else {

                                sendRobotReply(mainActivity.getString(R.string.common_no_weather), true);
                            }

                        }
                        return null;


                    } catch (Exception e) {
                        e.printStackTrace();


                        sendRobotReply(mainActivity.getString(R.string.common_no_weather), true);
                        return null;

                    }
                }


                sendRobotReply(mainActivity.getString(R.string.common_no_weather), true);

                return null;
            }

            @Override
            public void a(Call call, Exception e, int i) {

                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        startRingRotation();


                    }
                });
                sendRobotReply(mainActivity.getString(R.string.common_no_weather), true);

            }

            @Override
            public void a(Object o, int i) {
            }
        });


    }


}
