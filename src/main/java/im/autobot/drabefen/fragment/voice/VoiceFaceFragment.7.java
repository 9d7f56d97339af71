package im.autobot.drabefen.fragment.voice;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.rebound.j;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.bean.ChatMessage2;
import im.autobot.drabefen.bean.NewsItem;
import im.autobot.drabefen.common.AppConfig;
import im.autobot.drabefen.fragment.login.SettingHelpFragment;
import im.autobot.drabefen.utils.NewsApi;
import im.autobot.drabefen.utils.SpeechUtil;
import im.autobot.drabefen.utils.ToastUtil;
import im.autobot.drabefen.views.VoiceViewWave;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Voice screen that loads recommended news, shows the hint guide, and leaves through the back
 * button after a spoken farewell once the idle counter runs out. All work goes through the static
 * mainActivity, which must be set before any of these methods run.
 */
public class VoiceFaceFragment extends Fragment {


    private String pendingText2 = "";
    private boolean hasPendingReply = false;

    private final com.facebook.rebound.b springSystem = j.c();


    public static MainActivity3 mainActivity;                                 //整个app的activity
    public ImageButton backButton;                                            //返回键

    private View animationSquare;                                             //动画图片
    private RelativeLayout container;
    private int idleCount;
    private Timer timer;
    private IdleTask idleTask;
    private VoiceViewWave waveView;



