package im.autobot.drabefen.fragment.voice;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.e;
import com.amap.api.services.core.PoiItem;
import com.github.promeg.pinyinhelper.Pinyin;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.adapter.ContactAdapter;
import im.autobot.drabefen.adapter.MusicListAdapter;
import im.autobot.drabefen.bean.ChatMessage;
import im.autobot.drabefen.bean.ChatMessage2;
import im.autobot.drabefen.bean.Contact;
import im.autobot.drabefen.bean.Music;
import im.autobot.drabefen.bean.OnlineMusic;
import im.autobot.drabefen.fragment.navi.PoiResultAdapter;
import im.autobot.drabefen.service.MusicPlayService;
import im.autobot.drabefen.utils.MusicContactUtils;
import im.autobot.drabefen.utils.SharedPreferenceUtil;
import im.autobot.drabefen.utils.HttpUtil;
import im.autobot.drabefen.utils.ToastUtil;
import im.autobot.drabefen.utils.SpeechUtil;
import im.autobot.drabefen.views.VoiceViewWave;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Shows contact, music and POI results produced by voice commands. It keeps them in the pending
 * list for follow-up commands by index, and starts calls and playback after a spoken prompt.
 */
public class VoiceFaceFragment extends Fragment {
    /**
     * Every method uses these statics, so they must be assigned before the fragment receives any
     * voice command.
     */
    public static MainActivity3 mainActivity;
    private MusicListAdapter listAdapter;
    private ContactAdapter albumAdapter;
    private PoiResultAdapter poiAdapter;
    private SpeechRecognizer speechRecognizer;
    private SpeechSynthesizer speechSynthesizer;
    private boolean isActive=false;
    private int pageIndex=1;
    private ListView resultList;
    private RelativeLayout pageTabLayout;
    private TextView hintText;
    private VoiceViewWave voiceWave;
    public ImageButton backButton;
    public ImageButton listenButton;
    public static e fragmentManager;
    public static MusicPlayService musicService;
    public VoiceFaceFragment voiceFragment;



    @SuppressLint("HandlerLeak")
    public Handler handler;


    /**
     * Only success is reported; any other init code passes silently.
     */
    private class SpeechInitListener implements InitListener {
        @Override
        public void onInit(int code) {
            if (code == ErrorCode.SUCCESS) {
                ToastUtil.showShortToast(getActivity(),"Init Success");
            }
        }
    }

    private void refreshPage(final String cmd, final int pageIndex, final boolean newCommand) {
        // All work is posted to the main thread, so this can be called from recognizer or network
        // callbacks.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes an open panel before results are shown. autoClick must be set before
                // performClick so it is already true when the click handler runs.
                if (mainActivity.isPanelOpen()) {
                    mainActivity.autoClick = true;
                    mainActivity.panelButton.performClick();
                }
                // The hint shows the field pageIndex, raised from 0 to 1 so it never reads 0. The
                // search itself gets the pageIndex parameter, which can differ from the field.
                if (VoiceFaceFragment.this.pageIndex == 0) {
                    VoiceFaceFragment.this.pageIndex++;
                }
                hintText.setText(String.valueOf(VoiceFaceFragment.this.pageIndex));
                // Without the float view, only the page number changes and no search runs.
                if (mainActivity.getFloatView() != null)
                    mainActivity.searchPage(cmd.trim(), pageIndex, newCommand);
            }
        });
    }




    /**
     * The pending items are replaced at once, before the posted UI update runs, so index-based
     * commands see the new list even before the view refreshes.
     */
    public void showContactResults(final ArrayList<Object> items, String cmd) {
        getPendingItems().clear();
        getPendingItems().addAll(items);
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                expandFace();
                resultList.setDivider(null);
                pageTabLayout.setVisibility(View.GONE);
                if (albumAdapter == null) {
                    albumAdapter = new ContactAdapter(items, mainActivity);
                    resultList.setAdapter(albumAdapter);
                    albumAdapter.setItems(items);
                    albumAdapter.notifyDataSetChanged();
                }else {
                    albumAdapter.setItems(items);
                    albumAdapter.notifyDataSetChanged();
                }
            }
        });

        // Message what 5 carries a ChatMessage to the handler; showResult marks it as having a
        // result list.
        ChatMessage chatMessage = new ChatMessage("robot", "robot", String.format(getString(R.string.voice_find_contact), cmd), Boolean.valueOf(true));
        chatMessage.setShowResult(Boolean.valueOf(true));
        Message message = handler.obtainMessage();
        message.obj = chatMessage;
        message.what = 5;
        handler.sendMessage(message);

    }

    public void showMusicResults(final ArrayList<Object> items, final String cmd, final int mode) {
        getPendingItems().clear();
        getPendingItems().addAll(items);
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                expandFace();
                resultList.setDivider(null);
                hintText.setText(String.valueOf(pageIndex));
                // Mode 0 shows the paging tab and a chat message. Any other mode hides paging,
                // speaks a notice, then plays from the first item.
                if (mode == 0)
                    pageTabLayout.setVisibility(View.VISIBLE);
                else
                    pageTabLayout.setVisibility(View.GONE);
                if (listAdapter == null) {
                    listAdapter = new MusicListAdapter(mainActivity, items);
                    resultList.setAdapter(listAdapter);
                } else {
                    listAdapter.setItems(items);
                    listAdapter.notifyDataSetChanged();
                }
            }
        });


        if (mode == 0) {
            ChatMessage chatMessage = new ChatMessage("robot", "robot", String.format(mainActivity.getString(R.string.voice_find_voice), cmd), Boolean.valueOf(true));
            chatMessage.setShowResult(Boolean.valueOf(true));
            Message message = handler.obtainMessage();
            message.obj = chatMessage;
            message.what = 5;
            handler.sendMessage(message);

        } else {
            SpeechUtil.speak(mainActivity.getString(R.string.voice_find_news), new SynthesizerListener() {
                @Override
                public void onSpeakBegin() {
                }

                @Override
                public void onBufferProgress(int i, int i1, int i2, String s) {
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
                    // The service gets a shallow copy, so later changes to the caller's list don't
                    // change the play queue. The item objects themselves are still shared.
                    @SuppressWarnings("unchecked") final ArrayList<Object> temp = (ArrayList<Object>) items.clone();
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            musicService.playSongs(temp, 0);
                            musicService.prepareSource(0);
                            // Relies on listAdapter having been created by the runnable posted at
                            // the top of this method.
                            listAdapter.setSelectedPosition(0);
                            listAdapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onEvent(int i, int i1, int i2, Bundle bundle) {
                }
            });
        }

    }

    /**
     * Unlike the contact and music variants, this touches views directly, so it must be called on
     * the main thread.
     */
    public void showPoiResults(ArrayList<PoiItem> items, int totalPages, String cmd) {
        expandFace();
        getPendingItems().clear();
        getPendingItems().addAll(items);
        resultList.setDivider(mainActivity.getResources().getDrawable(R.drawable.bg_line));
        pageTabLayout.setVisibility(View.VISIBLE);
        if (poiAdapter == null) {
            poiAdapter = new PoiResultAdapter(items, mainActivity);
            resultList.setAdapter(poiAdapter);
            poiAdapter.setLocation(mainActivity.getLocation());
        } else {
            poiAdapter.setItems(items);
            poiAdapter.notifyDataSetChanged();
        }
        ChatMessage chatMessage = new ChatMessage("robot", "robot", String.format(getString(R.string.voice_map_search_result), cmd), Boolean.valueOf(true));
        // The page tip is added only when the search spans more than one page.
        if (totalPages > 1)
            chatMessage.setTip(String.format(getString(R.string.voice_pages_map_search_result), String.valueOf(totalPages), cmd));
        //放入消息块
        chatMessage.setPoiItems(items);
        chatMessage.setShowResult(Boolean.valueOf(true));
        Message message = handler.obtainMessage();
        message.obj = chatMessage;
        message.what = 5;
        handler.sendMessage(message);
    }


    //按索引拨打通讯录联系人
    private void callContactByIndex(ChatMessage2 response) {
        // The spoken value is a 1-based position in the pending list, so "1" picks entry 0 and "3"
        // picks entry 2. A non-numeric value throws NumberFormatException.
        if (voiceFragment.getPendingItems().size() > 0 && Integer.parseInt(response.getValue()) > 0) {
            final Contact contact = (Contact) voiceFragment.getPendingItems().get(Integer.parseInt(response.getValue()) - 1);
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SpeechUtil.speak(String.format(getString(R.string.voice_call_result), contact.getName()), new SynthesizerListener() {
                        @Override
                        public void onCompleted(SpeechError speechError) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.CALL");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The call starts from the completion callback, so the number is
                            // dialled only after the announcement ends.
                            intent.setData(Uri.parse("tel:" + contact.getPhoneNum()));
                            mainActivity.startActivity(intent);


                            VoiceFaceFragment voiceFragment = (VoiceFaceFragment) fragmentManager.a(R.id.pop);
                            fragmentManager.a().a(voiceFragment).c();
                            mainActivity.onVoiceClosed();
                            //拨打后清空缓存的结果列表
                            VoiceFaceFragment.this.getPendingItems().clear();

                        }

                        @Override
                        public void onSpeakBegin() {

                        }

                        @Override
                        public void onBufferProgress(int i, int i1, int i2, String s) {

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
                        public void onEvent(int i, int i1, int i2, Bundle bundle) {

                        }
                    });
                }
            });
        } else {
            // Reached when nothing is pending or the spoken index is 0 or negative.
            sendRobotReply(mainActivity.getString(R.string.common_no_contact), true);
        }
    }


    private void callContactByLetter(ChatMessage2 response) {
        // Contacts are reloaded on every call rather than taken from the pending list.
        List<Contact> contactsList = MusicContactUtils.loadContacts(mainActivity);
        final ArrayList<Object> contacts = new ArrayList<>();
        for (Contact contact : contactsList) {
            // Each contact's letter is overwritten with the pinyin of its full name, joined with
            // no separator. It must equal the whole keyword, ignoring case; a partial match does
            // not count.
            contact.setLetter(Pinyin.toPinyin(contact.getName(), ""));
            if (contact.getLetter().equalsIgnoreCase(response.getKeyword()))
                contacts.add(contact);
        }
        // Exactly one match is announced and then called. Several matches are shown as a list for
        // choosing by index. With none, a notice is spoken.
        if (contacts.size() == 1) {
            //不用显示列表，直接电话联系人
            final String phoneNum = ((Contact) contacts.get(0)).getPhoneNum();
            final String name = ((Contact) contacts.get(0)).getName();
            //回到主线程
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SpeechUtil.speak(String.format(VoiceFaceFragment.this.getString(R.string.voice_call_result), name), new SynthesizerListener() {
                        @Override
                        public void onSpeakBegin() {

                        }

                        @Override
                        public void onBufferProgress(int i, int i1, int i2, String s) {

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
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.CALL");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse("tel:" + phoneNum));
                            VoiceFaceFragment.this.getContext().startActivity(intent);


                            VoiceFaceFragment voiceFragment = (VoiceFaceFragment) fragmentManager.a(R.id.pop);
                            fragmentManager.a().a(voiceFragment).c();
                            mainActivity.onVoiceClosed();
                        }

                        @Override
                        public void onEvent(int i, int i1, int i2, Bundle bundle) {

                        }
                    });

                }
            });
        } else if (contacts.size() > 1) {
            // The list header text uses response.getValue(), while the matching above used
            // response.getKeyword().
            showContactResults(contacts, response.getValue());
        } else {
            SpeechUtil.speak(getString(R.string.common_no_contact));
        }
    }

    private void searchAndPlayMusic(final String keyword, final String parsedKeyword) {
        // TextUtils.isEmpty covers both null and "", so either one plays a random track.
        if (TextUtils.isEmpty(keyword))//随机播放
        {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VoiceFaceFragment.this.playRandomMusic();
                }
            });
        } else {
            // The local lookup uses parsedKeyword, while the spoken prompts and the online
            // fallback use the raw keyword.
            final ArrayList<Object> temp = findLocalMusic(parsedKeyword);
            if (temp.size() == 0)//未找到歌曲,提示
            {
                SpeechUtil.speak(String.format(mainActivity.getString(R.string.voice_find_music_done)), new SynthesizerListener() {
                    @Override
                    public void onSpeakBegin() {
                    }

                    @Override
                    public void onBufferProgress(int i, int i1, int i2, String s) {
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
                        VoiceFaceFragment.this.showIdleState();
                        // The online search by name runs only while the float view exists;
                        // otherwise only the idle state is shown.
                        if (mainActivity.getFloatView() != null)
                            VoiceFaceFragment.this.playMusicByName(keyword);
                    }

                    @Override
                    public void onEvent(int i, int i1, int i2, Bundle bundle) {
                    }
                });
                // Returning here keeps the single-match and multiple-match branches from running
                // on an empty result.
                return;
            }

            if (temp.size() == 1)//找到一首,直接播放
            {
                SpeechUtil.speak(String.format(getString(R.string.voice_find_music), keyword), new SynthesizerListener() {
                    @Override
                    public void onSpeakBegin() {
                    }

                    @Override
                    public void onBufferProgress(int i, int i1, int i2, String s) {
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
                        // Playback starts only after the announcement finishes.
                        musicService.playMusicById(((Music) temp.get(0)).getId());
                        mainActivity.setMusicPlaying(true);
                        backButton.performClick();
                    }

                    @Override
                    public void onEvent(int i, int i1, int i2, Bundle bundle) {
                    }
                });
            } else {//找到多首，显示列表
                SpeechUtil.speak(String.format(getString(R.string.voice_find_voice), keyword), new SynthesizerListener() {
                    @Override
                    public void onSpeakBegin() {
                    }

                    @Override
                    public void onBufferProgress(int i, int i1, int i2, String s) {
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
                        // Builds the list only if no new recognition or other speech started while
                        // the prompt was playing, so that interaction is left alone.
                        if (!speechRecognizer.isListening() && !speechSynthesizer.isSpeaking()) {
                            expandFace();
                            getPendingItems().clear();
                            getPendingItems().addAll(temp);
                            resultList.setDivider(null);
                            if (listAdapter == null) {
                                listAdapter = new MusicListAdapter(mainActivity, temp);
                                resultList.setAdapter(listAdapter);
                            } else {
                                listAdapter.setItems(temp);
                                listAdapter.notifyDataSetChanged();
                            }
                            listenButton.performClick();
                        }
                    }

                    @Override
                    public void onEvent(int i, int i1, int i2, Bundle bundle) {
                    }
                });
            }
        }
    }

    // 有本地缓存的歌单时直接播放，否则在线获取推荐歌曲
    public void playStreamMusic() {
        // A cached Music under "STREAM_MUSIC_LOCAL" means a stored playlist exists. Null means
        // there is none, so recommendations are fetched online.
        Music temp = (Music) SharedPreferenceUtil.getObject("STREAM_MUSIC_LOCAL","qq");
        if(temp==null){
            HttpUtil.fetchMusicRecommendations(new com.a.a.a.b.a() {
                @Override
                public Object b(Response response, int id) throws Exception {
                    // An OkHttp response body can be read only once, so the text is kept in
                    // responseStr for both logging and parsing.
                    final String responseStr = response.body().string();
                    Log.d("VoiceFaceFragment", "parseNetworkResponse: " + responseStr);
                    final List<String> platforms = new ArrayList<>();
                    // Platform names double as top-level keys in the response JSON.
                    platforms.add("qq");
                    final List<OnlineMusic> songs = new ArrayList<>();
                    for (int i = 0; i < platforms.size(); i++) {
                        final String platform = platforms.get(i);
                        try {
                            // The response text is parsed again for each platform. A
                            // JSONException, such as a missing key or malformed text, posts the
                            // no-music reply for that platform, and the loop goes on.
                            JSONObject object = new JSONObject(new JSONTokener(responseStr));
                            JSONObject jsonObject = object.getJSONObject(platform);
                            JSONArray jsonArray = jsonObject.getJSONArray("Body");
                            // Only a "Body" array with at least 10 entries is used, and exactly
                            // its first 10 become songs. A shorter array adds nothing and raises
                            // no error.
                            if (jsonArray != null && jsonArray.length() > 9) {
                                for (int j = 0; j < 10; j++) {
                                    JSONObject item = jsonArray.getJSONObject(j);

                                    String name = item.getString("name");
                                    String singer = item.getString("singer");
                                    int time = item.getInt("time");
                                    String pic = item.getString("pic");
                                    String url = item.getString("url");
                                    OnlineMusic music = new OnlineMusic();
                                    music.setAudioUrl(url);
                                    music.setPicUrl(pic);
                                    music.setName(name);
                                    music.setArtist(singer);
                                    music.setTime(time);
                                    songs.add(music);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    VoiceFaceFragment.this.startRingRotation();
                                    VoiceFaceFragment.this.sendRobotReply(mainActivity.getString(R.string.voice_no_find_music), true);
                                }
                            });
                        }
                    }
                    // Posted after the loop whatever the parse outcome, with whatever songs were
                    // collected.
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            VoiceFaceFragment.this.startRingRotation();
                            SpeechUtil.speak(mainActivity.getString(R.string.voice_play_play), new SynthesizerListener() {
                                @Override
                                public void onSpeakBegin() {
                                }

                                @Override
                                public void onBufferProgress(int i, int i1, int i2, String s) {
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
                                    musicService.playItems(songs, 0);
                                    // Prepares whichever index the service reports after
                                    // playItems, not a fixed 0.
                                    musicService.prepareSource(musicService.getItemIndex());
                                    backButton.performClick();
                                }

                                @Override
                                public void onEvent(int i, int i1, int i2, Bundle bundle) {
                                }
                            });

                        }
                    });

                    // Songs reach the UI only through the runnables posted above; the value
                    // returned here is null.
                    return null;
                }

                @Override
                public void a(Call call, Exception e, int id) {
                    Log.d("VoiceFaceFragment", "onError: " + e.getMessage());
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            VoiceFaceFragment.this.startRingRotation();
                            VoiceFaceFragment.this.sendRobotReply(mainActivity.getString(R.string.voice_no_find_music), true);
                        }
                    });
                }

                @Override
                public void a(Object response, int id) {

                }
            });
        }else{
            String titleData = temp.getName();
            String subTitleData = temp.getArtist();
            String linkData = temp.getUrl();
            String timeData = temp.getTime();
            String audioUrlData = temp.getAudioUrl();

            // Each cached field is a ';'-separated list, and the lists line up by index. Every
            // other field must split into at least as many entries as the titles, or the loop
            // below throws ArrayIndexOutOfBoundsException.
            String[] titles = titleData.split(";");
            String[] subTitles = subTitleData.split(";");
            String[] links = linkData.split(";");
            String[] times = timeData.split(";");
            String[] audioUrls = audioUrlData.split(";");

            final List<OnlineMusic> songs = new ArrayList<>();
            // Walks the cached lists from last to first, so songs play in the reverse of the
            // stored order: a title field of "A;B;C" queues C, then B, then A.
            for (int i = titles.length - 1; i > -1; i--) {
                OnlineMusic music = new OnlineMusic();
                music.setAudioUrl(audioUrls[i]);
                music.setPicUrl(links[i]);
                music.setName(titles[i]);
                music.setArtist(subTitles[i]);
                // Each time entry must be a plain integer string; anything else throws
                // NumberFormatException out of this method.
                music.setTime(Integer.parseInt(times[i]));
                songs.add(music);
            }
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VoiceFaceFragment.this.startRingRotation();
                    musicService.playItems(songs, 0);
                    musicService.prepareSource(musicService.getItemIndex());
                    listenButton.performClick();
                }
            });
        }

    }



}