    /**
     * Puts the screen in its idle state first, then fetches. On a transport failure it
     * re-authorizes and calls itself again.
     */
    private void loadRecNews() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showIdleState();
            }
        });
        NewsApi.fetchRecommendedNews(new com.a.a.a.b.a() {
            @Override
            public Object b(Response response, int i) throws Exception {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startRingRotation();
                    }
                });
                Log.e("getRecNews", response.code() + "" + response.request().url());

                // Any other status code ends here with no reply and no retry.
                if (response.code() == 200) {
                    String json = response.body().string();
                    JSONTokener jsonParser = new JSONTokener(json);
                    JSONObject data = null;
                    try {
                        data = new JSONObject(jsonParser);

                        JSONArray items = data.getJSONObject("data").getJSONArray("data");
                        ArrayList<NewsItem> itemArrayList = new ArrayList<>();
                        for (int j = 0; j < items.length(); j++) {

                            // Every field is required. One missing key or a non-integer duration
                            // throws, and the whole list is dropped in favour of the no-news
                            // reply.
                            String newsId = items.getJSONObject(j).getString("news_id");
                            String newsTitle = items.getJSONObject(j).getString("title");
                            String newsSummary = items.getJSONObject(j).getString("summary");
                            String newsImage = items.getJSONObject(j).getString("image");
                            String newsAudio = items.getJSONObject(j).getString("audio");
                            String newsCatalogName = items.getJSONObject(j).getString("catalog_name");
                            String newsCatalogId = items.getJSONObject(j).getString("catalog_id");
                            String newsTag = items.getJSONObject(j).getString("tags");
                            String newsSource = items.getJSONObject(j).getString("source");
                            int duration = items.getJSONObject(j).getInt("duration");
                            String timeNote = items.getJSONObject(j).getString("human_time");
                            NewsItem newsItem = new NewsItem();
                            newsItem.setAudio(newsAudio);
                            newsItem.setNewsId(newsId);
                            newsItem.setCatalogId(newsCatalogId);
                            newsItem.setCatalogName(newsCatalogName);
                            newsItem.setDuration(duration);
                            newsItem.setImage(newsImage);
                            newsItem.setSource(newsSource);
                            newsItem.setSummary(newsSummary);
                            newsItem.setTags(newsTag);
                            newsItem.setTitle(newsTitle);
                            newsItem.setHumanTime(timeNote);
                            itemArrayList.add(newsItem);

                        }
                        if (itemArrayList.size() > 0) {
                            // This is a shallow copy with an Object element type. The NewsItem
                            // instances are shared, not copied.
                            ArrayList<Object> temp = (ArrayList<Object>) itemArrayList.clone();
                            showMusicResults(temp, "news", 1);
                        } else {
                            sendRobotReply(mainActivity.getString(R.string.voice_no_rec_news), true);
                        }
                    } catch (Exception e) {
                        Log.e("getRecNews", e.getMessage());
                        e.printStackTrace();
                        sendRobotReply(mainActivity.getString(R.string.voice_no_rec_news), true);
                    }

                }

                return null;
            }

            @Override
            public void a(Call call, Exception e, int i) {
                Log.e("getRecNews", e.getMessage());
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startRingRotation();
                        // Refresh the token, then retry loading the news
                        NewsApi.authorize(new com.a.a.a.b.a() {
                            @Override
                            public Object b(Response response, int i) {
                                try {
                                    // A response without data.token is handled like a failed
                                    // fetch: it is logged and answered with the no-news reply.
                                    String json = response.body().string();
                                    JSONTokener jsonParser = new JSONTokener(json);
                                    JSONObject data = new JSONObject(jsonParser);
                                    String token = data.getJSONObject("data").getString("token");
                                    AppConfig.setToken(token);
                                    // Each retry starts the whole load again, including the idle
                                    // state. No retry count is kept, so every failed fetch
                                    // followed by a good authorization repeats this cycle.
                                    loadRecNews();
                                } catch (Exception e) {
                                    Log.e("VoiceFaceFragment", e.getMessage());
                                    sendRobotReply(mainActivity.getString(R.string.voice_no_rec_news), true);
                                }

                                return null;
                            }

                            @Override
                            public void a(Call call, Exception e, int i) {
                                ToastUtil.showShortToast(mainActivity, mainActivity.getString(R.string.voice_no_rec_news));
                                sendRobotReply(mainActivity.getString(R.string.voice_no_rec_news), true);
                            }

                            @Override
                            public void a(Object o, int i) {

                            }
                        });
                    }
                });


                // This is sent right away, without waiting for the re-authorization posted above,
                // so the no-news reply can come before a retried result.
                sendRobotReply(mainActivity.getString(R.string.voice_no_rec_news), true);
            }

            @Override
            public void a(Object o, int i) {

            }
        });
    }



    /**
     * Parsing runs before anything is posted, so malformed hint JSON is only logged and leaves the
     * current views untouched. Expects an object with a "protent" array whose elements each carry
     * a "hint" string.
     */
    public void showHints(final String hints) {
        try {
            JSONTokener jsonParser = new JSONTokener(hints);
            JSONObject data = new JSONObject(jsonParser);
            JSONArray array = data.getJSONArray("protent");
            final ArrayList<String> hintList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                String temp = array.getJSONObject(i).getString("hint");
                hintList.add(temp);
            }
            mainActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    clearViews();
                    expandFace();
                    final View view = LayoutInflater.from(mainActivity).inflate(R.layout.layout_voice_hint_guide, null);
                    // Labels are looked up by name as text_hint_guide_1, text_hint_guide_2 and so
                    // on. The layout needs one such view per hint, or findViewById returns null
                    // here.
                    for (int i = 0; i < hintList.size(); i++) {
                        TextView textView = (TextView) view.findViewById(mainActivity.getResources().getIdentifier("text_hint_guide_" + (i + 1), "id", "im.autobot.drabefen"));
                        textView.setText("\"" + hintList.get(i) + "\"");
                    }

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    final com.facebook.rebound.e spring = springSystem.b();
                    spring.a(com.facebook.rebound.f.a(40, 4));
                    spring.a(new com.facebook.rebound.d() {
                        @Override
                        public void a(com.facebook.rebound.e spring) {
                            float mappedValue = (float) spring.b();
                            view.setTranslationX(mappedValue);

                        }
                    });
                    // Slide the hint view in from the right edge
                    if (getView() != null) {
                        // This is skipped when the fragment has no view yet, since the view's
                        // width is the starting offset.
                        spring.a(getView().getWidth());
                        spring.b(0);
                    }
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    view.setLayoutParams(layoutParams);
                    view.requestLayout();
                    container.addView(view);
                    Button more = (Button) view.findViewById(R.id.btn_more_tech);
                    more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SettingHelpFragment settingHelpFragment = SettingHelpFragment.newInstance();
                            mainActivity.i().a()
                                    .b(R.id.pop,settingHelpFragment,"SettingHelpFragment")
                                    .c();
                            mainActivity.playStreamMusic();
                            mainActivity.configureRecognizer();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
    private void onReplyStarted(ChatMessage2 target) {
    }

    private void onReplyFinished(ChatMessage2 target) {
    }

    /**
     * Runs on the Timer's own thread, so view and speech work is posted to the UI thread.
     */
    class IdleTask extends TimerTask {

        @Override
        public void run() {
            // The counter goes up once per run, so starting from 0 the farewell fires on the
            // eighth run, when idleCount has reached 7. The reset below then starts the next count
            // of eight.
            if (idleCount > 6) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Speech already in progress counts as activity, so no farewell is spoken
                        // over it in this cycle.
                        if (SpeechUtil.isSpeaking()) {
                            return;
                        }
                        SpeechUtil.speak(mainActivity.getString(R.string.common_say_bye), new SynthesizerListener() {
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
                            public void onBufferProgress(int i, int i1, int i2, String s) {

                            }

                            @Override
                            public void onCompleted(SpeechError speechError) {
                                // Both the timer and this task are cancelled before leaving, so no
                                // further farewell is queued after the back action.
                                timer.cancel();
                                idleTask.cancel();
                                backButton.performClick();
                            }

                            @Override
                            public void onEvent(int i, int i1, int i2, Bundle bundle) {

                            }
                        });
                    }
                });
                // The reset happens as soon as the farewell is posted, even if it is then skipped
                // because speech is already playing.
                idleCount = 0;
            }
            else idleCount++;
        }
    }

    private class SpeechInitListener implements InitListener {
        @Override
        public void onInit(int state) {
            // Only state 0 produces feedback. Any other init state passes silently.
            if (state == 0) {
                ToastUtil.showShortToast(getActivity(), "Init Success");
            }
        }
    }


   private class ScaleSpringListener extends com.facebook.rebound.d {
        @Override
        public void a(com.facebook.rebound.e spring) {
            // Shrink the image view as the spring value rises from 0 to 1.
            float mappedValue = (float) spring.b();
            // Spring value 0 gives scale 1.0, 0.5 gives 0.75, and 1 gives 0.5. The image never
            // shrinks below half size while the value stays within 0 to 1.
            float scale = 1f-mappedValue*0.5f;
            animationSquare.setScaleX(scale);
            animationSquare.setScaleY(scale);


        }
    }
}
