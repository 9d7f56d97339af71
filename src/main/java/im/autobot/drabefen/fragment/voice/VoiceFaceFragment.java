/*
 * Turns speech into app actions: microphone audio goes to a speech recognizer, partial results are
 * joined by their sn key, and the final text is posted to a language service whose reply action
 * picks a branch that searches places, plays music or news, reports weather, traffic or calendar
 * events, changes map settings, or opens another screen or app. Replies come back through the
 * handler, which queues each ChatMessage and either speaks it or runs its action through
 * actionCallback. Results wait in pendingItems for a later pick by 1-based index. Face, ring and
 * wave animators show listening and waiting, and an idle timer closes the page after a silence.
 */
package im.autobot.drabefen.fragment.voice;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.traffic.TrafficSearch;
import com.amap.api.services.traffic.TrafficStatusResult;
import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.github.promeg.pinyinhelper.Pinyin;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.adapter.ContactAdapter;
import im.autobot.drabefen.adapter.MusicListAdapter;
import im.autobot.drabefen.bean.CalendarEvent;
import im.autobot.drabefen.bean.ChatMessage2;
import im.autobot.drabefen.bean.ChatMessage;
import im.autobot.drabefen.bean.Contact;
import im.autobot.drabefen.bean.Music;
import im.autobot.drabefen.bean.NewsItem;
import im.autobot.drabefen.bean.OnlineMusic;
import im.autobot.drabefen.callback.RecognizerActionCallback;
import im.autobot.drabefen.common.AppConfig;
import im.autobot.drabefen.common.ApplicationContext;
import im.autobot.drabefen.fragment.audio.FmFragment;
import im.autobot.drabefen.fragment.audio.MusicFragment;
import im.autobot.drabefen.fragment.audio.PlayerFragment;
import im.autobot.drabefen.fragment.audio.album.XmFmFragment;
import im.autobot.drabefen.fragment.call.NumKeyFragment;
import im.autobot.drabefen.fragment.call.PhoneFragment;
import im.autobot.drabefen.fragment.call.RecentCallFragment;
import im.autobot.drabefen.fragment.call.RecentFragment;
import im.autobot.drabefen.fragment.login.SettingHelpFragment;
import im.autobot.drabefen.fragment.navi.AmapFragment;
import im.autobot.drabefen.fragment.navi.NaviFragment;
import im.autobot.drabefen.fragment.navi.PoiResultAdapter;
import im.autobot.drabefen.service.MusicPlayService;
import im.autobot.drabefen.utils.AudioReader;
import im.autobot.drabefen.utils.CalendarEventUtils;
import im.autobot.drabefen.utils.DensityUtils;
import im.autobot.drabefen.utils.DialogUtils;
import im.autobot.drabefen.utils.HttpUtil;
import im.autobot.drabefen.utils.LanguageUtils;
import im.autobot.drabefen.utils.MusicContactUtils;
import im.autobot.drabefen.utils.NewsApi;
import im.autobot.drabefen.utils.RecongnizerUtils;
import im.autobot.drabefen.utils.ResultParser;
import im.autobot.drabefen.utils.SharedPreferenceUtil;
import im.autobot.drabefen.utils.SpeechUtil;
import im.autobot.drabefen.utils.TimeFormatUtil;
import im.autobot.drabefen.utils.ToastUtil;
import im.autobot.drabefen.utils.WeatherUtils;
import im.autobot.drabefen.utils.audio.AudioConfig;
import im.autobot.drabefen.utils.audio.AudioHelper;
import im.autobot.drabefen.views.AngleAnimation;
import im.autobot.drabefen.views.CircleView;
import im.autobot.drabefen.views.PulseInterpolator;
import im.autobot.drabefen.views.VoiceViewWave;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The fragment that drives the voice assistant UI.
 * <p>
 * Voice screen that sends recognized text to the URL from AppConfig.getNluUrl() and turns the
 * returned action name into navigation, music, map, news or schedule calls. mainActivity and
 * musicService are static, so all instances share them, and they must be set before a reply
 * arrives.
 * <p>
 * Shows contact, music and POI results produced by voice commands. It keeps them in the pending
 * list for follow-up commands by index, and starts calls and playback after a spoken prompt.
 * <p>
 * Routes recognised voice text to app screens, navigation, music, weather and app launching, and
 * shows the robot's replies.
 * <p>
 * Handles voice-assistant results for places, traffic, routes, schedules, parking and news, and
 * answers through robot replies. The static mainActivity, the voiceFragment field and the handler
 * must all be assigned before these methods run, since none of them is null-checked here.
 * <p>
 * Voice screen that loads recommended news, shows the hint guide, and leaves through the back
 * button after a spoken farewell once the idle counter runs out. All work goes through the static
 * mainActivity, which must be set before any of these methods run.
 */
public class VoiceFaceFragment extends Fragment {
    /**
     * Shared by every instance of the page. onAttach and onCreateView both assign it from
     * getActivity(), and almost every method below dereferences it with no null check. It must
     * therefore be set before any reply, timer tick or service callback reaches this class.
     */
    public static MainActivity3 mainActivity;

    /**
     * Holds the recognized sentence so far. onResult rebuilds it from all stored segments on each
     * partial result, and the value built from the last segment is the one passed to
     * sendRecognition.
     */
    protected String pageTag;

    /**
     * Created in onCreateView and released in onDestroy. startListening, actionCallback and the
     * recognizer callbacks use it without a null check, so none of them may run before the view is
     * created.
     */
    private SpeechRecognizer speechRecognizer;

    /**
     * Created next to the recognizer in onCreateView. The handler reads replies aloud through it.
     * The calls on it are guarded by null checks, unlike the recognizer's.
     */
    private SpeechSynthesizer speechSynthesizer;

    private boolean recognizing = false;

    /**
     * City name sent to the weather request. While it is empty, the request sends the current
     * coordinates instead. queryWeatherForecast fills it only when it is empty, so a value kept
     * from an earlier query is used again until something clears it.
     */
    private String weatherCity = "";

    /**
     * 1-based page of the current place or album search. The page buttons and the button_* next
     * and prev replies move it, and each new search resets it to 1. refreshPage shows this field
     * in the page label.
     */
    private int pageIndex = 1;

    /**
     * Text of the latest place or music search. It is kept so that next and prev can repeat the
     * same query on another page.
     */
    private String lastQuery = "";

    /**
     * Passed as the newCommand flag when a place search is paged. The nearby and order branches
     * set it to true, and no method here sets it back to false.
     */
    private boolean nearbyMode = false;

    /**
     * Static manager taken from getFragmentManager() in onAttach. The call flows use it after the
     * announcement ends, to find and remove the page in R.id.pop.
     */
    public static FragmentManager fragmentManager;

    /**
     * Its click listener is the common way out of the page. Many flows call performClick on it
     * after starting music, a map mode or navigation, so whatever that listener does runs at the
     * end of each of them.
     */
    public ImageButton backButton;

    // views
    private View animatedView;

    /**
     * faceContainer is the face group that expandFace shrinks and moves aside and collapseFace
     * brings back.
     */
    private RelativeLayout faceContainer, showMessageLayout;

    /**
     * Two rings. They turn in opposite directions in both showIdleState and startRingRotation.
     */
    private CircleView circle, circleRim;

    /**
     * Scaled by the input volume in updateVolumeScale. fadeAnimator pulses its alpha, and
     * showIdleState hides it.
     */
    private View loadingCircle;

    /**
     * Seven bars. waveView is the middle one, and voiceWave3/5, 2/6 and 1/7 are pairs animated
     * together outward from the centre, from the tallest to the shortest.
     */
    private VoiceViewWave waveView, voiceWave3, voiceWave5, voiceWave2, voiceWave6, voiceWave1, voiceWave7;

    /**
     * pageTabLayout holds the paging buttons and page label. panelLayout is only measured, by
     * expandFace, to place the face.
     */
    private RelativeLayout pageTabLayout, panelLayout;

    private ImageButton nextPageButton, prevPageButton;

    /**
     * hintText shows the current page number.
     */
    private TextView hintText, resultText, replyText;

    /**
     * Its click listener restarts listening and vibrates. Several error and result paths call
     * performClick on it to listen again.
     */
    public ImageButton listenButton;

    /**
     * Shows pendingItems through one of three adapters. Whichever adapter was set last is the one
     * on screen.
     */
    private ListView resultList;

    /**
     * Holds the weather card and the hint guide. clearResults and clearViews empty it before each
     * new answer.
     */
    private FrameLayout contentFrame;

    // adapters
    private MusicListAdapter listAdapter;

    /**
     * Adapter for the contact lists built by showContactResults. It is created on first use and
     * reused afterwards.
     */
    private ContactAdapter albumAdapter;

    /**
     * Created with the first place results. Once it exists, both page buttons page the place
     * search, even if a music list was shown later.
     */
    private PoiResultAdapter poiAdapter;

    // animations
    private ObjectAnimator leftEyeAnimator, pulseAnimator, centerPulseAnimator, circleRotator, circleRimRotator, fadeAnimator;

    /**
     * One-shot 500 ms angle animations. showIdleState starts them again each time it runs.
     */
    private AngleAnimation circleTransition, circleRimTransition;

    /**
     * voiceHeightAnimator and the six side-bar animators are rebuilt for each volume peak in
     * setVoiceLevel. glowAnimatorA to D are fixed 100 ms pulses that run only while the input is
     * silent.
     */
    private ValueAnimator voiceHeightAnimator, mediumLeftAnimator, mediumRightAnimator, smallLeftAnimator, smallRightAnimator, tinyLeftAnimator, tinyRightAnimator, glowAnimatorA, glowAnimatorB, glowAnimatorC, glowAnimatorD;

    // helpers
    private AudioHelper audioHelper;

    /**
     * One callback object for every spoken reply. The handler calls configure with the current
     * message before each startSpeaking.
     */
    private SynthesizerCallback synthCallback;

    /**
     * Set to this in onAttach. Many methods reach fields and strings through it, so it must be
     * assigned before any reply is handled.
     */
    public VoiceFaceFragment voiceFragment;

    // system
    private Vibrator vibrator;

    /**
     * Static, so one bound service is shared by every instance. It is assigned by
     * musicServiceConnection and cleared on disconnect. Several callers use it without a null
     * check, so those paths rely on the service being bound first.
     */
    public static MusicPlayService musicService;

    /**
     * Container of the seven wave bars. It is made visible by startFaceAnimation and hidden by
     * cancelAnimations.
     */
    private RelativeLayout voiceViewLayout;


    /**
     * loadingScaleX and loadingScaleY are played together by animatorSet for 1.5 s each time
     * listening starts.
     */
    private ObjectAnimator loadingScaleX;

    private ObjectAnimator loadingScaleY;

    /**
     * Grows from nothing through spring and scaleListener when listening starts. Tapping it clicks
     * listenButton.
     */
    private View animationSquare;

    private View leftEye;

    private View rightEye;

    private View mouth;

    /**
     * Drives animationSquare. startFaceAnimation moves it from 2 to 0, and ScaleSpringListener
     * turns that movement into a scale.
     */
    private Spring spring;

    private ImageButton actionButton;

    private ImageButton secondaryButton;


    /**
     * Closed, if it is showing, before navigation is opened from handleFunctionCommand.
     */
    public Dialog dialog;


    private boolean enabled = false;

    /**
     * The result list on screen: contacts, songs, albums, places or news. List taps pick from it
     * by position and voice replies by a 1-based index, so it must match the adapter item for
     * item. Each show*Results call replaces its contents, and most picks clear it once acted on.
     */
    private ArrayList<Object> pendingItems = new ArrayList<>();

    /**
     * Record of the messages the handler has received. Only the head is read: it is dropped first
     * when it is a guide or tips message, and onError checks it to choose between restarting and
     * clearing.
     */
    private ArrayList<ChatMessage> commandQueue = new ArrayList<>();

    /**
     * Single spring system for the square, the weather card and the hint guide.
     */
    private final BaseSpringSystem springSystem = SpringSystem.create();

    /**
     * One listener instance for the square's spring. startFaceAnimation adds it to the spring.
     */
    private final ScaleSpringListener scaleListener = new ScaleSpringListener();

    private String pendingText = "";

    /**
     * What codes for the handler. Code 4 only stores the message. Code 5 also speaks it or runs
     * its action.
     */
    final int msgAdd = 4;

    final int msgRemove = 5;

    /**
     * Codes 6 and 8 fall into the handler's default branch, which does nothing.
     */
    final int msgSix = 6;

    final int msgEight = 8;

    /**
     * Bound to the looper of the thread that builds the fragment. Network callbacks send their
     * replies here, so that the handler, not the background thread, updates the view and starts
     * speech.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message sent here must carry a ChatMessage in obj. The cast runs before the
            // switch, even for codes that are then ignored.
            ChatMessage response = (ChatMessage) msg.obj;
            switch (msg.what) {
                case msgAdd:
                    commandQueue.add(response);
                    break;
                case msgRemove:
                    // 队首是guide或tips时先移除
                    if (commandQueue.size() != 0) {
                        if (commandQueue.get(0).getType().equals("guide") || commandQueue.get(0).getType().equals("tips")) {
                            commandQueue.remove(0);
                        }
                    }
                    // Speaking is tied to the sender being robot and the message's need-speak
                    // flag. The flag is cleared once speech starts, so the same object is never
                    // read aloud twice.
                    if (response.getSender().equals("robot") && response.isNeedSpeak()) {
                        if (speechSynthesizer != null) {
                            // Weather, call and parking time cards speak getSpeakContent. Every
                            // other robot message speaks its displayed getContent.
                            if (response.getType().equalsIgnoreCase("weather") || response.getType().equalsIgnoreCase("call") || response.getType().equalsIgnoreCase("parking time")) {
                                synthCallback.configure(voiceFragment, handler, actionCallback, response);
                                speechSynthesizer.startSpeaking(response.getSpeakContent(), synthCallback);
                            } else {
                                synthCallback.configure(voiceFragment, handler, actionCallback, response);
                                speechSynthesizer.startSpeaking(response.getContent(), synthCallback);
                            }
                            response.setNeedSpeak(false);
                        }
                    } else if (response.getSender().equals("robot") && !response.isNeedSpeak()) {
                        RecongnizerUtils.RecongizerAction action = RecongnizerUtils.matchAction(response.getType());
                        actionCallback.onAction(action);
                    }
                    // The message is stored after it has been spoken or acted on. It is never
                    // stored before.
                    commandQueue.add(response);
                    // Only non-empty robot text replaces the reply line. The empty replies sent by
                    // the volume, zoom and back branches leave the previous text on screen.
                    if (response.getSender().equals("robot") && !TextUtils.isEmpty(response.getContent())) {
                        replyText.setText(response.getContent());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs one matched action and then always leaves voice mode, also for an unmatched type. It
     * stops both speech outputs and the recognizer, restores the main page and, while the page is
     * still attached, starts the idle timer.
     */
    private RecognizerActionCallback actionCallback = new RecognizerActionCallback() {
        @Override
        public void onAction(RecongnizerUtils.RecongizerAction action) {
            Log.e("doWork", "" + action);
            switch (action) {
                case ACTION_MUSIC_RANDOM:
                    // The music actions use views and the service, so they are posted to the UI
                    // thread. The map cases go through refreshPage, which posts itself.
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playRandomMusic();
                        }
                    });
                    break;
                case ACTION_MUSIC_STOP:
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pauseMusic();
                        }
                    });
                    break;
                // Each place category searches with the current pageIndex and newCommand true. The
                // category word, for example "food", is the search text.
                case ACTION_MAP_DES_SHOP:
                    refreshPage("shop", pageIndex, true);
                    break;
                case ACTION_MAP_DES_FOOD:
                    refreshPage("food", pageIndex, true);
                    break;
                case ACTION_MAP_DES_GAS:
                    refreshPage("gas station", pageIndex, true);
                    break;
                case ACTION_MAP_DES_PARK:
                    refreshPage("park", pageIndex, true);
                    break;
                case ACTION_MAP_DES_HOTEL:
                    refreshPage("hotel", pageIndex, true);
                    break;
                case ACTION_MAP_DES_PARKING:
                    refreshPage("parking", pageIndex, true);
                    break;
                // Clicking back can remove this page, which is why the idle timer below is started
                // only when isAdded() is still true.
                case ACTION_CLOSE_VOICE:
                    backButton.performClick();
                    break;
                default:
                    break;
            }
            mainActivity.exitVoiceMode();
            /**
             * 结束语音合成与识别
             */
            if (speechSynthesizer != null) {
                if (speechSynthesizer.isSpeaking()) {
                    speechSynthesizer.stopSpeaking();
                }
            }
            if (SpeechUtil.isSpeaking())
                SpeechUtil.stop();
            // The recognizer and audioHelper are used without checks. This callback must therefore
            // only run after onCreateView.
            speechRecognizer.stopListening();
            audioHelper.stop();

            mainActivity.restoreMainPage();
            // The page now waits: the idle timer closes it unless the user speaks again. A page
            // that its own action removed has nothing to wait for.
            if (isAdded()) {
                startTickTimer();
            }
        }

        ;
    };

    /**
     * Moves the face from x -90 to 90 and y -10 to 80 pixels. startFaceAnimation gives it 1000 ms
     * and one reverse repeat, so the face swings out and back within two seconds.
     */
    private TranslateAnimation faceShake = new TranslateAnimation(-90f, 90f, -10f, 80f);

    /**
     * Replaced by a new set on each startFaceAnimation. The cancel calls elsewhere act on
     * whichever set was stored last.
     */
    private AnimatorSet animatorSet = new AnimatorSet();

    /**
     * True from the moment expandFace starts until collapseFace runs. The listen button and
     * clearResults read it so they move the face only when it is in the other position.
     */
    private Boolean expanded = false;

    /**
     * Distance the face travels in expandFace. It is recomputed from the current layout on each
     * call.
     */
    private int faceOffset = 0;

    /**
     * Copy of the service's songs, taken when the service binds. The methods that pick songs ask
     * the service again instead of reading this list.
     */
    private List<Music> musicList = new ArrayList<Music>();

    /**
     * Receives the music service binder. It is bound with BIND_AUTO_CREATE in onCreateView and
     * unbound in onDestroy.
     */
    ServiceConnection musicServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            MusicPlayService.MusicBinder binder = (MusicPlayService.MusicBinder) iBinder;
            if (binder == null) {
                Log.e("VoiceSynthesizer", "musicBinder is null");
            } else {
                Log.e("VoiceSynthesizer", "musicBinder is not null");
            }
            // A null binder leaves musicService null and this snapshot empty.
            musicService = binder != null ? binder.getService() : null;
            musicList.clear();
            if (musicService != null) {
                musicList.addAll(musicService.getMusicList());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // The field is static, so a disconnect clears the service for every instance at once.
            musicService = null;
            Log.e("VoiceSynthesizer", "music service disconnected");
        }
    };

    /**
     * 语音识别的分段结果，按{@code sn}字段依次存放
     */
    private HashMap<String, String> resultMap = new LinkedHashMap<>();

    /**
     * 语音听写监听器
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            /**
             * For update asr wave.
             */
            Log.e("onVolumeChanged", "=============" + volume);
            // Each volume report resizes the loading circle and may start a wave burst. 0 counts
            // as silence.
            updateVolumeScale(volume);
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        // Partial results arrive one at a time. Each is stored under its sn, so a repeated sn
        // replaces its earlier text, and the sentence is rebuilt in insertion order. For example
        // sn "1" with "play" and sn "2" with " music" give pageTag "play music".
        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            String text = ResultParser.parseResult(recognizerResult.getResultString());
            // When the JSON cannot be parsed, sn stays null and the text is stored under the null
            // key, which the map allows.
            String sn = null;
            try {
                JSONObject jsonObject = new JSONObject(recognizerResult.getResultString());
                sn = jsonObject.optString("sn");
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showShortToast(getContext(), "onResult" + e.getMessage());
            }
            resultMap.put(sn, text);

            StringBuffer resultBuffer = new StringBuffer();
            for (String key : resultMap.keySet()) {
                resultBuffer.append(resultMap.get(key));
            }
            // pageTag always holds the whole sentence so far, not just the newest piece.
            pageTag = resultBuffer.toString();

            Log.d("RecognizerResult", "======" + pageTag + "======");

            // Only the last piece triggers any handling. The map is cleared first so the next
            // utterance does not start with old segments.
            if (isLast == true) {
                resultMap.clear();
                if (!pageTag.isEmpty()) {
                    resultText.setText(String.format("\"%s\"", pageTag));
                    // 提示结束
                    MediaPlayer player = MediaPlayer.create(mainActivity, R.raw.complete);
                    // The chime player releases itself when playback ends, so each utterance
                    // creates and frees its own MediaPlayer.
                    player.setOnCompletionListener(mp -> mp.release());
                    player.start();
                    // 设置动画
                    cancelAnimations();
                    // The face moves to its waiting look while the reply is fetched.
                    showIdleState();
                    // Text that is blank or only "。" is not sent anywhere. Listening restarts
                    // instead.
                    if (null != pageTag && !pageTag.trim().equalsIgnoreCase("") && !pageTag.equals("。")) {
                        //  voice command
                        Log.e("VoiceRecognizers", "content " + pageTag);
                        speechRecognizer.stopListening();
                        // sendRecognition returns false only for blank text. For any other text
                        // the reply arrives later, and this method does not restart listening.
                        if (sendRecognition(pageTag) == false) {
                            Log.e("VoiceListeners", "content filter is false");
                            startListening();
                        }
                    } else {
                        speechRecognizer.stopListening();
                        startListening();
                    }
                } else {
                    speechRecognizer.stopListening();
                    startListening();
                }
            }
        }

        // Three paths by error code. 10118 and 20001 have their own handling, and any other code
        // cancels the animations and restarts listening.
        @Override
        public void onError(SpeechError speechError) {
            ToastUtil.showShortToast(getContext(), speechError.getErrorCode() + ":" + speechError.getErrorDescription());
            if (speechError.getErrorCode() == 10118) {
                // For 10118: when the queue is non-empty and its head is not tips, listening
                // restarts through listenButton. That also vibrates and moves the face aside if
                // needed. Otherwise, including an empty queue, the queue is cleared and listening
                // restarts only while attached.
                if (commandQueue.size() != 0 && !commandQueue.get(0).getType().equalsIgnoreCase("tips")) {
                    speechRecognizer.stopListening();
                    cancelAnimations();
                    loadingCircle.setVisibility(View.GONE);
                    stopTickTimer();
                    listenButton.performClick();
                } else { // 清空所有未执行任务
                    commandQueue.clear();
                    if (isAdded()) {
                        startListening();
                    }
                }
            } else if (speechError.getErrorCode() == 20001) {
                // For 20001 a no-network toast is shown and recognition stops with no restart, so
                // the user must tap to listen again.
                ToastUtil.showShortToast(mainActivity, mainActivity.getString(R.string.common_no_network));
                speechRecognizer.stopListening();
                cancelAnimations();
            } else {
                speechRecognizer.stopListening();
                cancelAnimations();
                startListening();
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {
        }
    };

    private int retryCount = 0;

    private int errorCount = 0;

    /**
     * Number of idle ticks counted by IdleTask. It is reset by stopTickTimer and right after the
     * goodbye is posted.
     */
    private int idleCount = 0;

    /**
     * 不断读取录音数据并写入语音识别器
     */
    private Thread audioThread = new Thread() {
        @Override
        public void run() {
            while (true) {
                byte[] audio = AudioReader.readAudio(mainActivity, AudioConfig.getConfig());
                if (null != audio) {
                    speechRecognizer.writeAudio(audio, 0, audio.length);
                }
            }
        }
    };

    private static final String TAG = "VoiceFaceFragment";

    /**
     * Alternates on unhandled replies. The first miss asks the user to retry and sets it. The
     * second shows hints, says there is no matching skill and clears it again.
     */
    private boolean retryAsked = false;

    /**
     * Set just before the single news retry that follows a re-authorization. Any response that
     * reaches parseNetworkResponse clears it, so each transport failure allows at most one retry.
     */
    private boolean newsRetried = false;

    private boolean isActive=false;

    private VoiceViewWave voiceWave;

    /**
     * Has the same value as msgRemove. Messages sent with it are therefore spoken or acted on by
     * the handler, not only stored.
     */
    private static final int UPDATE_CHAT_LIST = 5;


    private boolean listening = false;

    private boolean ready = false;

    private SpeechSynthesizer mSpeechSynthesizer;

    /**
     * Created lazily by startTickTimer. stopTickTimer cancels it and sets it to null, because a
     * cancelled java.util.Timer cannot schedule tasks again.
     */
    private Timer timer = null;

    private boolean stateFlag = false;

    /**
     * The task currently scheduled on timer, if any. startTickTimer cancels it before scheduling a
     * new one.
     */
    private IdleTask idleTask = null;

    private boolean hasPendingReply = false;

    /**
     * Passed to both speech engines when they are created in onCreateView. Only the success code
     * gives visible feedback.
     */
    private class SpeechInitListener implements InitListener {
        @Override
        public void onInit(int code) {
            // Any code but SUCCESS is ignored without a message.
            if (code == ErrorCode.SUCCESS) {
                ToastUtil.showShortToast(VoiceFaceFragment.this.getActivity(), "Init Success");
            }
        }
    }

    /**
     * Shrinks the animation square as the spring value grows.
     */
    private class ScaleSpringListener extends SimpleSpringListener {
        @Override
        public void onSpringUpdate(Spring updatedSpring) {
            // Spring value 2 gives scale 0, and value 0 gives scale 1. Moving from 2 to 0
            // therefore grows the square from nothing to full size. A spring that overshoots to
            // -0.2 scales the square to 1.1 for a moment.
            float scale = 1.0F - (float) updatedSpring.getCurrentValue() * 0.5F;
            animationSquare.setScaleX(scale);
            animationSquare.setScaleY(scale);
        }
    }

    /**
     * Runs once a second on the timer thread, starting at once. idleCount goes 0 to 7 over the
     * first eight runs, so the ninth run, about eight seconds after the start, says goodbye.
     */
    class IdleTask extends TimerTask {

        @Override
        public void run() {
            if (idleCount > 6) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When something is already speaking, the goodbye is skipped for this
                        // tick. idleCount is still reset below, so the wait starts over.
                        if (SpeechUtil.isSpeaking()) {
                            return;
                        }
                        // The goodbye must be spoken in full before the page closes. The closing
                        // steps therefore sit in onCompleted.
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
                                // The timer and task are cancelled before leaving, so no further
                                // ticks fire after back has removed the page.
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
                // Reset right after the goodbye is posted, not when it ends. During a long goodbye
                // the count climbs again on later ticks.
                idleCount = 0;
            }
            else idleCount++;
        }
    }

    /**
     * Builds four 100 ms pulses that lift the bars by 5 dp and back. A drives the middle bar, and
     * B, C and D drive the pairs with base heights of 85, 67, 52.6 and 41.08 dp. initViews calls
     * it once, after all seven bars are found.
     */
    public void buildWaveAnimators() {
        glowAnimatorA = ValueAnimator.ofInt(DensityUtils.dp2px(mainActivity, 85f), DensityUtils.dp2px(mainActivity, 90f), DensityUtils.dp2px(mainActivity, 85f));
        glowAnimatorA.setDuration(100L);
        glowAnimatorA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (Integer) valueAnimator.getAnimatedValue();
                // Changing the height in the existing layout params only takes effect after
                // requestLayout. The same pattern appears in every listener below.
                waveView.getLayoutParams().height = animatedValue;
                waveView.requestLayout();
            }
        });
        glowAnimatorB = ValueAnimator.ofInt(DensityUtils.dp2px(mainActivity, 67f), DensityUtils.dp2px(mainActivity, 72f), DensityUtils.dp2px(mainActivity, 67f));
        glowAnimatorB.setDuration(100L);
        glowAnimatorB.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (Integer) valueAnimator.getAnimatedValue();
                voiceWave3.getLayoutParams().height = animatedValue;
                voiceWave3.requestLayout();
                voiceWave5.getLayoutParams().height = animatedValue;
                voiceWave5.requestLayout();
            }
        });
        glowAnimatorC = ValueAnimator.ofInt(DensityUtils.dp2px(mainActivity, 52.6f), DensityUtils.dp2px(mainActivity, 57.6f), DensityUtils.dp2px(mainActivity, 52.6f));
        glowAnimatorC.setDuration(100L);
        glowAnimatorC.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (Integer) valueAnimator.getAnimatedValue();
                voiceWave2.getLayoutParams().height = animatedValue;
                voiceWave2.requestLayout();
                voiceWave6.getLayoutParams().height = animatedValue;
                voiceWave6.requestLayout();
            }
        });
        glowAnimatorD = ValueAnimator.ofInt(DensityUtils.dp2px(mainActivity, 41.08f), DensityUtils.dp2px(mainActivity, 46.08f), DensityUtils.dp2px(mainActivity, 41.08f));
        glowAnimatorD.setDuration(100L);
        glowAnimatorD.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (Integer) valueAnimator.getAnimatedValue();
                voiceWave1.getLayoutParams().height = animatedValue;
                voiceWave1.requestLayout();
                voiceWave7.getLayoutParams().height = animatedValue;
                voiceWave7.requestLayout();
            }
        });
    }

    /**
     * Plays one wave burst for a volume peak. The middle bar rises to the target and falls to 33
     * dp over 600 ms, and the inner, middle and outer pairs follow 150, 300 and 450 ms later, so
     * the peak ripples outward.
     */
    public void setVoiceLevel(final float currentVolume) {
        // Target height is 33 dp plus 6 px per unit of the level, capped at 283 dp.
        // updateVolumeScale passes volume times 8. At density 2, volume 10 gives 66 + 480 = 546
        // px, under the 566 px cap.
        float adjustedVolume = DensityUtils.dp2px(mainActivity, 33f) + 6.0f * currentVolume;
        final int maxHeightPx = (int) adjustedVolume > DensityUtils.dp2px(mainActivity, 283.0f) ? DensityUtils.dp2px(mainActivity, 283.0f) : (int) (DensityUtils.dp2px(mainActivity, 33.0f) + 6.0f * currentVolume);
        // A burst already running is never interrupted. New peaks are dropped until the middle bar
        // finishes. A null animator also returns early, which is why initViews creates one first.
        if (voiceHeightAnimator == null || voiceHeightAnimator.isRunning()) {
            return;
        }
        // Each animator starts from the bar's current height. A bar still falling from the last
        // burst therefore rises from where it is and does not jump.
        Log.d("VoiceFaceFragment", "setVoiceViewAnim: ");

        // Animate main wave
        voiceHeightAnimator = ValueAnimator.ofInt(waveView.getLayoutParams().height, maxHeightPx, DensityUtils.dp2px(mainActivity, 33.0f));
        voiceHeightAnimator.setDuration(600L);
        voiceHeightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (Integer) animation.getAnimatedValue();
                waveView.getLayoutParams().height = animatedValue;
                waveView.requestLayout();
            }
        });
        voiceHeightAnimator.start();

        // Animate medium waves with delay
        waveView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 150 ms after the middle bar starts, using the same target height worked out
                // above.
                mediumLeftAnimator = ValueAnimator.ofInt(voiceWave3.getLayoutParams().height, maxHeightPx, DensityUtils.dp2px(mainActivity, 33.0f));
                mediumLeftAnimator.setDuration(600L);
                mediumLeftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (Integer) animation.getAnimatedValue();
                        voiceWave3.getLayoutParams().height = animatedValue;
                        voiceWave3.requestLayout();
                    }
                });
                mediumRightAnimator = ValueAnimator.ofInt(voiceWave5.getLayoutParams().height, maxHeightPx, DensityUtils.dp2px(mainActivity, 33.0f));
                mediumRightAnimator.setDuration(600L);
                mediumRightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (Integer) animation.getAnimatedValue();
                        voiceWave5.getLayoutParams().height = animatedValue;
                        voiceWave5.requestLayout();
                    }
                });
                mediumLeftAnimator.start();
                mediumRightAnimator.start();
            }
        }, 150L);

        // Animate small waves with delay
        waveView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Second pair, 300 ms after the middle bar.
                smallLeftAnimator = ValueAnimator.ofInt(voiceWave2.getLayoutParams().height, maxHeightPx, DensityUtils.dp2px(mainActivity, 33.0f));
                smallLeftAnimator.setDuration(600L);
                smallLeftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (Integer) animation.getAnimatedValue();
                        voiceWave2.getLayoutParams().height = animatedValue;
                        voiceWave2.requestLayout();
                    }
                });
                smallRightAnimator = ValueAnimator.ofInt(voiceWave6.getLayoutParams().height, maxHeightPx, DensityUtils.dp2px(mainActivity, 33.0f));
                smallRightAnimator.setDuration(600L);
                smallRightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (Integer) animation.getAnimatedValue();
                        voiceWave6.getLayoutParams().height = animatedValue;
                        voiceWave6.requestLayout();
                    }
                });
                smallRightAnimator.start();
                smallLeftAnimator.start();
            }
        }, 300L);

        // Animate tiny waves with delay
        waveView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Outer pair, 450 ms after the middle bar. updateVolumeScale checks
                // tinyLeftAnimator to tell whether the whole burst has finished.
                tinyLeftAnimator = ValueAnimator.ofInt(voiceWave1.getLayoutParams().height, maxHeightPx, DensityUtils.dp2px(mainActivity, 33.0f));
                tinyLeftAnimator.setDuration(600L);
                tinyLeftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (Integer) animation.getAnimatedValue();
                        voiceWave1.getLayoutParams().height = animatedValue;
                        voiceWave1.requestLayout();
                    }
                });
                tinyRightAnimator = ValueAnimator.ofInt(voiceWave7.getLayoutParams().height, maxHeightPx, DensityUtils.dp2px(mainActivity, 33.0f));
                tinyRightAnimator.setDuration(600L);
                tinyRightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (Integer) animation.getAnimatedValue();
                        voiceWave7.getLayoutParams().height = animatedValue;
                        voiceWave7.requestLayout();
                    }
                });
                tinyLeftAnimator.start();
                tinyRightAnimator.start();
            }
        }, 450L);
    }

    /**
     * Stops the listening face: both eyes, the mouth, the loading scale set, the fade and the face
     * shake. It also hides the wave bars. The ring rotators keep running.
     */
    public void cancelAnimations() {
        pulseAnimator.cancel();
        leftEyeAnimator.cancel();
        centerPulseAnimator.cancel();
        animatorSet.cancel();
        fadeAnimator.cancel();
        animatedView.clearAnimation();
        hideVoiceView();
    }

    /**
     * Switches to the waiting look. The loading circle is hidden, and both rings start endless
     * turns in opposite directions together with their angle transitions.
     */
    public void showIdleState() {
        animatorSet.cancel();
        loadingCircle.setVisibility(View.GONE);
        // The ring rotators repeat forever. Only a new start or the fragment's end stops them.
        circleRotator.start();
        circle.startAnimation(circleTransition);
        circleRimRotator.start();
        circleRim.startAnimation(circleRimTransition);
    }

    /**
     * One 1 s turn of each ring in opposite directions, with fresh one-shot angle animations. It
     * is called as each network reply or error arrives.
     */
    public void startRingRotation() {
        AngleAnimation ringTransition1 = new AngleAnimation(circle, 0);
        ringTransition1.setDuration(1000L);
        ringTransition1.setRepeatCount(0);
        circle.startAnimation(ringTransition1);
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(circle, "rotation", new float[]{0, -360}).setDuration(1000L);
        objectAnimator1.setRepeatCount(0);
        objectAnimator1.start();
        AngleAnimation ringTransition2 = new AngleAnimation(circleRim, 0);
        ringTransition2.setDuration(1000L);
        ringTransition2.setRepeatCount(0);
        circleRim.startAnimation(ringTransition2);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(circleRim, "rotation", new float[]{0, 360}).setDuration(1000L);
        objectAnimator2.setRepeatCount(0);
        objectAnimator2.start();
    }

    /**
     * Sets the shared references before onCreate. onCreate calls mainActivity right away and
     * depends on the assignment made here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fragmentManager = getFragmentManager();
        voiceFragment = this;
        mainActivity = (MainActivity3) getActivity();
        // The vibrator comes from the application context, so it does not depend on this
        // fragment's view.
        vibrator = (Vibrator) mainActivity.getApplication()
                .getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Voice mode starts as soon as the page is created. onResume enters it again, and back,
        // onDestroy and actionCallback exit it.
        mainActivity.enterVoiceMode();
    }

    /**
     * Clears any earlier parameters, then sets the language: only "en" gets English, and every
     * other value gets Chinese. It also sets JSON results, the cloud engine, a 60 s session limit
     * and voice activity detection. vad_bos 4000 and vad_eos 1000 are the leading and trailing
     * silence limits in milliseconds.
     */
    private void configureRecognizer() {
        speechRecognizer.setParameter("params", null);
        // The recognizer tests for "en" and the synthesizer for "zh". A third language code
        // therefore gets a Chinese recognizer and an English voice.
        if (LanguageUtils.getLanguage(mainActivity)
                .equalsIgnoreCase("en")) {
            speechRecognizer.setParameter("language", "en_us");
        } else {
            speechRecognizer.setParameter("language", "zh_cn");
        }
        speechRecognizer.setParameter("result_type", "json");
        speechRecognizer.setParameter("engine_type", "cloud");
        speechRecognizer.setParameter("asr_ptt", "0");
        speechRecognizer.setParameter("speech_timeout", "60000");
        speechRecognizer.setParameter("vad_enable", "1");
        speechRecognizer.setParameter("vad_bos", "4000");
        speechRecognizer.setParameter("vad_eos", "1000");
        speechRecognizer.setParameter("audio_source", "-1");
    }

    /**
     * Chooses a Chinese voice only for "zh" and an English voice for every other language. Output
     * is cloud synthesis at 16000 Hz with a request for audio focus.
     */
    private void configureSynthesizer() {
        if (LanguageUtils.getLanguage(mainActivity)
                .equalsIgnoreCase("zh")) {
            this.speechSynthesizer.setParameter("voice_name", "xiaoyan");
            this.speechSynthesizer.setParameter("language", "zh_cn");
        } else {
            this.speechSynthesizer.setParameter("voice_name", "catherine");
            this.speechSynthesizer.setParameter("language", "en_us");
        }
        this.speechSynthesizer.setParameter("engine_type", "cloud");
        this.speechSynthesizer.setParameter("sample_rate", "16000");
        this.speechSynthesizer.setParameter("audio_format", "wav");
        this.speechSynthesizer.setParameter("request_audio_focus", "true");
    }

    /**
     * Creates both speech engines, sets their parameters and binds the music service before
     * inflating the layout, then wires the buttons and the list. Every view field that the
     * animations need is found here or in initViews, so nothing may animate before this returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("VoiceFaceFragment", "onCreateView");
        mainActivity = (MainActivity3) getActivity();
        speechRecognizer = SpeechRecognizer.createRecognizer(mainActivity, new SpeechInitListener());
        speechSynthesizer = SpeechSynthesizer.createSynthesizer(mainActivity, new SpeechInitListener());
        synthCallback = new SynthesizerCallback();
        audioHelper = AudioHelper.getInstance();
        // Parameters are set right after the engines are created and before any startListening
        // call can use them.
        configureRecognizer();
        configureSynthesizer();

        View view = inflater.inflate(R.layout.fragment_voice_face, container, false);

        // The service is started as well as bound, so it keeps running after onDestroy unbinds it.
        Intent musicServiceIntent = new Intent(getActivity(), MusicPlayService.class);
        mainActivity.startService(musicServiceIntent);
        mainActivity.bindService(musicServiceIntent, musicServiceConnection, Context.BIND_AUTO_CREATE);

        backButton = view.findViewById(R.id.backBtn);
        // Common exit. It removes whatever VoiceFaceFragment sits in R.id.pop, calls resume on the
        // service when isAnyPlaying reports true, restores the main page and leaves voice mode.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FragmentManager fm = mainActivity.getSupportFragmentManager();
                // The lookup is by container, not by this instance, so it also works when called
                // from a listener that belongs to an earlier instance.
                if (fm.findFragmentById(R.id.pop) instanceof VoiceFaceFragment) {
                    VoiceFaceFragment frag = (VoiceFaceFragment) fm.findFragmentById(R.id.pop);
                    fm.beginTransaction().remove(frag).commit();
                }
                if (musicService != null && musicService.isAnyPlaying()) {
                    musicService.resume();
                }
                mainActivity.restoreMainPage();
                mainActivity.exitVoiceMode();
                mainActivity.exitVoiceMode();
                audioHelper.stop();
                mainActivity.exitVoiceMode();
            }
        });

        listenButton = view.findViewById(R.id.btn_search_voice_f);
        // Restarts recognition from any state, vibrates for 200 ms and moves the face aside if it
        // is not there already.
        listenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mainActivity.enterVoiceMode();
                mainActivity.enterVoiceMode();
                audioHelper.stop();
                startListening();
                vibrator.vibrate(200);
                Log.d("VoiceFaceFragment", "onClick:face_layout.getWidth() " + faceContainer.getWidth());

                if (!expanded) {
                    expandFace();
                }
            }
        });

        resultList = view.findViewById(R.id.ai_bot_list);
        pageTabLayout = view.findViewById(R.id.page_tab);

        nextPageButton = view.findViewById(R.id.btn_next);
        // When both adapters exist, places come first, so the place search is paged and not the
        // album search.
        nextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pageIndex is raised before the search, so the search asks for the new page.
                if (poiAdapter != null) {
                    pageIndex++;
                    refreshPage(lastQuery, pageIndex, nearbyMode);
                } else if (listAdapter != null) {
                    pageIndex++;
                    searchAlbums(lastQuery);
                }
            }
        });

        prevPageButton = view.findViewById(R.id.btn_up);
        // Page 1 is the lowest. A press there changes nothing except showing the pressed arrow
        // image.
        prevPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pageIndex > 1) {
                    pageIndex--;
                    if (poiAdapter != null) {
                        refreshPage(lastQuery, pageIndex, nearbyMode);
                    } else if (listAdapter != null) {
                        searchAlbums(lastQuery);
                    }
                    prevPageButton.setImageResource(R.drawable.btn_up);
                } else {
                    prevPageButton.setImageResource(R.drawable.btn_up_pressed);
                }
            }
        });

        hintText = view.findViewById(R.id.text_page_number);

        // position indexes pendingItems, so the adapter on screen must hold the same items in the
        // same order. The show*Results methods fill both from one list.
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getPendingItems().size() > 0) {
                    Object item = getPendingItems().get(position);
                    // A local song plays at once and the page closes. An album opens its track
                    // list in place of this page.
                    if (item instanceof Music) {
                        musicService.playMusicById(((Music) item).getId());
                        mainActivity.setPlaying(true);
                        backButton.performClick();
                    } else if (item instanceof Album) {
                        XmFmFragment xmFragment = XmFmFragment.newInstance();
                        xmFragment.setSourceType("track");
                        xmFragment.setAlbumId(((Album) item).getId() + "");
                        mainActivity.getSupportFragmentManager()
                                .beginTransaction()
                                .remove(voiceFragment)
                                .add(R.id.pop, xmFragment, "xmtrackTag")
                                .commit();
                    } else if (item instanceof PoiItem) {
                        // A place starts route planning only when the map fragment exists.
                        // Otherwise the tap does nothing.
                        if (mainActivity.getMapFragment() != null) {
                            mainActivity.planRouteTo(((PoiItem) item).getLatLonPoint()
                                    .getLatitude(), ((PoiItem) item).getLatLonPoint()
                                    .getLongitude());
                        }
                    } else {
                        // Items that are not news, and news while the service is unbound, end the
                        // tap here.
                        if (!(item instanceof NewsItem) || musicService == null) {
                            return;
                        }
                        // A shallow copy goes to the service, so later clearing or refilling
                        // pendingItems does not change the play queue.
                        ArrayList copy = (ArrayList) getPendingItems().clone();
                        musicService.playSongs(copy, position);
                        // The tapped row is marked as the one playing.
                        listAdapter.setSelectedPosition(position);
                        listAdapter.notifyDataSetInvalidated();
                    }
                }
            }
        });

        resultText = view.findViewById(R.id.user_message_text);
        replyText = view.findViewById(R.id.robot_message_text);
        panelLayout = view.findViewById(R.id.sub_tab);

        initViews(view);

        faceContainer = view.findViewById(R.id.layout_face);
        showMessageLayout = view.findViewById(R.id.show_message);
        contentFrame = view.findViewById(R.id.content_frame);
        // A clickable root consumes touches, so taps on empty areas do not reach views behind the
        // page.
        view.setClickable(true);
        return view;
    }

    /**
     * Silences any speech still playing, ends the current recognition, feeds audioHelper into the
     * recognizer and starts a new session. It then plays the listening animation and stops the
     * idle timer so the page stays open while the user speaks.
     */
    public void startListening() {
        if (speechSynthesizer != null && speechSynthesizer.isSpeaking()) {
            speechSynthesizer.stopSpeaking();
        }
        if (SpeechUtil.isSpeaking()) {
            SpeechUtil.stop();
        }
        // Stopping before starting ends any session in progress, so the listener receives results
        // from the new session only.
        speechRecognizer.stopListening();
        audioHelper.start(speechRecognizer);
        speechRecognizer.startListening(recognizerListener);
        startFaceAnimation();
        stopTickTimer();
    }

    /**
     * Releases both speech engines, leaves voice mode, stops speech, audio, the idle timer and
     * vibration, and unbinds the service. The service was started as well, so it keeps running
     * after the unbind.
     */
    @Override
    public void onDestroy() {
        Log.d("VoiceFaceFragment", "onDestroy");
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
            speechRecognizer.cancel();
            speechRecognizer.destroy();
        }
        if (speechSynthesizer != null) {
            speechSynthesizer.stopSpeaking();
            speechSynthesizer.destroy();
        }
        mainActivity.exitVoiceMode();
        if (speechSynthesizer != null && speechSynthesizer.isSpeaking()) {
            speechSynthesizer.stopSpeaking();
        }
        if (SpeechUtil.isSpeaking()) {
            SpeechUtil.stop();
        }
        audioHelper.stop();
        mainActivity.exitVoiceMode();
        stopTickTimer();
        if (vibrator != null) {
            vibrator.cancel();
        }
        // Must match the bindService call in onCreateView, which uses the same connection object.
        mainActivity.unbindService(musicServiceConnection);
        super.onDestroy();
    }

    /**
     * Starts listening, the face move and a vibration each time the page comes to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("VoiceFaceFragment");
        mainActivity.enterVoiceMode();
        // Posted to the button so it runs after layout. expandFace reads view sizes and positions,
        // and those are zero before the first layout pass.
        this.listenButton.post(new Runnable() {
            @Override
            public void run() {
                startListening();
                expandFace();
                vibrator.vibrate(200L);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("VoiceFaceFragment");
    }

    /**
     * Empties every adapter, hides paging, resets the page label to 1 and clears the cards and the
     * reply line. pendingItems and the pageIndex field are left unchanged.
     */
    public void clearResults() {
        // The face returns to full size only when it is currently moved aside.
        if (expanded) collapseFace();
        if (poiAdapter != null) {
            poiAdapter.setItems(new ArrayList<PoiItem>());
            poiAdapter.notifyDataSetChanged();
        }
        if (listAdapter != null) {
            listAdapter.setItems(new ArrayList());
            listAdapter.notifyDataSetChanged();
        }
        if (albumAdapter != null) {
            albumAdapter.setItems(new ArrayList<>());
            albumAdapter.notifyDataSetChanged();
        }
        pageTabLayout.setVisibility(View.GONE);
        hintText.setText("1");
        contentFrame.removeAllViews();
        replyText.setText("");
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public VoiceFaceFragment() {
    }

    public static VoiceFaceFragment newInstance() {
        VoiceFaceFragment fragment = new VoiceFaceFragment();
        return fragment;
    }

    /**
     * Scales the listening indicator with the input volume.
     *
     * @param value input volume
     */
    private void updateVolumeScale(int value) {
        Log.e("btnScale", "value is ==" + value);
        // Volume 0 or below counts as silence. The loading circle pulses at 70% size, and the
        // short glow pulses start when no glow or burst is running.
        if (value <= 0) {
            /* 启动闪烁动画 */
            if (!fadeAnimator.isRunning()) {
                fadeAnimator.start();
            }
            loadingCircle.setScaleX(0.7f);
            loadingCircle.setScaleY(0.7f);
            // glowAnimatorA stands for all four pulses. An idle tinyLeftAnimator means the outer
            // bars of the last burst have finished.
            if (!glowAnimatorA.isRunning()) {
                if (tinyLeftAnimator != null && !tinyLeftAnimator.isRunning()) {
                    glowAnimatorA.start();
                    glowAnimatorB.start();
                    glowAnimatorC.start();
                    glowAnimatorD.start();
                }
            }
        } else {
            /* 关闭闪烁动画 */
            if (fadeAnimator.isRunning()) {
                fadeAnimator.cancel();
            }
            // Full opacity is restored so the fade does not leave the circle half transparent
            // while the user speaks.
            loadingCircle.setAlpha(1f);

            // Scale grows by 2.5 for every 100 units of volume, starting from 0.7. Volume 20 gives
            // 0.5 + 0.7 = 1.2, and volume 100 gives 3.2.
            float btnScale = value / 100f * 2.5f + 0.7f;
            /**
             * 根据音量调整按钮大小
             */
            loadingCircle.setScaleY(btnScale);
            loadingCircle.setScaleX(btnScale);
            Log.d("VoiceFaceFragment", "btnScale:floatBounded " + btnScale * 2.5f);
            float valueF = (float) value;
            // The volume is multiplied by 8 before setVoiceLevel turns it into a bar height.
            setVoiceLevel(valueF * 8);
        }
    }

    /**
     * Clears only the card area. The adapters and the reply text are kept.
     */
    public void clearViews() {
        contentFrame.removeAllViews();
    }

    public SpeechRecognizer getSpeechRecognizer() {
        return speechRecognizer;
    }

    /**
     * Finds the face, ring and wave views and builds every animator they use. It runs once from
     * onCreateView, before any listening starts.
     */
    private void initViews(View view) {
        animationSquare = view.findViewById(R.id.animation_square);
        // Tapping the square behaves like the listen button.
        animationSquare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listenButton.performClick();
            }
        });
        // Face part
        leftEye = view.findViewById(R.id.left_eye);
        rightEye = view.findViewById(R.id.right_eye);
        mouth = view.findViewById(R.id.mouth);
        animatedView = view.findViewById(R.id.face);
        loadingCircle = view.findViewById(R.id.circle_loading);
        voiceViewLayout = view.findViewById(R.id.voice_view_rl);
        // Normal speaking part
        voiceWave1 = view.findViewById(R.id.voice_view1);
        voiceWave2 = view.findViewById(R.id.voice_view2);
        voiceWave3 = view.findViewById(R.id.voice_view3);
        waveView = view.findViewById(R.id.voice_view4);
        // Built but never started. setVoiceLevel returns early while this is null or running, so
        // an idle instance lets the first burst through.
        voiceHeightAnimator = ValueAnimator.ofInt(waveView.getLayoutParams().height, 75, 75);
        // Same placeholder for the outer bar. updateVolumeScale requires it to be non-null and
        // idle before it starts the glow pulses.
        tinyLeftAnimator = ValueAnimator.ofInt(voiceWave1.getLayoutParams().height, 75, 75);
        voiceWave5 = view.findViewById(R.id.voice_view5);
        voiceWave6 = view.findViewById(R.id.voice_view6);
        voiceWave7 = view.findViewById(R.id.voice_view7);
        // Needs all seven bars, so it is called only after voiceWave7 has been found.
        buildWaveAnimators();
        // Circle
        circle = view.findViewById(R.id.circle);
        circleRim = view.findViewById(R.id.circle_rim);

        spring = springSystem.createSpring();
        // Tension 70 with friction 4 lets the square overshoot and settle when it springs in.
        spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(70, 4));

        // Each eye flips about its horizontal axis seven times, once plus six repeats, for a
        // second each. The mouth below stretches three times.
        leftEyeAnimator = ObjectAnimator.ofFloat(leftEye, "rotationX", 0f, 180f).setDuration(1000);
        leftEyeAnimator.setRepeatCount(6);
        pulseAnimator = ObjectAnimator.ofFloat(rightEye, "rotationX", 0f, 180f).setDuration(1000);
        pulseAnimator.setRepeatCount(6);
        centerPulseAnimator = ObjectAnimator.ofFloat(mouth, "scaleY", 0.2f, 1f).setDuration(1000);
        centerPulseAnimator.setRepeatCount(2);
        loadingScaleX = ObjectAnimator.ofFloat(loadingCircle, "scaleX", 0.75f, 0.85f);
        loadingScaleX.setRepeatCount(0);
        loadingScaleY = ObjectAnimator.ofFloat(loadingCircle, "scaleY", 0.75f, 0.85f);
        loadingScaleY.setRepeatCount(0);
        // Alpha pulses from 0 to 1 over 1.5 s, shaped by PulseInterpolator. It runs while
        // listening and again during silence.
        fadeAnimator = ObjectAnimator.ofFloat(loadingCircle, "alpha", 0.0f, 1.0f);
        fadeAnimator.setDuration(1500);
        fadeAnimator.setInterpolator(new PulseInterpolator());
        // The fade and both rotations run until cancelled.
        fadeAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // Angle targets -280 and 260. Each runs for 500 ms once and is restarted by showIdleState.
        circleTransition = new AngleAnimation(circle, -280);
        circleTransition.setDuration(500);
        circleTransition.setRepeatCount(0);
        circleRotator = ObjectAnimator.ofFloat(circle, "rotation", 0f, -360f).setDuration(1000);
        circleRotator.setRepeatCount(ValueAnimator.INFINITE);

        circleRimTransition = new AngleAnimation(circleRim, 260);
        circleRimTransition.setDuration(500);
        circleRimTransition.setRepeatCount(0);
        circleRimRotator = ObjectAnimator.ofFloat(circleRim, "rotation", 0f, 360f).setDuration(1000);
        circleRimRotator.setRepeatCount(ValueAnimator.INFINITE);
    }

    /**
     * Plays the mouth animation the given number of times.
     */
    public void startMouthAnimation(int repeat) {
        centerPulseAnimator.cancel();
        // The new duration and repeat count stay on the shared animator, so later starts from
        // startFaceAnimation also use 500 ms and this repeat count.
        centerPulseAnimator.setDuration(500);
        centerPulseAnimator.setRepeatCount(repeat);
        centerPulseAnimator.start();
    }

    /**
     * Stop mouth pulse animation.
     */
    public void stopMouthAnimation() {
        centerPulseAnimator.cancel();
    }

    /**
     * Shrinks the face and moves it aside.
     */
    public void expandFace() {
        ObjectAnimator xAnimation;
        ObjectAnimator yAnimation;
        // In landscape the face moves left by faceOffset, its centre x minus half the panel width.
        // With left 600, width 400 and a panel 400 wide that is 600 px. It also moves up by half
        // the panel height minus the panel width.
        if (mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            /* 横屏：左移，上移 */
            faceOffset = faceContainer.getWidth() / 2 + faceContainer.getLeft() - panelLayout.getWidth() / 2;
            xAnimation = ObjectAnimator.ofFloat(faceContainer, "translationX", 0f, -faceOffset);
            yAnimation = ObjectAnimator.ofFloat(faceContainer, "translationY", 0f, panelLayout.getHeight() / 2 - panelLayout.getWidth());
        } else {
            /* 竖屏：右移，下移 */
            faceOffset = faceContainer.getTop() + faceContainer.getHeight() / 2 - panelLayout.getHeight() / 2;
            // In portrait it moves right by half its own height and down by its centre y minus
            // half the panel height.
            xAnimation = ObjectAnimator.ofFloat(faceContainer, "translationX", 0f, faceContainer.getHeight() / 2);
            yAnimation = ObjectAnimator.ofFloat(faceContainer, "translationY", 0f, faceOffset);
        }
        // Scales to 40% around the view's pivot, which is its centre unless a pivot is set.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(faceContainer, "scaleX", 1f, 0.4f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(faceContainer, "scaleY", 1f, 0.4f);

        scaleXAnimator.setDuration(500);
        scaleYAnimator.setDuration(500);

        scaleXAnimator.start();
        scaleYAnimator.start();
        // The flag is set when the move starts, not when it ends. Callers that check it do not
        // start a second move during the first.
        expanded = true;

        xAnimation.setDuration(500);
        xAnimation.start();
        yAnimation.setDuration(500);
        yAnimation.start();
    }

    /**
     * Collapse the face back to its original size and position.
     */
    public void collapseFace() {
        ObjectAnimator scaleXAnimator2 = ObjectAnimator.ofFloat(faceContainer, "scaleX", 0.4f, 1f);
        ObjectAnimator scaleYAnimator2 = ObjectAnimator.ofFloat(faceContainer, "scaleY", 0.4f, 1f);
        scaleXAnimator2.setDuration(500);
        scaleYAnimator2.setDuration(500);
        scaleXAnimator2.start();
        scaleYAnimator2.start();
        expanded = false;

        // Translation runs from wherever the face is back to 0, so one method undoes both
        // orientations. The scale always starts from 0.4.
        ObjectAnimator xAnimation2 = ObjectAnimator.ofFloat(faceContainer, "translationX", faceContainer.getTranslationX(), 0f);
        xAnimation2.setDuration(500);
        xAnimation2.start();
        ObjectAnimator yAnimation2 = ObjectAnimator.ofFloat(faceContainer, "translationY", faceContainer.getTranslationY(), 0f);
        yAnimation2.setDuration(500);
        yAnimation2.start();
    }

    /**
     * Plays a random song from the local music list.
     */
    public void playRandomMusic() {
        // Reads the service's current list, not the musicList snapshot, and needs a bound service.
        List<Music> musicList = musicService.getMusicList();
        Log.e("VoiceSynthesizer", "music size is" + musicList.size());
        if (musicList.size() > 0) {
            // Math.random() is below 1, so the index stays within 0 to size-1. With five songs, a
            // draw of 0.93 gives index 4.
            int randomIndex = (int) (Math.random() * musicList.size());
            musicService.playMusicById(musicList.get(randomIndex).getId());
            mainActivity.setPlaying(true);
            backButton.performClick();
        } else {
            // An empty local library falls back to ten songs fetched online.
            loadPopularMusic();
        }
    }

    public void pauseMusic() {
        // Pauses the local player and also the player manager held by the service, when there is
        // one.
        musicService.pause();
        XmPlayerManager xmPlayerManager = musicService.getPlayerManager();
        if (xmPlayerManager != null)
            xmPlayerManager.pause();
        mainActivity.setPlaying(false);
    }

    public void playMusic() {
        // Next track, then the playing flag, then the page closes. next_music reaches this path.
        musicService.playNext(true);
        mainActivity.setPlaying(true);
        backButton.performClick();
    }

    public void initPlayer() {
        XmPlayerManager.getInstance(mainActivity);

        // Plays the previous track and closes the page. prev_music reaches this path.
        musicService.playPrevious();
        mainActivity.setPlaying(true);
        backButton.performClick();
    }

    /**
     * Returns the live list, not a copy. Callers clear and refill it in place.
     */
    public ArrayList<Object> getPendingItems() {
        return pendingItems;
    }

    private void startFaceAnimation() {
        // Run scale spring animations.
        loadingCircle.setScaleX(0.2f);
        // The loading circle starts at 20% and the square at 0 before their animations grow them.
        loadingCircle.setScaleY(0.2f);
        animationSquare.setScaleX(0);
        animationSquare.setScaleY(0);
        animationSquare.setVisibility(View.VISIBLE);
        loadingCircle.setVisibility(View.VISIBLE);

        // The square's spring goes from 2 to 0. ScaleSpringListener maps that to a scale from 0 up
        // to 1.
        spring.addListener(scaleListener);
        spring.setCurrentValue(2);
        spring.setEndValue(0);

        // One shake lasts a second out and a second back.
        faceShake.setDuration(1000);
        faceShake.setRepeatCount(1);
        faceShake.setRepeatMode(Animation.REVERSE);

        // Running animators are cancelled first, so each restart begins from the first frame.
        centerPulseAnimator.cancel();
        pulseAnimator.cancel();
        leftEyeAnimator.cancel();
        animatorSet.cancel();

        // Animate face.
        animatedView.clearAnimation();
        animatedView.startAnimation(faceShake);
        pulseAnimator.start();
        leftEyeAnimator.start();
        centerPulseAnimator.start();
        // Animate outer loading circle
        fadeAnimator.start();
        // A new set is stored each time, so cancelAnimations and showIdleState stop the one that
        // is actually running.
        animatorSet = new AnimatorSet();
        animatorSet.setDuration(1500);
        animatorSet.playTogether(loadingScaleX, loadingScaleY);
        animatorSet.start(); // XY scale
        showVoiceView();
    }

    public void showVoiceView() {
        voiceViewLayout.setVisibility(View.VISIBLE);
    }

    public void hideVoiceView() {
        voiceViewLayout.setVisibility(View.GONE);
    }

    // Sends the recognized text for semantic parsing and dispatches the returned action.
    private boolean sendRecognition(String question) {
        // Blank text returns false, and onResult then restarts listening. Any other text returns
        // true at once, and the reply is handled later on a network thread.
        if (question.trim().isEmpty()) {
            return false;
        }


        // Earlier results and cards are cleared before the request. Only the answer to the latest
        // question is shown.
        clearResults();
        clearViews();

        // Device description made of brand, manufacturer, product, model and hardware joined by
        // "|".
        String DEV_INFO = Build.BRAND + "|" + Build.MANUFACTURER + "|" + Build.PRODUCT + "|" + Build.MODEL + "|" + Build.HARDWARE;
        String content = question.toLowerCase();
        Log.d(TAG, "url中的content为：" + content);

        // The form carries the user id, the lower-cased text, the device description and the app
        // key, posted to the configured NLU URL.
        OkHttpUtils
                .post()
                .url(AppConfig.getNluUrl())
                .addParams("fromid", DialogUtils.getUserId(mainActivity))
                .addParams("message", content)
                .addParams("platform", DEV_INFO)
                .addParams("app_key", AppConfig.getAppId())
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int i) throws Exception {

                        // Handled on the HTTP library's worker thread. The ring turn and vibration
                        // are posted to the UI thread as soon as any response arrives.
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "音译系统的url" + response.request().url());
                                startRingRotation();
                                if (vibrator != null) {
                                    vibrator.vibrate(150);
                                }

                            }
                        });

                        // Only HTTP 200 is parsed. Any other status ends without a reply and
                        // without restarting listening.
                        if (HttpURLConnection.HTTP_OK == response.code()) {
                            String result = response.body().string();

                            // A null parse result takes the same retry and hints path as an
                            // unknown action, at the end of this chain.
                            ChatMessage2 reply2 = RecongnizerUtils.parseReply(result);
                            if (reply2 != null) {
                                // Actions are matched in order, ignoring case. The contains tests
                                // for common, button, form and order catch any action holding that
                                // word, so the place of a new name in this chain decides which
                                // branch gets it.
                                if (reply2.getAction().equalsIgnoreCase("navigations")) {

                                    // A new place search starts again at page 1 and keeps its text
                                    // for paging.
                                    pageIndex = 1;
                                    lastQuery = reply2.getContent();
                                    refreshPage(reply2.getContent(), pageIndex, false);
                                } else if (reply2.getAction().equalsIgnoreCase("call")) {

                                    // The spoken keyword is compared with each contact's name
                                    // converted to letters.
                                    callContactByLetter(reply2);
                                } else if (reply2.getAction().equalsIgnoreCase("music")) {
                                    // Music searches reset paging too, and keep the content as
                                    // lastQuery.
                                    pageIndex = 1;
                                    lastQuery = reply2.getContent();
                                    searchAndPlayMusic(reply2.getContent(), reply2.getExtra());
                                } else if (reply2.getAction().equalsIgnoreCase("music_list")) {
                                    // Plays the cached stream list, or online recommendations when
                                    // nothing is cached.
                                    playStreamMusic();
                                } else if (reply2.getAction().equalsIgnoreCase("weather")) {
                                    // weatherCity is cleared before a spoken weather query. The
                                    // button_weather branch further down calls queryWeather
                                    // without clearing it.
                                    Resources resources = ApplicationContext.getAppContext().getResources();
                                    weatherCity = "";
                                    queryWeather(resources, reply2.getContent());
                                } else if (reply2.getAction().equalsIgnoreCase("stop_music")) {
                                    // voiceFragment.mainActivity is the same static field as
                                    // mainActivity.
                                    voiceFragment.mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            voiceFragment.pauseMusic();
                                            sendRobotReply(voiceFragment.getString(R.string.voice_play_stop), true);
                                        }
                                    });
                                } else if (reply2.getAction().equalsIgnoreCase("play")) {

                                    // With local songs, a random one plays. With a bound but empty
                                    // library, searchAndPlayMusic with an empty keyword reaches
                                    // playRandomMusic, whose empty-list branch loads popular songs
                                    // online.
                                    if (musicService != null && musicService.getMusicList().size() > 0) {

                                        voiceFragment.mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                voiceFragment.playRandomMusic();
                                            }
                                        });
                                    } else {
                                        searchAndPlayMusic("", "");
                                    }
                                } else if (reply2.getAction().equalsIgnoreCase("next_music")) {

                                    // next_music and prev_music reply before playing, which closes the page.
                                    voiceFragment.mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendRobotReply(mainActivity.getString(R.string.voice_play_next), true);
                                            voiceFragment.playMusic();
                                        }
                                    });
                                } else if (reply2.getAction().equalsIgnoreCase("prev_music")) {
                                    voiceFragment.mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendRobotReply(mainActivity.getString(R.string.voice_play_prev), true);
                                            voiceFragment.initPlayer();
                                        }
                                    });
                                } else if (reply2.getAction().equalsIgnoreCase("parked")) {
                                    // Reports parking with the fixed period and duration set in
                                    // sendParkInfo.
                                    Resources resources = ApplicationContext.getAppContext().getResources();
                                    sendParkInfo(resources);
                                } else if (reply2.getAction().contains("common")) {
                                    // common_number picks an item from pendingItems by index.
                                    // Every other common action just says its content.
                                    if (reply2.getAction().equalsIgnoreCase("common_number")) {
                                        handleMusicAction(reply2);
                                    } else {
                                        sendRobotReply(reply2.getContent(), true);
                                    }
                                } else if (reply2.getAction().equalsIgnoreCase("open_function")) {
                                    // Opening a screen changes fragments, so it is posted to the
                                    // UI thread.
                                    mainActivity.runOnUiThread(() -> handleFunctionCommand(reply2.getContent()));
                                } else if (reply2.getAction().equalsIgnoreCase("close_function")) {
                                    // Closing is handled by text: music, navigation or the
                                    // navigation voice.
                                    handleVoiceCommand(reply2.getContent());
                                } else if (reply2.getAction().equalsIgnoreCase("nearby")) {

                                    // The field becomes 1 for the page label, while searchPoiPage
                                    // receives page 0 from the second argument.
                                    pageIndex = 1;
                                    lastQuery = reply2.getContent();
                                    nearbyMode = true;
                                    refreshPage(reply2.getContent(), 0, true);
                                } else if (reply2.getAction().equalsIgnoreCase("nearbyfood")) {

                                    pageIndex = 1;
                                    lastQuery = reply2.getContent();
                                    // Empty content falls back to the localized word for food. The
                                    // oil and hotel branches below do the same with their own
                                    // words.
                                    if (TextUtils.isEmpty(reply2.getContent())) {
                                        lastQuery = mainActivity.getString(R.string.food);
                                    }
                                    nearbyMode = true;
                                    refreshPage(lastQuery, 0, true);
                                } else if (reply2.getAction().equalsIgnoreCase("nearbyoil")) {
                                    pageIndex = 1;
                                    lastQuery = reply2.getContent();
                                    if (TextUtils.isEmpty(reply2.getContent())) {
                                        lastQuery = mainActivity.getString(R.string.oil);
                                    }
                                    nearbyMode = true;
                                    refreshPage(lastQuery, 0, true);
                                } else if (reply2.getAction().equalsIgnoreCase("nearbyhotel")) {

                                    pageIndex = 1;
                                    lastQuery = reply2.getContent();
                                    if (TextUtils.isEmpty(reply2.getContent())) {
                                        lastQuery = mainActivity.getString(R.string.hotel);
                                    }
                                    nearbyMode = true;
                                    refreshPage(lastQuery, 0, true);
                                } else if (reply2.getAction().equalsIgnoreCase("find_category")) {
                                    // a category lookup needs no action here
                                } else if (reply2.getAction().equalsIgnoreCase("setting_location")) {
                                    handleSetPlace(reply2);
                                } else if (reply2.getAction().equalsIgnoreCase("location_to_home")) {
                                    // Home is stored as "lat,lng". For example "39.9,116.4" splits
                                    // into latitude 39.9 and longitude 116.4.
                                    String home = SharedPreferenceUtil.getString(getContext(), "location_home_lnglat", "");
                                    if (home.isEmpty()) {
                                        sendRobotReply(voiceFragment.getString(R.string.set_home), true);
                                    } else {
                                        String[] mHome = home.split(",");
                                        // The route starts at the activity's current location, and
                                        // the labels here and home are passed for display.
                                        NaviLatLng here = new NaviLatLng(voiceFragment.mainActivity.getCurrentLocation().latitude, voiceFragment.mainActivity.getCurrentLocation().longitude);
                                        NaviLatLng destination = new NaviLatLng(Double.parseDouble(mHome[0]), Double.parseDouble(mHome[1]));
                                        startNavigation(here, destination, voiceFragment.getString(R.string.here), voiceFragment.getString(R.string.home));
                                    }

                                } else if (reply2.getAction().equalsIgnoreCase("location_to_office")) {
                                    String company = SharedPreferenceUtil.getString(voiceFragment.getContext(), "location_company_lnglat", "");
                                    if (company.isEmpty()) {
                                        sendRobotReply(voiceFragment.getString(R.string.set_office), true);
                                    } else {
                                        String[] mCompany = company.split(",");
                                        NaviLatLng here = new NaviLatLng(voiceFragment.mainActivity.getCurrentLocation().latitude, voiceFragment.mainActivity.getCurrentLocation().longitude);
                                        NaviLatLng destination = new NaviLatLng(Double.parseDouble(mCompany[0]), Double.parseDouble(mCompany[1]));
                                        startNavigation(here, destination, voiceFragment.getString(R.string.here), voiceFragment.getString(R.string.office));

                                    }
                                } else if (reply2.getAction().contains("button")) {

                                    // button_ replies answer a list or question shown earlier. The
                                    // prefix is stripped, and the rest picks the handler. For
                                    // paging replies the content holds next or prev, otherwise a
                                    // pick such as yes or an index.
                                    String type = reply2.getAction().replace("button_", "");
                                    if (type.equalsIgnoreCase("setting_location")) {
                                        // The previous reply's JSON names the target in dest. The
                                        // current content is a 1-based index into pendingItems, so
                                        // "2" saves the second place shown.
                                        ChatMessage2 reply3 = reply2.getPrevious();
                                        try {

                                            String json = reply3.getContent();
                                            JSONTokener jsonTokener = new JSONTokener(json);
                                            JSONObject jsonObject = new JSONObject(jsonTokener);
                                            String dest = jsonObject.getString("dest");
                                            if (dest.equalsIgnoreCase(voiceFragment.getString(R.string.home))) {
                                                // The pending item must be a place. Any other type
                                                // makes the cast fail and ends in the catch below.
                                                PoiItem poiItem = (PoiItem) voiceFragment.getPendingItems().get(Integer.parseInt(reply2.getContent()) - 1);
                                                setPlaceLocation("home", poiItem);
                                                sendRobotReply(String.format(voiceFragment.getString(R.string.voice_setplace_succes), poiItem.getTitle(), voiceFragment.getString(R.string.home), getString(R.string.back_home)), true);

                                            } else if (dest.equalsIgnoreCase(voiceFragment.getString(R.string.office))) {
                                                PoiItem poiItem = (PoiItem) voiceFragment.getPendingItems().get(Integer.parseInt(reply2.getContent()) - 1);
                                                setPlaceLocation("office", poiItem);
                                                sendRobotReply(String.format(voiceFragment.getString(R.string.voice_setplace_succes), poiItem.getTitle(), voiceFragment.getString(R.string.office), getString(R.string.go_office)), true);
                                            }
                                        } catch (Exception ex) {
                                            // Failures give the error reply without speaking: a
                                            // missing previous reply, bad JSON, no dest, a
                                            // non-number or an index out of range.
                                            sendRobotReply(voiceFragment.getString(R.string.common_error_skill), false);

                                        }
                                    } else if (type.equalsIgnoreCase("set_to_home")) {
                                        // next and prev page the last place search. prev never
                                        // goes below page 1.
                                        if (reply2.getContent().equalsIgnoreCase("next")) {
                                            pageIndex++;
                                            refreshPage(lastQuery, pageIndex, nearbyMode);
                                        } else if (reply2.getContent().equalsIgnoreCase("prev")) {
                                            reply2.getPrevious();
                                            if (pageIndex > 1) {
                                                pageIndex--;
                                            } else {
                                                pageIndex = 1;
                                            }
                                            refreshPage(lastQuery, pageIndex, nearbyMode);
                                        } else if (reply2.getContent().equalsIgnoreCase("yes")) {
                                            // yes starts a route home from the current location,
                                            // or asks the user to set a home first.
                                            String home = SharedPreferenceUtil.getString(getContext(), "location_home_lnglat", "");
                                            if (home.isEmpty()) {
                                                sendRobotReply(voiceFragment.getString(R.string.set_home), true);
                                            } else {
                                                String[] mHome = home.split(",");
                                                NaviLatLng here = new NaviLatLng(voiceFragment.mainActivity.getCurrentLocation().latitude, voiceFragment.mainActivity.getCurrentLocation().longitude);
                                                NaviLatLng destination = new NaviLatLng(Double.parseDouble(mHome[0]), Double.parseDouble(mHome[1]));
                                                startNavigation(here, destination, voiceFragment.getString(R.string.here), voiceFragment.getString(R.string.home));

                                            }
                                        } else {
                                            // Any other content is read as an index and a place
                                            // name for saving home or office.
                                            setHomeOrOffice(reply2);
                                        }
                                    } else if (type.equalsIgnoreCase("set_to_office")) {
                                        if (reply2.getContent().equalsIgnoreCase("next")) {
                                            pageIndex++;
                                            refreshPage(lastQuery, pageIndex, nearbyMode);
                                        } else if (reply2.getContent().equalsIgnoreCase("prev")) {
                                            reply2.getPrevious();
                                            if (pageIndex > 1) {
                                                pageIndex--;
                                            } else {
                                                pageIndex = 1;
                                            }
                                            refreshPage(lastQuery, pageIndex, nearbyMode);
                                        } else if (reply2.getContent().equalsIgnoreCase("yes")) {
                                            String company = SharedPreferenceUtil.getString(getContext(), "location_company_lnglat", "");
                                            if (company.isEmpty()) {
                                                sendRobotReply(voiceFragment.getString(R.string.set_office), true);
                                            } else {
                                                String[] mCompany = company.split(",");
                                                NaviLatLng here = new NaviLatLng(voiceFragment.mainActivity.getCurrentLocation().latitude, voiceFragment.mainActivity.getCurrentLocation().longitude);
                                                NaviLatLng destination = new NaviLatLng(Double.parseDouble(mCompany[0]), Double.parseDouble(mCompany[1]));
                                                startNavigation(here, destination, voiceFragment.getString(R.string.here), voiceFragment.getString(R.string.office));

                                            }
                                        } else {
                                            setHomeOrOffice(reply2);
                                        }
                                    } else if (type.equalsIgnoreCase("weather")) {
                                        Resources resources = ApplicationContext.getAppContext().getResources();
                                        // Unlike the weather branch above, weatherCity is not
                                        // cleared here, so a city kept from earlier is used.
                                        queryWeather(resources, reply2.getContent());
                                    } else if (type.equalsIgnoreCase("navigations")) {
                                        // Paging works as in set_to_home. Any other content
                                        // navigates to the indexed place.
                                        if (reply2.getContent().equalsIgnoreCase("next")) {
                                            pageIndex++;
                                            refreshPage(lastQuery, pageIndex, nearbyMode);
                                        } else if (reply2.getContent().equalsIgnoreCase("prev")) {
                                            reply2.getPrevious();
                                            if (pageIndex > 1) {
                                                pageIndex--;
                                            } else {
                                                pageIndex = 1;
                                            }
                                            refreshPage(lastQuery, pageIndex, nearbyMode);
                                        } else {
                                            navigateToPoi(reply2);
                                        }
                                    } else if (type.equalsIgnoreCase("music")) {
                                        // Music paging repeats the local search with lastQuery as
                                        // both keyword and filter.
                                        if (reply2.getContent().equalsIgnoreCase("next")) {
                                            pageIndex++;
                                            searchAndPlayMusic(lastQuery, lastQuery);
                                        } else if (reply2.getContent().equalsIgnoreCase("prev")) {
                                            reply2.getPrevious();
                                            if (pageIndex > 1) {
                                                pageIndex--;
                                            } else {
                                                pageIndex = 1;
                                            }
                                            searchAndPlayMusic(lastQuery, lastQuery);
                                        } else {
                                            // Any other content plays the indexed album or song.
                                            playSearchResult(reply2);
                                        }
                                    } else if (type.equalsIgnoreCase("location_to_home")) {
                                        handleSetPlace(reply2);

                                    } else if (type.equalsIgnoreCase("location_to_office")) {
                                        handleSetPlace(reply2);
                                    } else if (type.equalsIgnoreCase("call")) {
                                        // Calls the contact at the 1-based index held in the
                                        // reply's value.
                                        callContactByIndex(reply2);
                                    } else if (type.equalsIgnoreCase("read_news")) {
                                        // In English a fixed text is read. Otherwise next and prev
                                        // move through the service's play queue, which holds the
                                        // news items queued by showMusicResults.
                                        if (reply2.getContent().equalsIgnoreCase("next")) {

                                            mainActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (LanguageUtils.getLanguage(mainActivity).equalsIgnoreCase("en")) {
                                                        sendRobotReply("President Donald Trump accuses China of unfair trade practices and is threatening to put new tariffs on as much as $450 billion of exports from China. The world's second biggest economy has vowed to retaliate.by Ada Brook @CNNMoney June 28, 2018", true);
                                                    } else {
                                                        musicService.playNext(true);
                                                    }
                                                }
                                            });
                                        } else if (reply2.getContent().equalsIgnoreCase("prev")) {
                                            mainActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    if (LanguageUtils.getLanguage(mainActivity).equalsIgnoreCase("en")) {
                                                        sendRobotReply("Brussels (CNN)European Union leaders have averted the collapse of a key summit with a deal struck on migration in the early hours of Friday morning, which will see the burden of resettling refugees shared more widely among member states.", true);
                                                    } else {
                                                        musicService.playPrevious();
                                                    }
                                                }
                                            });
                                        } else if (reply2.getContent().equalsIgnoreCase("change")) {
                                            // change loads a fresh set of recommended news.
                                            loadRecNews();
                                        }
                                    }
                                } else if (reply2.getAction().contains("form")) {

                                    // form replies are shown through the handler with their detail
                                    // attached.
                                    sendMusicMessage(reply2);
                                } else if (reply2.getAction().contains("order")) {
                                    // order_ replies start a new place search from page 0 using
                                    // the content. The same happens for navigations, set_to_office
                                    // and set_to_home.
                                    String type = reply2.getAction().replace("order_", "");
                                    if (type.equalsIgnoreCase("navigations")) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                pageIndex = 1;
                                                lastQuery = reply2.getContent();
                                                nearbyMode = true;
                                                // newCommand is false here, although nearbyMode is
                                                // set to true for later paging.
                                                refreshPage(reply2.getContent(), 0, false);
                                            }
                                        });

                                    } else if (type.equalsIgnoreCase("music")) {

                                        // order_music searches using both the content and the
                                        // extra field, as the music branch does.
                                        searchAndPlayMusic(reply2.getContent(), reply2.getExtra());
                                    } else if (type.equalsIgnoreCase("set_to_office")) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                pageIndex = 1;
                                                lastQuery = reply2.getContent();
                                                nearbyMode = true;
                                                refreshPage(reply2.getContent(), 0, false);
                                            }
                                        });
                                    } else if (type.equalsIgnoreCase("set_to_home")) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                pageIndex = 1;
                                                lastQuery = reply2.getContent();
                                                nearbyMode = true;
                                                refreshPage(reply2.getContent(), 0, false);
                                            }
                                        });
                                    }
                                } else if (reply2.getAction().equalsIgnoreCase("remove_setting_location")) {
                                    // Content names home or office in the local language, which is
                                    // how clearPlaceLocation matches it.
                                    clearPlaceLocation(reply2.getContent());
                                    sendRobotReply(voiceFragment.getString(R.string.voice_ok_done), true);
                                } else if (reply2.getAction().equalsIgnoreCase("road_condition")) {

                                    // The current road is used when the content is empty, holds
                                    // the $location$ placeholder, or contains either of the two
                                    // fixed position words. Anything else is taken as a road name.
                                    if (reply2.getContent().contains("$location$") || reply2.getContent().contains("前方") || reply2.getContent().contains("当前") || TextUtils.isEmpty(reply2.getContent())) {
                                        reportCurrentRoadTraffic();

                                    } else {
                                        // A named road is searched with an empty area code.
                                        reportTraffic(reply2.getContent(), "");
                                    }
                                } else if (reply2.getAction().equalsIgnoreCase("navigationto")) {
                                    // Content is JSON with from and to. handleRouteRequest decides
                                    // between a saved place and a search.
                                    handleRouteRequest(reply2);
                                } else if (reply2.getAction().equalsIgnoreCase("schedule_day_remind")) {//日程提醒
                                    // Content is today, tomorrow or the day after, in the local
                                    // language.
                                    querySchedule(reply2);

                                } else if (reply2.getAction().equalsIgnoreCase("schedule_day_cancle")) {
                                    // Deletes the events of today or tomorrow, matched the same
                                    // way as in querySchedule.
                                    deleteSchedule(reply2);
                                } else if (reply2.getAction().equalsIgnoreCase("schedule_day_write")) {
                                    onReplyStarted(reply2);
                                } else if (reply2.getAction().equalsIgnoreCase("schedule_day_change")) {
                                    onReplyFinished(reply2);
                                } else if (reply2.getAction().equalsIgnoreCase("back_function")) {
                                    // Back is clicked on the UI thread, and an empty, silent reply
                                    // is also queued. That reply leaves the previous text on
                                    // screen.
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            backButton.performClick();
                                        }
                                    });
                                    sendRobotReply("", false);

                                } else if (reply2.getAction().equalsIgnoreCase("volume_add_function")) {

                                    // Volume changes run on the UI thread only while the service
                                    // is bound. The empty reply is sent either way.
                                    if (musicService != null) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                musicService.volumeUp();
                                            }
                                        });

                                    }
                                    sendRobotReply("", false);
                                } else if (reply2.getAction().equalsIgnoreCase("volume_less_function")) {
                                    if (musicService != null) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                musicService.volumeDown();
                                            }
                                        });

                                    }
                                    sendRobotReply("", false);
                                } else if (reply2.getAction().equalsIgnoreCase("volume_no_function")) {
                                    if (musicService != null) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                musicService.setMuted(0);
                                            }
                                        });

                                    }
                                    sendRobotReply("", false);
                                } else if (reply2.getAction().equalsIgnoreCase("volume_max_function")) {
                                    if (musicService != null) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                musicService.setMuted(1);
                                            }
                                        });

                                    }
                                    sendRobotReply("", false);
                                } else if (reply2.getAction().equalsIgnoreCase("map_zoom_out")) {
                                    // Zooming out is skipped during navigation. Zooming in below
                                    // has no such check.
                                    if (mainActivity.getMapFragment() != null && !mainActivity.isNavigating()) {
                                        mainActivity.getMapFragment().zoomOut();
                                    }
                                    sendRobotReply("", false);
                                } else if (reply2.getAction().equalsIgnoreCase("map_zoom_in")) {
                                    if (mainActivity.getMapFragment() != null) {
                                        mainActivity.getMapFragment().zoomIn();
                                    }
                                    sendRobotReply("", false);
                                } else if (reply2.getAction().equalsIgnoreCase("map_night_mode")) {
                                    // Night mode sets theme 0 and stores "2" under
                                    // sp_setting_map_auto. Day mode below sets theme 1 and "1".
                                    // Both close the page.
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mainActivity.setMapTheme(0);
                                            SharedPreferenceUtil.putString(mainActivity, "sp_setting_map_auto", "2");
                                            backButton.performClick();
                                        }
                                    });

                                } else if (reply2.getAction().equalsIgnoreCase("map_day_mode")) {
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mainActivity.setMapTheme(1);
                                            SharedPreferenceUtil.putString(mainActivity, "sp_setting_map_auto", "1");
                                            backButton.performClick();
                                        }
                                    });
                                } else if (reply2.getAction().equalsIgnoreCase("map_car_mode")) {
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // View changes are sent as a NAVI_VIEW broadcast only
                                            // while navigating: value 2 for car, 3 for overview
                                            // and 1 for north-up. The page closes in every case.
                                            if (mainActivity.isNavigating()) {
                                                Intent intent = new Intent();
                                                intent.setAction("NAVI_VIEW");
                                                intent.putExtra("value", "2");
                                                mainActivity.sendBroadcast(intent);
                                            }
                                            backButton.performClick();
                                        }
                                    });

                                } else if (reply2.getAction().equalsIgnoreCase("map_overview_mode")) {
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mainActivity.isNavigating()) {
                                                Intent intent = new Intent();
                                                intent.setAction("NAVI_VIEW");
                                                intent.putExtra("value", "3");
                                                mainActivity.sendBroadcast(intent);
                                            }
                                            backButton.performClick();
                                        }
                                    });
                                } else if (reply2.getAction().equalsIgnoreCase("map_north_mode")) {
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mainActivity.isNavigating()) {
                                                Intent intent = new Intent();
                                                intent.setAction("NAVI_VIEW");
                                                intent.putExtra("value", "1");
                                                mainActivity.sendBroadcast(intent);
                                            }
                                            backButton.performClick();
                                        }
                                    });
                                } else if (reply2.getAction().equalsIgnoreCase("map_my_location")) {
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Clicks the activity's locate button. The position is
                                            // then turned into an address, which is read out when
                                            // the search reports code 1000 and returns an address.
                                            mainActivity.findViewById(R.id.map_locate).performClick();
                                        }
                                    });

                                    // The empty reply is queued before the address search, so the
                                    // address arrives as a second message.
                                    sendRobotReply("", false);

                                    if (mainActivity.getMapFragment() != null) {
                                        mainActivity.getMapFragment().searchCurrentTraffice(new GeocodeSearch.OnGeocodeSearchListener() {
                                            @Override
                                            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

                                                if (i == 1000) {
                                                    if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                                                            && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {

                                                        sendRobotReply(String.format(mainActivity.getString(R.string.voice_my_location_info,
                                                                regeocodeResult.getRegeocodeAddress().getFormatAddress())), true);
                                                    } else {
                                                        sendRobotReply(mainActivity.getString(R.string.no_location_info), true);
                                                    }
                                                } else {
                                                    sendRobotReply(mainActivity.getString(R.string.no_location_info), true);
                                                }
                                            }

                                            @Override
                                            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                                            }
                                        });

                                    }
                                } else if (reply2.getAction().equalsIgnoreCase("map_navi_recal_road")) {


                                } else if (reply2.getAction().equalsIgnoreCase("map_navi_no_high")) {
                                    // The avoid-highway preferences are saved even when not
                                    // navigating. The reroute broadcast NAVI_STRAGEMENT with value
                                    // 0 is sent only while navigating. Otherwise the retry prompt
                                    // is spoken.
                                    SharedPreferenceUtil.putString(mainActivity, "sp_setting_no_high_way", "1");
                                    SharedPreferenceUtil.putString(mainActivity, "sp_setting_high_way", "0");
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mainActivity.isNavigating()) {
                                                Intent intent = new Intent();
                                                intent.setAction("NAVI_STRAGEMENT");
                                                intent.putExtra("value", "0");
                                                SpeechUtil.speak(mainActivity.getString(R.string.voice_navi_recal));
                                                mainActivity.sendBroadcast(intent);
                                            } else {
                                                sendRobotReply(mainActivity.getString(R.string.common_no_retry), true);
                                            }
                                        }
                                    });
                                } else if (reply2.getAction().equalsIgnoreCase("map_navi_high_way")) {
                                    // Prefer-highway clears the two opposing settings and sets
                                    // sp_setting_high_way. Unlike the other route branches, it
                                    // does not speak the recalculation notice.
                                    SharedPreferenceUtil.putString(mainActivity, "sp_setting_free_way", "0");
                                    SharedPreferenceUtil.putString(mainActivity, "sp_setting_no_high_way", "0");
                                    SharedPreferenceUtil.putString(mainActivity, "sp_setting_high_way", "1");
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mainActivity.isNavigating()) {
                                                Intent intent = new Intent();
                                                intent.setAction("NAVI_STRAGEMENT");
                                                intent.putExtra("value", "0");
                                                mainActivity.sendBroadcast(intent);
                                                // No reply goes through the handler on this path, so
                                                // the idle timer is started here to close the page
                                                // later.
                                                startTickTimer();
                                            } else {
                                                sendRobotReply(mainActivity.getString(R.string.common_no_retry), true);
                                            }
                                        }
                                    });
                                } else if (reply2.getAction().equalsIgnoreCase("map_navi_no_congestion")) {
                                    // Avoid-congestion sets only its own flag and leaves the
                                    // highway settings as they are.
                                    SharedPreferenceUtil.putString(mainActivity, "sp_setting_avoid_congest", "1");
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mainActivity.isNavigating()) {
                                                Intent intent = new Intent();
                                                intent.setAction("NAVI_STRAGEMENT");
                                                intent.putExtra("value", "0");
                                                SpeechUtil.speak(mainActivity.getString(R.string.voice_navi_recal));
                                                mainActivity.sendBroadcast(intent);
                                                startTickTimer();
                                            } else {
                                                sendRobotReply(mainActivity.getString(R.string.common_no_retry), true);
                                            }
                                        }
                                    });
                                } else if (reply2.getAction().equalsIgnoreCase("map_navi_free_way")) {
                                    SharedPreferenceUtil.putString(mainActivity, "sp_setting_high_way", "0");
                                    SharedPreferenceUtil.putString(mainActivity, "sp_setting_free_way", "1");
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mainActivity.isNavigating()) {
                                                Intent intent = new Intent();
                                                intent.setAction("NAVI_STRAGEMENT");
                                                intent.putExtra("value", "0");
                                                SpeechUtil.speak(mainActivity.getString(R.string.voice_navi_recal));
                                                mainActivity.sendBroadcast(intent);
                                                startTickTimer();
                                            } else {
                                                sendRobotReply(mainActivity.getString(R.string.common_no_retry), true);
                                            }
                                        }
                                    });
                                } else if (reply2.getAction().equalsIgnoreCase("map_navi_off_voice")) {
                                    // Navigation voice is the sp_setting_road_lu setting that the
                                    // navigation reads: "2" mute, "1" on.
                                    SharedPreferenceUtil.putString(getContext(), "sp_setting_road_lu", "2");
                                    sendRobotReply(mainActivity.getString(R.string.voice_ok_done), true);

                                } else if (reply2.getAction().equalsIgnoreCase("map_navi_on_voice")) {
                                    SharedPreferenceUtil.putString(getContext(), "sp_setting_road_lu", "1");
                                    sendRobotReply(mainActivity.getString(R.string.voice_ok_done), true);

                                } else if (reply2.getAction().equalsIgnoreCase("search_news")) {
                                    // An empty keyword loads recommended news. Otherwise a keyword
                                    // search is made.
                                    if (TextUtils.isEmpty(reply2.getContent())) {
                                        loadRecNews();
                                    } else {
                                        fetchRecNews(reply2.getContent());
                                    }
                                } else if (reply2.getAction().equalsIgnoreCase("read_news")) {
                                    // In English a fixed text is read. In other languages
                                    // recommended news loads and plays.
                                    if (LanguageUtils.getLanguage(mainActivity).equalsIgnoreCase("en")) {
                                        sendRobotReply("President Donald Trump continues to cast doubt on US intelligence assessments that Russia meddled in the 2016 presidential contest, just as his aides announced details of his upcoming summit talks with President Vladimir Putin."
                                                + "By Ned Farrow, CNN,Updated 9:45 AM ET, Thu June 28, 2018", true);
                                    } else {
                                        loadRecNews();
                                    }
                                } else {
                                    // Unknown action. The first miss asks the user to try again.
                                    // The next one shows the hints carried in the response body
                                    // and says there is no skill. The two alternate.
                                    if (!retryAsked) {
                                        sendRobotReply(getString(R.string.common_no_retry), true);
                                        retryAsked = true;
                                    } else {
                                        // The whole response body is passed on, and showHints
                                        // looks for its protent array.
                                        showHints(result);
                                        sendRobotReply(getString(R.string.common_no_skill), true);
                                        retryAsked = false;
                                    }

                                    // The eyes flip again whichever reply was chosen.
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            leftEyeAnimator.start();
                                            pulseAnimator.start();
                                        }
                                    });

                                }
                            } else {
                                // Same alternation for a reply that parseReply could not read, but
                                // here the spoken reply is queued before the hints.
                                if (!retryAsked) {
                                    sendRobotReply(getString(R.string.common_no_retry), true);
                                    retryAsked = true;
                                } else {
                                    sendRobotReply(getString(R.string.common_no_skill), true);
                                    showHints(result);
                                    retryAsked = false;
                                }
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        leftEyeAnimator.start();
                                        pulseAnimator.start();
                                    }
                                });

                            }
                            Log.e("Semantic result", result);
                        }
                        // The callback's result is not used. onResponse below receives it and does
                        // nothing.
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Transport failure. A toast shows the error, a fixed message is spoken,
                        // and listening restarts through listenButton.
                        ToastUtil.showShortToast(mainActivity, "Connection failed" + e.getMessage());
                        e.printStackTrace();

                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SpeechUtil.speak(mainActivity.getString(R.string.common_no_gone));
                                startRingRotation();
                                listenButton.performClick();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Object response, int id) {

                    }
                });
        // true means the text was sent. onResult does not restart listening, because the reply or
        // the error path does.
        return true;
    }

    /**
     * The label shows the pageIndex field, while the search receives the parameter of the same
     * name. They differ when a fresh nearby or order search passes 0 while the field is 1.
     */
    private void refreshPage(final String cmd, final int pageIndex, final boolean newCommand) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes an open panel before results are shown, unless this page is the panel.
                // panelClickByCode must be set before performClick so it is already true when the
                // click handler runs.
                if (mainActivity.isPanelOpen() && mainActivity.getSupportFragmentManager().findFragmentById(R.id.pop) != VoiceFaceFragment.this) {
                    mainActivity.panelClickByCode = true;
                    mainActivity.panelToggleButton.performClick();
                }
                // A field value of 0 is raised to 1, so the label never shows page 0.
                if (VoiceFaceFragment.this.pageIndex == 0) {
                    VoiceFaceFragment.this.pageIndex++;
                }
                hintText.setText(String.valueOf(VoiceFaceFragment.this.pageIndex));
                // Without the map, only the page number changes and no search runs.
                if (mainActivity.getMapFragment() != null)
                    mainActivity.getMapFragment().searchPoiPage(cmd.trim(), mainActivity.getCityCode(), pageIndex, newCommand);
            }
        });
    }

    /**
     * Replaces pendingItems on the calling thread, updates the contact adapter on the UI thread
     * and queues a spoken message naming the search text.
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
                // The adapter is made once. Setting the items again after construction keeps both
                // branches identical.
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

        // An UPDATE_CHAT_LIST message carries a ChatMessage to the handler; showResult marks it as having a
        // result list.
        ChatMessage chatMessage = new ChatMessage("robot", "robot", String.format(getString(R.string.voice_find_contact), cmd), Boolean.valueOf(true));
        chatMessage.setShowResult(Boolean.valueOf(true));
        Message message = handler.obtainMessage();
        message.obj = chatMessage;
        message.what = UPDATE_CHAT_LIST;
        // Goes through the handler's speaking path, because UPDATE_CHAT_LIST is 5.
        handler.sendMessage(message);

    }

    /**
     * mode 0 is a search list with paging and a spoken count. Any other mode, used for news, hides
     * paging, speaks a fixed line and then starts playback from the first item.
     */
    public void showMusicResults(final ArrayList<Object> items, final String cmd, final int mode) {
        // pendingItems is filled before the UI update, so a tap that arrives after the list
        // appears finds the same items.
        getPendingItems().clear();
        getPendingItems().addAll(items);
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                expandFace();
                resultList.setDivider(null);
                hintText.setText(String.valueOf(pageIndex));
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


        // The spoken count for a list goes through the handler. News is announced directly through
        // SpeechUtil.
        if (mode == 0) {
            ChatMessage chatMessage = new ChatMessage("robot", "robot", String.format(mainActivity.getString(R.string.voice_find_voice), cmd), Boolean.valueOf(true));
            chatMessage.setShowResult(Boolean.valueOf(true));
            Message message = handler.obtainMessage();
            message.obj = chatMessage;
            message.what = UPDATE_CHAT_LIST;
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
                    // A shallow copy goes to the service, so later changes to pendingItems leave
                    // the play queue as it is.
                    @SuppressWarnings("unchecked") final ArrayList<Object> temp = (ArrayList<Object>) items.clone();
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Playback starts and the source is prepared at item 0, and the first
                            // row is marked as selected.
                            musicService.playSongs(temp, 0);
                            musicService.prepareSource(0);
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
     * Changes views directly, so it must be called on the UI thread. It replaces pendingItems,
     * shows paging and queues the result message with the places attached.
     */
    public void showPoiResults(ArrayList<PoiItem> items, int totalPages, String cmd) {
        expandFace();
        getPendingItems().clear();
        getPendingItems().addAll(items);
        // Places get a line divider. Music and contact lists set it to null.
        resultList.setDivider(mainActivity.getResources().getDrawable(R.drawable.bg_line));
        pageTabLayout.setVisibility(View.VISIBLE);
        if (poiAdapter == null) {
            poiAdapter = new PoiResultAdapter(items, mainActivity);
            resultList.setAdapter(poiAdapter);
            // Distances in the adapter use the location taken when it was first created. Later
            // pages keep that location.
            poiAdapter.setLocation(mainActivity.getCurrentLocation());
        } else {
            poiAdapter.setItems(items);
            poiAdapter.notifyDataSetChanged();
        }
        ChatMessage chatMessage = new ChatMessage("robot", "robot", String.format(getString(R.string.voice_map_search_result), cmd), Boolean.valueOf(true));
        // The page-count tip is added only when there is more than one page.
        if (totalPages > 1)
            chatMessage.setTip(String.format(getString(R.string.voice_pages_map_search_result), String.valueOf(totalPages), cmd));
        //放入消息块
        chatMessage.setPoiItems(items);
        chatMessage.setShowResult(Boolean.valueOf(true));
        Message message = handler.obtainMessage();
        message.obj = chatMessage;
        message.what = UPDATE_CHAT_LIST;
        handler.sendMessage(message);
    }

    //按索引拨打通讯录联系人
    private void callContactByIndex(ChatMessage2 response) {
        // getValue is a 1-based index. An empty list, or an index of 0 or less, gives the
        // no-contact reply.
        if (voiceFragment.getPendingItems().size() > 0 && Integer.parseInt(response.getValue()) > 0) {
            final Contact contact = (Contact) voiceFragment.getPendingItems().get(Integer.parseInt(response.getValue()) - 1);
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The call is placed only after the announcement finishes, in onCompleted.
                    SpeechUtil.speak(String.format(getString(R.string.voice_call_result), contact.getName()), new SynthesizerListener() {
                        @Override
                        public void onCompleted(SpeechError speechError) {
                            Intent intent = new Intent();
                            // ACTION_CALL dials at once without a confirmation screen. The
                            // platform requires the call-phone permission for it.
                            intent.setAction("android.intent.action.CALL");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse("tel:" + contact.getPhoneNum()));
                            mainActivity.startActivity(intent);


                            // The page in R.id.pop is found through the static manager and
                            // removed, and voice mode ends.
                            VoiceFaceFragment voiceFragment = (VoiceFaceFragment) fragmentManager.findFragmentById(R.id.pop);
                            fragmentManager.beginTransaction().remove(voiceFragment).commit();
                            mainActivity.exitVoiceMode();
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
            sendRobotReply(mainActivity.getString(R.string.common_no_contact), true);
        }
    }

    private void callContactByLetter(ChatMessage2 response) {
        // Loads every contact, then keeps those whose converted name equals the keyword, ignoring
        // case.
        List<Contact> contactsList = MusicContactUtils.loadContacts(mainActivity);
        final ArrayList<Object> contacts = new ArrayList<>();
        for (Contact contact : contactsList) {
            // Writes the converted letters back into each loaded contact, joined with no
            // separator.
            contact.setLetter(Pinyin.toPinyin(contact.getName(), ""));
            if (contact.getLetter().equalsIgnoreCase(response.getKeyword()))
                contacts.add(contact);
        }
        // Exactly one match calls at once after the announcement. Several matches are listed for a
        // pick by index. None gives a spoken no-contact message.
        if (contacts.size() == 1) {
            //不用显示列表，直接电话联系人
            final String phoneNum = ((Contact) contacts.get(0)).getPhoneNum();
            // Name and number are copied into finals so that the speech callback can use them
            // later.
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
                            // Uses the fragment's context here, while callContactByIndex starts
                            // the call from mainActivity.
                            VoiceFaceFragment.this.getContext().startActivity(intent);


                            VoiceFaceFragment voiceFragment = (VoiceFaceFragment) fragmentManager.findFragmentById(R.id.pop);
                            fragmentManager.beginTransaction().remove(voiceFragment).commit();
                            mainActivity.exitVoiceMode();
                        }

                        @Override
                        public void onEvent(int i, int i1, int i2, Bundle bundle) {

                        }
                    });

                }
            });
        } else if (contacts.size() > 1) {
            // The list heading uses the reply's value, not its keyword.
            showContactResults(contacts, response.getValue());
        } else {
            SpeechUtil.speak(getString(R.string.common_no_contact));
        }
    }

    /**
     * An empty keyword plays a random song. Otherwise local songs are matched against
     * parsedKeyword. No match announces that and may search online, one match plays after its
     * announcement, and several are listed for a pick.
     */
    private void searchAndPlayMusic(final String keyword, final String parsedKeyword) {
        if (TextUtils.isEmpty(keyword))//随机播放
        {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VoiceFaceFragment.this.playRandomMusic();
                }
            });
        } else {
            // Matching uses parsedKeyword against the songs' converted names. The spoken keyword
            // appears only in messages and in the online search.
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
                        // After the not-found line, the online search by name runs only while the
                        // map fragment exists. Otherwise the page just shows its waiting look.
                        VoiceFaceFragment.this.showIdleState();
                        // The online search by name runs only while the map exists;
                        // otherwise only the idle state is shown.
                        if (mainActivity.getMapFragment() != null)
                            VoiceFaceFragment.this.playMusicByName(keyword);
                    }

                    @Override
                    public void onEvent(int i, int i1, int i2, Bundle bundle) {
                    }
                });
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
                        // A single match plays as soon as its announcement ends, and the page
                        // closes.
                        musicService.playMusicById(((Music) temp.get(0)).getId());
                        mainActivity.setPlaying(true);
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
                        // The list is shown only when neither the recognizer nor the synthesizer
                        // is busy as the announcement ends. Otherwise the matches are dropped.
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
                            // Listening restarts so that the user can say which song to play.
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
        // A cached object under STREAM_MUSIC_LOCAL is used when present. Otherwise recommendations
        // are fetched online.
        Music temp = (Music) SharedPreferenceUtil.getObject("STREAM_MUSIC_LOCAL","qq");
        if(temp==null){
            HttpUtil.fetchMusicRecommendations(new Callback() {
                @Override
                public Object parseNetworkResponse(Response response, int id) throws Exception {
                    final String responseStr = response.body().string();
                    Log.d("VoiceFaceFragment", "parseNetworkResponse: " + responseStr);
                    final List<String> platforms = new ArrayList<>();
                    // The loop reads one JSON object for each key in platforms, which holds a
                    // single key.
                    platforms.add("qq");
                    final List<OnlineMusic> songs = new ArrayList<>();
                    for (int i = 0; i < platforms.size(); i++) {
                        final String platform = platforms.get(i);
                        try {
                            JSONObject object = new JSONObject(new JSONTokener(responseStr));
                            JSONObject jsonObject = object.getJSONObject(platform);
                            JSONArray jsonArray = jsonObject.getJSONArray("Body");
                            // The first ten entries are taken, and only when the array has more
                            // than nine. A shorter array yields no songs.
                            if (jsonArray != null && jsonArray.length() > 9) {
                                for (int j = 0; j < 10; j++) {
                                    JSONObject item = jsonArray.getJSONObject(j);

                                    String name = item.getString("name");
                                    String singer = item.getString("singer");
                                    int time = item.getInt("time");
                                    String pic = item.getString("pic");
                                    String url = item.getString("url");
                                    OnlineMusic music = new OnlineMusic();
                                    music.setSongUrl(url);
                                    music.setCoverUrl(pic);
                                    music.setTitle(name);
                                    music.setArtist(singer);
                                    music.setDuration(time);
                                    songs.add(music);
                                }
                            }
                        } catch (JSONException e) {
                            // A parse error queues the no-music reply. The play announcement below
                            // still runs with whatever songs were collected.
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
                    // Songs start only after the announcement ends. Until then the page stays
                    // open.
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
                                    // Playback starts at index 0, and the source is prepared at
                                    // the service's current item index.
                                    musicService.playItems(songs, 0);
                                    musicService.prepareSource(musicService.getItemIndex());
                                    backButton.performClick();
                                }

                                @Override
                                public void onEvent(int i, int i1, int i2, Bundle bundle) {
                                }
                            });

                        }
                    });

                    return null;
                }

                @Override
                public void onError(Call call, Exception e, int id) {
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
                public void onResponse(Object response, int id) {

                }
            });
        }else{
            // The cache stores parallel lists joined by ";": names, artists, cover links, times
            // and audio URLs. Names "A;B" with times "200;180" build two songs.
            String titleData = temp.getName();
            String subTitleData = temp.getArtist();
            String linkData = temp.getUrl();
            String timeData = temp.getTime();
            String audioUrlData = temp.getAudioUrl();

            String[] titles = titleData.split(";");
            String[] subTitles = subTitleData.split(";");
            String[] links = linkData.split(";");
            String[] times = timeData.split(";");
            String[] audioUrls = audioUrlData.split(";");

            final List<OnlineMusic> songs = new ArrayList<>();
            // Built from the last entry to the first, so the cached list plays in reverse order.
            for (int i = titles.length - 1; i > -1; i--) {
                OnlineMusic music = new OnlineMusic();
                music.setSongUrl(audioUrls[i]);
                music.setCoverUrl(links[i]);
                music.setTitle(titles[i]);
                music.setArtist(subTitles[i]);
                // Each time entry must parse as an integer. The arrays must be the same length, or
                // indexing fails.
                music.setDuration(Integer.parseInt(times[i]));
                songs.add(music);
            }
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VoiceFaceFragment.this.startRingRotation();
                    musicService.playItems(songs, 0);
                    musicService.prepareSource(musicService.getItemIndex());
                    // Unlike the fetched path, cached songs start without an announcement, and
                    // listening restarts.
                    listenButton.performClick();
                }
            });
        }

    }

    private void loadPopularMusic() {
        // Fetches recommendations, takes ten songs from one chart key and starts them. The page
        // closes when the first song is prepared or fails.
        HttpUtil.fetchMusicRecommendations(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int i) throws Exception {
                // Any status other than 200 ends without a reply.
                if (response.code() == 200) {
                    String body = response.body().string();
                    try {
                        JSONTokener jsonParser = new JSONTokener(body);
                        JSONObject jsonObj = new JSONObject(jsonParser);
                        JSONObject jsonPlaceR = jsonObj.getJSONObject("kugou");
                        JSONArray jsons = jsonPlaceR.getJSONArray("Body");
                        final List<Object> objectArrayList = new ArrayList<>();

                        // Needs at least ten entries. Nine or fewer give the not-found reply.
                        if (jsons != null && jsons.length() > 9) {
                            for (int i1 = 0; i1 < 10; i1++) {

                                JSONObject jsonObject = jsons.getJSONObject(i1);
                                String songName = jsonObject.getString("name");
                                String songAuthor = jsonObject.getString("singer");
                                int songTimeLength = jsonObject.getInt("time");
                                String ar_pic = jsonObject.getString("pic");
                                String songUrl = jsonObject.getString("url");
                                OnlineMusic music = new OnlineMusic();
                                music.setSongUrl(songUrl);
                                music.setCoverUrl(ar_pic);
                                music.setTitle(songName);
                                music.setArtist(songAuthor);
                                music.setDuration(songTimeLength);
                                objectArrayList.add(music);
                            }

                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    musicService.playItems(objectArrayList, 0);
                                    musicService.prepareSource(musicService.getItemIndex());
                                    // The prepared and error listeners do the same thing, so the
                                    // page closes whether or not the first song can play.
                                    musicService.setOnMusicPreListener(new MusicPlayService.MusicPreparedListener() {

                                        @Override
                                        public void onMusicPrepared() {
                                            startRingRotation();
                                            mainActivity.setPlaying(true);
                                            backButton.performClick();

                                        }
                                    });
                                    musicService.setOnErrorListener(new MusicPlayService.PlaybackErrorListener() {
                                        @Override
                                        public void onPlayError() {
                                            startRingRotation();
                                            mainActivity.setPlaying(true);
                                            backButton.performClick();
                                        }
                                    });
                                }
                            });
                        } else {


                            // The empty argument fills the name slot of the message with nothing.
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
            public void onError(Call call, Exception e, int i) {

                // On a transport failure the message is spoken directly, and an empty silent reply
                // is queued after it.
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
            public void onResponse(Object o, int i) {
            }
        });
    }

    public void playMusicByName(String name) {

        // The localized popular-music phrase loads recommendations. Any other name searches online
        // and queues every result in order.
        if (name.equalsIgnoreCase(mainActivity.getResources().getString(R.string.pop_music))) {
            loadPopularMusic();
        } else {
            HttpUtil.searchSong(new Callback() {
                @Override
                public Object parseNetworkResponse(Response response, int i) throws Exception {
                    String responseStr = response.body().string();
                    Log.d(TAG, "onResponse:StreamMusic: " + responseStr);

                    JSONTokener jsonParser;
                    try {
                        jsonParser = new JSONTokener(responseStr);
                        JSONObject obj = new JSONObject(jsonParser);
                        // The code field inside the body decides success, separately from the HTTP
                        // status.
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
                                music.setTitle(songName);
                                music.setCoverUrl(cover);
                                music.setDuration(time);
                                music.setSongUrl(url);
                                music.setArtist(singer);


                                objectArrayList.add(music);
                            }

                            // An empty data array gives the not-found reply with the name filled
                            // in.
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
                                                mainActivity.setPlaying(true);
                                                backButton.performClick();
                                            }
                                        });
                                        musicService.setOnErrorListener(new MusicPlayService.PlaybackErrorListener() {
                                            @Override
                                            public void onPlayError() {
                                                startRingRotation();
                                                mainActivity.setPlaying(true);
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
                        // A parse error only stops the ring turn. No reply is sent.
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
                public void onError(Call call, Exception e, int i) {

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
                public void onResponse(Object o, int i) {

                }
            }, name);
        }


    }

    /**
     * Asks the album search for key at the current pageIndex, four albums per page.
     * onAlbumSearched then handles the result.
     */
    public void searchAlbums(final String key) {


        Map<String, String> map = new HashMap<>();
        map.put("q", key);
        map.put("page", pageIndex + "");
        map.put("calc_dimension", "3");
        map.put("count", "4");
        CommonRequest.getSearchedAlbums(map, new IDataCallBack<SearchAlbumList>() {

            @Override
            public void onError(int code, String message) {
                // On failure, the not-found message is spoken directly, and an empty silent reply
                // is queued.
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

                // Logs every title, then hands the whole result on.
                onAlbumSearched(object, key);


            }
        });


    }

    /**
     * Announces and then opens the first album found. An empty result speaks not-found.
     */
    public void onAlbumSearched(SearchAlbumList object, final String text) {


        startRingRotation();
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
                            // Any local playback is paused before the album's track page opens.
                            if (null != musicService) {
                                musicService.pause();
                            }

                            // Open the found album once the announcement has been read
                            XmFmFragment x = XmFmFragment.newInstance();
                            x.setSourceType("track");
                            x.setAlbumId(album.getId() + "");
                            // Remove and replace in one transaction swap this page for the album's
                            // track list under the tag xmtrackTag.
                            mainActivity.getSupportFragmentManager().beginTransaction()
                                    .remove(voiceFragment)
                                    .replace(R.id.pop, x, "xmtrackTag")
                                    .commit();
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

            // The not-found message is spoken directly, and an empty silent reply follows through
            // the handler.
            String text1 = String.format(getString(R.string.voice_no_find_music), text);
            //Read aloud
            SpeechUtil.speak(text1);

            sendRobotReply("", false);

        }


    }

    /**
     * Needs a bound service. Returns songs whose converted name, album or artist equals filter,
     * ignoring case.
     */
    public ArrayList<Object> findLocalMusic(String filter) {
        List<Music> songList = musicService.getMusicList();

        ArrayList<Object> list = new ArrayList<>();
        for (Music song : songList) {
            // The three checks are independent. A song whose name and artist both match is added
            // twice.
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
     * Queues a robot reply marked speakable, through the handler's UPDATE_CHAT_LIST path.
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
        // This constructor also carries the reply's detail, which the other senders leave out.
        message.obj = new ChatMessage("robot", "robot", mMessage.getContent(), mMessage.getDetail(), true);
        message.what = UPDATE_CHAT_LIST;
        handler.sendMessage(message);
    }

    /**
     * Marks only three kinds of text as speakable: the retry prompt, text containing the
     * set-office prompt, and text starting with "common". Everything else keeps the constructor's
     * default.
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
     * Same as sendRobotReply, but the second constructor field is fromPerson. handleVoiceCommand
     * passes "close_voice".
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

    private void handleMusicAction(ChatMessage2 msg) {

        // Nothing is shown when there are no pending results.
        if (null == pendingItems || pendingItems.size() <= 0) {
            return;
        }

        // Pending results are either places to navigate to or music to play
        if (getPendingItems().get(0) instanceof PoiItem) {
            // The first item decides the type of the whole list. Places navigate, and any other
            // type plays.
            navigateToPoi(msg);
        } else {

            playSearchResult(msg);
        }

    }

    /**
     * Builds a weather card and spoken text from fixed values: 20° to 35°, Sunny, wind South West,
     * with lang in the place slot. It then shows the same values in the card view.
     */
    private void showWeatherSummary(final Resources resources, String lang, final double lat, final double lon) {

        Message message = handler.obtainMessage();
        final ChatMessage chatMessage = new ChatMessage(getString(R.string.voice_weather_title),
                "robot", "weather",
                "20°-" + "35°",
                "Sunny",
                WeatherUtils.getWeatherIconRes(Integer.parseInt("102")), true);

        // The template fills five slots in order: place, condition, low, high and wind.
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

    /**
     * Works out the date and city, requests the forecast, and answers with a card and speech for
     * the matching day, or with the no-weather reply.
     */
    private void queryWeatherForecast(final Resources resources, String lang, String unit, String payload,
                                      final double lat, final double lon) {

        // The default date is today in yyyy-MM-dd, the same form the forecast entries are compared
        // with.
        String targetDate = TimeFormatUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");

        // The payload is either a JSON object with city and date, or the date itself
        if (!payload.contains("city")) {

            // A payload without "city" is used as the date itself. It must be yyyy-MM-dd to match
            // a forecast day.
            targetDate = payload;

        } else {
            try {
                JSONTokener jsonParser = new JSONTokener(payload);
                JSONObject jsonObject = new JSONObject(jsonParser);
                // A non-empty date in the JSON replaces today.
                if (!TextUtils.isEmpty(jsonObject.getString("date"))) {
                    targetDate = jsonObject.getString("date");
                }
                // A city is only filled in while weatherCity is empty, so a city kept from an
                // earlier call wins over the one in this payload.
                if (weatherCity.isEmpty()) {

                    weatherCity = jsonObject.getString("city");
                    // An empty city falls back to the location field.
                    if (weatherCity.isEmpty()) {
                        weatherCity = jsonObject.getString("location");
                    }

                }

            } catch (Exception n) {
                // A parse failure keeps today's date and the current weatherCity.
                n.printStackTrace();
            }
        }

        // Copied into a final so the callback can compare against it.
        String finalTargetDate = targetDate;
        // The location sent is the city name when weatherCity is non-empty, otherwise "lon,lat"
        // with longitude first: lon 116.4 and lat 39.9 give "116.4,39.9".
        OkHttpUtils.get().url(AppConfig.weatherUrl)
                .addParams("lang", lang)
                .addParams("unit", unit)
                .addParams("location", !TextUtils.isEmpty(weatherCity) ? weatherCity : (lon + "," + lat))
                .addParams("key", "YOUR_HEWEATHER_KEY")
                .build().execute(new Callback() {
            // Holds the format string once a forecast is found.
            private String template;

            @Override
            public Object parseNetworkResponse(Response response, int i) throws Exception {

                // The ring turns as soon as any response arrives, whatever its status.
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        startRingRotation();


                    }
                });

                // Any status other than 200 falls through to the no-weather reply at the end.
                if (200 == response.code()) {
                    String responseStr = response.body().string();
                    try {
                        JSONTokener jsonParser = new JSONTokener(responseStr);
                        JSONObject jsonObject = new JSONObject(jsonParser);

                        // Blocks in the top-level array are checked in turn. The first with status
                        // ok answers and returns, and each block that is not ok sends a no-weather
                        // reply.
                        JSONArray jsonArray1 = jsonObject.getJSONArray("HeWeather6");
                        for (int index = 0; index < jsonArray1.length(); index++) {
                            String status = jsonArray1.getJSONObject(index).getString("status");
                            if ("ok".equalsIgnoreCase(status)) {

                                JSONArray jsonArray = jsonArray1.getJSONObject(index).getJSONArray("daily_forecast");
                                JSONObject jsonObject1 = jsonArray1.getJSONObject(index);

                                JSONObject jsonObject2 = jsonObject1.getJSONObject("basic");
                                String province = jsonObject2.get("location").toString();
                                String admin_area = jsonObject2.get("parent_city").toString();
                                String adminArea = jsonObject2.get("admin_area").toString();

                                // When parent_city equals location, admin_area is shown instead.
                                // Location X, parent X and admin Y give the card place
                                // X-Y-country.
                                admin_area = admin_area.equalsIgnoreCase(province) ? adminArea : admin_area;


                                String local_cnty = jsonObject2.get("cnty").toString();

                                // Find the forecast entry for the requested date
                                JSONObject todayJSON = null;
                                // Only an exact date match is used. A date outside the returned
                                // days gives the no-weather reply.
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
                                // Dates up to three days ahead are named today, tomorrow and the
                                // next two day words. Later dates are spoken as the date itself.
                                // Each offset adds 86400000 ms, one day.
                                if (finalTargetDate.equalsIgnoreCase(TimeFormatUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"))) {
                                    forecastDay = getString(R.string.today);
                                } else if (finalTargetDate.equalsIgnoreCase(TimeFormatUtil.formatDate(System.currentTimeMillis() + 86400000L, "yyyy-MM-dd"))) {
                                    forecastDay = getString(R.string.tomorrow);
                                } else if (finalTargetDate.equalsIgnoreCase(TimeFormatUtil.formatDate(System.currentTimeMillis() + 2 * 86400000L, "yyyy-MM-dd"))) {
                                    forecastDay = getString(R.string.after_tomorrow);
                                } else if (finalTargetDate.equalsIgnoreCase(TimeFormatUtil.formatDate(System.currentTimeMillis() + 3 * 86400000L, "yyyy-MM-dd"))) {
                                    forecastDay = getString(R.string.after_after_tomorrow);
                                } else {
                                    forecastDay = todayJSON.getString("date");
                                }

                                String forecastCond_txt = todayJSON.getString("cond_txt_d");
                                String tmp_max = todayJSON.getString("tmp_max");
                                String tmp_min = todayJSON.getString("tmp_min");
                                String wind_dir = todayJSON.getString("wind_dir");
                                String cond_code = todayJSON.getString("cond_code_d");

                                Message message = handler.obtainMessage();
                                // The card shows the range as low°-high° and uses the icon for the
                                // day's condition code.
                                ChatMessage chatMessage = new ChatMessage(
                                        getString(R.string.voice_weather_title),
                                        "robot", "weather",
                                        tmp_min + "°-" + tmp_max + "°",
                                        forecastCond_txt,
                                        WeatherUtils.getWeatherIconRes(Integer.parseInt(cond_code)), true);
                                chatMessage.setSpeakable(true);
                                template = mainActivity.getResources().getString(R.string.voice_weather_result);

                                // In Chinese, the day word and the city start the sentence. Other
                                // languages leave the city out and turn the wind direction into a
                                // compass form.
                                String tts = String.format(template, forecastDay + weatherCity, forecastCond_txt, tmp_min, tmp_max, wind_dir);

                                if (!LanguageUtils.getLanguage(mainActivity).equalsIgnoreCase("zh")) {


                                    tts = String.format(template, forecastDay, forecastCond_txt, tmp_min, tmp_max, WeatherUtils.toCompassDirection(wind_dir));
                                }
                                chatMessage.setSpeechText((tts));


                                message.obj = chatMessage;
                                message.what = UPDATE_CHAT_LIST;
                                handler.sendMessage(message);

                                String finalForecastDay = forecastDay;
                                String finalAdmin_area = admin_area;
                                // The card view is built on the UI thread. Its place reads
                                // location-area-country.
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
                        // Any parse or lookup failure, including a missing field or an unparsable
                        // condition code, ends with the no-weather reply.
                        e.printStackTrace();


                        sendRobotReply(mainActivity.getString(R.string.common_no_weather), true);
                        return null;

                    }
                }


                sendRobotReply(mainActivity.getString(R.string.common_no_weather), true);

                return null;
            }

            // A transport failure turns the ring and gives the no-weather reply.
            @Override
            public void onError(Call call, Exception e, int i) {

                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        startRingRotation();


                    }
                });
                sendRobotReply(mainActivity.getString(R.string.common_no_weather), true);

            }

            @Override
            public void onResponse(Object o, int i) {
            }
        });


    }

    /**
     * Shows the weather at the current location, in English or Chinese depending on the language setting
     */
    private void queryWeather(Resources r, String item) {

        // The map fragment supplies the current position. Without it the no-location reply is
        // sent.
        if (mainActivity.getMapFragment() != null) {
            double lng = mainActivity.getMapFragment().getCurrentLatLng().longitude;
            double lat = mainActivity.getMapFragment().getCurrentLatLng().latitude;

            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    showIdleState();
                }
            });

            // The stored sp_setting_lang decides, with zh as the default. en gets the fixed
            // summary, and anything else gets the forecast request with lang cn and unit m.
            if (SharedPreferenceUtil.getString(getContext(), "sp_setting_lang", "zh").equalsIgnoreCase("en")) {
                showWeatherSummary(r, item, lat, lng);
            } else {
                queryWeatherForecast(r, "cn", "m", item, lat, lng);
            }

        } else {
            sendRobotReply(getString(R.string.common_no_locate), true);
        }

    }

    /**
     * Inflates a weather card, fills it, springs it in from scale 0 to 1 and adds it to the card
     * area. The date label turns the day words back into a real date.
     */
    private void showWeather(int type, String min, String max, String item, String date, String dir) {

        LayoutInflater inflater = LayoutInflater.from(mainActivity);
        View weatherView = inflater.inflate(R.layout.layout_weather_show, null);
        TextView tv_min = weatherView.findViewById(R.id.temperature_min);
        TextView tv_max = weatherView.findViewById(R.id.temperature_max);
        TextView tv_city = weatherView.findViewById(R.id.weather_city);
        TextView tv_date = weatherView.findViewById(R.id.weather_date);
        TextView tv_dir = weatherView.findViewById(R.id.weather_wind);
        ImageView imageView1 = weatherView.findViewById(R.id.weather_ic);
        ImageView imageView2 = weatherView.findViewById(R.id.weather_ic2);

        tv_min.setText(min);
        tv_max.setText(max);
        tv_city.setText(item);
        // The day word chosen in queryWeatherForecast is matched here again, so the two lists of
        // words must stay the same.
        if (date.equalsIgnoreCase(mainActivity.getString(R.string.today))) {
            tv_date.setText(TimeFormatUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
        } else if (date.equalsIgnoreCase(mainActivity.getString(R.string.tomorrow))) {
            Calendar a = Calendar.getInstance();
            a.add(Calendar.DATE, 1);
            tv_date.setText(TimeFormatUtil.formatDate(a.getTime().getTime(), "yyyy-MM-dd"));
        } else if (date.equalsIgnoreCase(mainActivity.getString(R.string.after_tomorrow))) {
            Calendar a = Calendar.getInstance();
            a.add(Calendar.DATE, 2);
            tv_date.setText(TimeFormatUtil.formatDate(a.getTime().getTime(), "yyyy-MM-dd"));
        } else if (date.equalsIgnoreCase(mainActivity.getString(R.string.after_after_tomorrow))) {
            Calendar a = Calendar.getInstance();
            a.add(Calendar.DATE, 3);
            tv_date.setText(TimeFormatUtil.formatDate(a.getTime().getTime(), "yyyy-MM-dd"));
        } else {
            tv_date.setText(date);
        }

        tv_dir.setText(dir);
        // A spring per card with tension 60 and friction 2 gives a bouncy entry. Value 2 maps to
        // scale 0, and 0 maps to full size.
        final Spring mSpring = springSystem.createSpring();
        mSpring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(60, 2));
        SimpleSpringListener springAnimationScale = new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                // 刻度计算.
                float value = (float) spring.getCurrentValue();
                float mappedValue = 1f - (value * 0.5f);
                weatherView.setScaleX(mappedValue);
                weatherView.setScaleY(mappedValue);

            }
        };
        mSpring.addListener(springAnimationScale);
        WeatherUtils.setWeatherIcons(mainActivity, type, imageView1, imageView2);

        mSpring.setCurrentValue(2);
        mSpring.setEndValue(0);
        // Cards pile up in contentFrame until clearViews or clearResults empties it.
        contentFrame.addView(weatherView);

    }

    /**
     * Opens the function or the app named by the recognized text
     */
    private void handleFunctionCommand(String text) {
        // Exact localized names open built-in screens by replacing R.id.pop. The navigation-voice
        // word is matched with contains. Any other text is looked up in apps.json as an app to
        // launch.
        if (text.equalsIgnoreCase(voiceFragment.getString(R.string.voice_function_player))) {
            PlayerFragment a = PlayerFragment.newInstance();
            // The confirmation is queued before the transaction, so it is handled while the new
            // screen is being added.
            voiceFragment.sendRobotMessage(String.format(voiceFragment.getString(R.string.voice_open_function), text), true);
            mainActivity.getSupportFragmentManager().beginTransaction().replace(R.id.pop, a, "playTag").commit();
        } else if (text.equalsIgnoreCase(voiceFragment.getString(R.string.voice_function_fm))) {
            FmFragment fm = FmFragment.newInstance();
            voiceFragment.sendRobotMessage(String.format(voiceFragment.getString(R.string.voice_open_function), text), true);
            mainActivity.getSupportFragmentManager().beginTransaction().replace(R.id.pop, fm, "fmTag").commit();
        } else if (text.equalsIgnoreCase(voiceFragment.getString(R.string.voice_function_contact))) {
            RecentCallFragment contact = RecentCallFragment.newInstance();
            voiceFragment.sendRobotMessage(String.format(voiceFragment.getString(R.string.voice_open_function), text), true);
            mainActivity.getSupportFragmentManager().beginTransaction().replace(R.id.pop, contact, "contactsTag").commit();
        } else if (text.equalsIgnoreCase(voiceFragment.getString(R.string.voice_function_contact))) {
            RecentFragment contact = RecentFragment.newInstance();
            voiceFragment.sendRobotMessage(String.format(voiceFragment.getString(R.string.voice_open_function), text), true);
            mainActivity.getSupportFragmentManager().beginTransaction().replace(R.id.pop, contact, "recentTag").commit();
        } else if (text.equalsIgnoreCase(voiceFragment.getString(R.string.voice_function_phone))) {
            PhoneFragment phone = PhoneFragment.newInstance();
            voiceFragment.sendRobotMessage(String.format(voiceFragment.getString(R.string.voice_open_function), text), true);
            mainActivity.getSupportFragmentManager().beginTransaction().replace(R.id.pop, phone, "phoneTag").commit();
        } else if (text.equalsIgnoreCase(voiceFragment.getString(R.string.voice_function_keypad))) {
            NumKeyFragment keyn = NumKeyFragment.newInstance();
            voiceFragment.sendRobotMessage(String.format(voiceFragment.getString(R.string.voice_open_function), text), true);
            mainActivity.getSupportFragmentManager().beginTransaction().replace(R.id.pop, keyn, "keynumTag").commit();
        } else if (text.contains(voiceFragment.getString(R.string.voice_function_navi))) {//开启语音播报
            // Turns navigation voice on by writing "1" to the setting read during navigation.
            SharedPreferenceUtil.putString(getContext(), "sp_setting_road_lu", "1");
            voiceFragment.sendRobotMessage(String.format(mainActivity.getString(R.string.voice_ok_done)), true);
        } else if (text.equalsIgnoreCase(voiceFragment.getString(R.string.voice_function_music))) {
            MusicFragment music = MusicFragment.newInstance();
            voiceFragment.sendRobotMessage(String.format(voiceFragment.getString(R.string.voice_open_function), text), true);
            mainActivity.getSupportFragmentManager().beginTransaction().replace(R.id.pop, music, "musicTag").commit();
        } else if (text.equalsIgnoreCase(voiceFragment.getString(R.string.voice_chart_navi))) {
            // Opening navigation removes the page tagged VoiceFragment, restores the default views
            // and closes the dialog. It ends any current navigation and, if a route exists, adds
            // NaviFragment with VOICE true over the hidden map.
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();

                    VoiceFaceFragment vFrag = (VoiceFaceFragment) fragmentManager.findFragmentByTag("VoiceFragment");
                    if (vFrag != null) {
                        fragmentManager.beginTransaction().remove(vFrag).commit();

                    }

                    if (mainActivity.getMapFragment() != null) {
                        mainActivity.showDefaultViews();
                        AmapFragment MainAmap = (AmapFragment) fragmentManager.findFragmentByTag("MainAMap");
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (MainAmap != null) {

                            if (mainActivity.isNavigating()) {
                                mainActivity.exitButton.performClick();
                            }

                            // With no calculated route, the user is asked where to go, and nothing
                            // opens.
                            if (mainActivity.getMapFragment().getRouteCount() <= 0) {
                                sendRobotReply(mainActivity.getString(R.string.voice_where_navi), true);
                                return;
                            }
                            Bundle b = new Bundle();
                            b.putBoolean("VOICE", true);
                            NaviFragment nFrag = new NaviFragment();
                            nFrag.setArguments(b);
                            // commitAllowingStateLoss lets the change go through even after the
                            // activity has saved its state.
                            fragmentManager.beginTransaction().hide(MainAmap).add(R.id.fl_amap_container, nFrag, "NavFragment").commitAllowingStateLoss();
                        }
                    }

                }
            });

        } else {
            // apps.json is an array of objects with name and package. The first name equal to the
            // text, ignoring case, supplies the package.
            String pkg = "";
            String file = readAssetFile("apps.json");
            try {
                JSONArray jsonArray = new JSONArray(file);
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (text.equalsIgnoreCase(jsonArray.getJSONObject(i).getString("name"))) {
                        pkg = jsonArray.getJSONObject(i).getString("package");
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // An unknown name, or an unreadable file, leaves the package empty and gives the
            // not-supported reply.
            if (!TextUtils.isEmpty(pkg)) {
                launchInstalledApp(pkg);

            } else {
                sendRobotReply(voiceFragment.getString(R.string.not_support_app), true);


            }

        }

    }

    /**
     * Read file from assets
     */
    public String readAssetFile(String packageNmae) {
        StringBuilder stringBuilder = new StringBuilder();

        AssetManager assetManager = mainActivity.getAssets();
        // Lines are joined with no separators, which suits the JSON read here. A missing file logs
        // the error and returns what was read, possibly an empty string.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open(packageNmae)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }

    /**
     * Explicitly Lauch App
     *
     * @param pkg packagename
     */
    private void launchInstalledApp(String pkg) {
        PackageInfo pi = null;
        PackageManager pm = mainActivity.getPackageManager();
        try {
            // An app that is not installed throws here, and pi stays null.
            pi = mainActivity.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pi == null || pi.packageName == null) {
            sendRobotReply(voiceFragment.getString(R.string.not_installation), true);

            return;
        }

        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);

        // Looks for the package's launcher activities and starts the first one in a new task. A
        // package with none is not started.
        List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);


        ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
        if (ri != null) {
            String packageName = ri.activityInfo.packageName;
            String className = ri.activityInfo.name;

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            ComponentName cn = new ComponentName(packageName, className);

            intent.setComponent(cn);
            mainActivity.startActivity(intent);
        }


    }

    private void handleVoiceCommand(String tts) {
        // Music, or any text with the play word, pauses music. The navigation name ends active
        // navigation. The navigation-voice word turns road voice off. Anything else says no skill,
        // and one fixed word is matched without doing anything.
        if (tts.equalsIgnoreCase(voiceFragment.getString(R.string.music)) || tts.contains(voiceFragment.getString(R.string.voice_play_text))) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    voiceFragment.pauseMusic();
                    sendRobotReply(voiceFragment.getString(R.string.voice_play_stop), true);
                }
            });


        } else if (tts.equalsIgnoreCase("广播")) {

        } else if (tts.equalsIgnoreCase(voiceFragment.getString(R.string.voice_chart_navi))) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (mainActivity.getMapFragment() != null) {
                        if (mainActivity.isNavigating()) {
                            // exitFlag is set before the exit click, as navigateToPoi does.
                            mainActivity.exitFlag = true;
                            mainActivity.exitButton.performClick();
                            // The reply names close_voice as its second field.
                            sendRobotMessageFrom(voiceFragment.getString(R.string.voice_ok_done), "close_voice", true);

                        } else {
                            sendRobotReply(voiceFragment.getString(R.string.voice_no_open_function), true);

                        }
                    } else {
                        sendRobotReply(voiceFragment.getString(R.string.voice_no_open_function), true);

                    }
                }
            });


        } else if (tts.contains(voiceFragment.getString(R.string.voice_function_navi))) {//关闭语音播报


            // Writes "2" to mute navigation voice, the opposite of handleFunctionCommand.
            SharedPreferenceUtil.putString(getContext(), "sp_setting_road_lu", "2");
            voiceFragment.sendRobotMessage(String.format(mainActivity.getString(R.string.voice_ok_done)), true);

        } else {
            sendRobotReply(voiceFragment.getString(R.string.common_no_skill), true);
        }

    }

    /**
     * Set The Place to custom home or office
     **/
    private void setHomeOrOffice(final ChatMessage2 chat) {

        // Needs a non-empty list and an index above 0. Otherwise nothing happens and no reply is
        // sent.
        if (voiceFragment.getPendingItems().size() > 0) {

            if (Integer.parseInt(chat.getIndex()) > 0) {
                // The index is 1-based, so "1" picks the first place shown.
                final PoiItem poi = (PoiItem) voiceFragment.getPendingItems().get(Integer.parseInt(chat.getIndex()) - 1);
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Any place containing "home" saves home, and everything else saves
                        // office.
                        if (chat.getPlace().contains("home")) {
                            setPlaceLocation("home", poi);
                        } else {
                            setPlaceLocation("office", poi);
                        }
                        // Cleared once saved, so a repeated index finds no list.
                        voiceFragment.getPendingItems().clear();

                        sendRobotReply(String.format(voiceFragment.getString(R.string.voice_if_go)), true);
                        Message msg = handler.obtainMessage();
                        ChatMessage sendNext = new ChatMessage("robot", "robot", String.format(voiceFragment.getString(R.string.voice_if_go)), true);
                        sendNext.setFlag(true);
                        msg.obj = sendNext;
                        // This is an UPDATE_CHAT_LIST message, flagged, carrying the same prompt just shown. It
                        // queues the follow-up question through the handler.
                        msg.what = UPDATE_CHAT_LIST;
                        handler.sendMessage(msg);


                        // The map then shows the saved home and company markers.
                        if (mainActivity.getMapFragment() != null) {
                            mainActivity.getMapFragment().showHomeAndCompany();
                        }
                    }
                });


            }

        }


    }

    /**
     * Navi To Destinaton
     **/
    private void navigateToPoi(final ChatMessage2 chat) {
        Log.e("manPlace", chat.getIndex() + chat.getPlace());

        // Index is 1-based. An empty list, or an index of 0 or less, gives the error reply without
        // speaking it.
        if (voiceFragment.getPendingItems().size() > 0) {
            if (Integer.parseInt(chat.getIndex()) > 0) {
                final PoiItem poi = (PoiItem) voiceFragment.getPendingItems().get(Integer.parseInt(chat.getIndex()) - 1);

                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any running navigation is exited before the new route is planned.
                        if (!(mainActivity.getMapFragment() == null)) {
                            if (mainActivity.isNavigating()) {
                                mainActivity.exitFlag = true;
                                mainActivity.exitButton.performClick();
                            }
                            mainActivity.planRouteTo(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
                        }
                        // Cleared after the pick, whether or not the map existed.
                        voiceFragment.getPendingItems().clear();
                    }
                });


            } else {

                sendRobotReply(voiceFragment.getString(R.string.common_error_skill), false);

            }
        } else {
            sendRobotReply(voiceFragment.getString(R.string.common_error_skill), false);
        }
    }

    /**
     * Play music After Search result
     * @param chat user input
     */
    private void playSearchResult(final ChatMessage2 chat) {

        // An album opens its tracks, and a local song plays with the player page added. Other item
        // types are ignored without a reply.
        if (voiceFragment.getPendingItems().size() > 0) {

            // Index 0 or below, or an empty list, gives the error reply without speaking it.
            if (Integer.parseInt(chat.getIndex()) > 0) {
                final Object item = voiceFragment.getPendingItems().get(Integer.parseInt(chat.getIndex()) - 1);

                if (item instanceof Album) {
                    voiceFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            XmFmFragment fragment = XmFmFragment.newInstance();
                            fragment.setSourceType("track");
                            fragment.setAlbumId("" + ((Album) item).getId());
                            // Replaces whatever is in R.id.pop, this page included.
                            mainActivity.getSupportFragmentManager().beginTransaction().replace(R.id.pop, fragment, "xmtrackTag").commit();

                            voiceFragment.getPendingItems().clear();
                        }
                    });


                } else if (item instanceof Music) {
                    voiceFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            musicService.playMusicById(((Music) item).getId());
                            mainActivity.setPlaying(true);
                            PlayerFragment fragment = PlayerFragment.newInstance();
                            // The player page is added over this page, not swapped for it.
                            voiceFragment.getActivity().getSupportFragmentManager().beginTransaction().add(R.id.pop, fragment, "playTag").commit();
                            voiceFragment.getPendingItems().clear();
                        }
                    });


                }


            } else {
                sendRobotReply(voiceFragment.getString(R.string.common_error_skill), false);

            }

        } else {
            sendRobotReply(voiceFragment.getString(R.string.common_error_skill), false);
        }

    }

    private void handleSetPlace(ChatMessage2 chatMessage) {
        try {
            // Content is JSON with locl and dest. When locl names home or office, the two are
            // swapped, so either order works. Locl home with dest a station saves the station as
            // home.
            JSONTokener jsonTokener = new JSONTokener(chatMessage.getContent());
            JSONObject jsonObject = new JSONObject(jsonTokener);
            String address = jsonObject.getString("locl");
            String category = jsonObject.getString("dest");
            if (address.contains(voiceFragment.getString(R.string.home)) || address.contains(voiceFragment.getString(R.string.office))) {
                address = category;
                category = jsonObject.getString("locl");;
            }
            // The fixed here-words save the current map position directly as "lat,lng", with the
            // fixed address text Home or Office.
            if (address.equalsIgnoreCase("当前位置") || address.equalsIgnoreCase("这里")
                    || address.equalsIgnoreCase("这儿") || address.equalsIgnoreCase("这")
                    || address.equalsIgnoreCase("我的位置") || address.equalsIgnoreCase("我这")) {
                String ss;
                if (category.equalsIgnoreCase(voiceFragment.getString(R.string.home))) {
                    LatLng latLng = mainActivity.getMapFragment().getCurrentLatLng();
                    SharedPreferenceUtil.putString(this.voiceFragment.getContext(), "location_home_address", "Home");
                    SharedPreferenceUtil.putString(this.voiceFragment.getContext(), "location_home_lnglat", latLng.latitude + "," + latLng.longitude);
                    ss = getString(R.string.back_home);
                } else if(category.equalsIgnoreCase(voiceFragment.getString(R.string.office))) {
                    LatLng latLng = mainActivity.getMapFragment().getCurrentLatLng();
                    SharedPreferenceUtil.putString(this.voiceFragment.getContext(), "location_company_address", "Office");
                    SharedPreferenceUtil.putString(this.voiceFragment.getContext(), "location_company_lnglat", latLng.latitude + "," + latLng.longitude);
                    ss = getString(R.string.go_office);
                }else{
                    // A category that is neither home nor office ends with the error reply.
                    sendRobotReply(voiceFragment.getString(R.string.common_error_skill), false);
                    return;
                }
                // The template fills the place, the category and the follow-up phrase.
                sendRobotReply(String.format(this.voiceFragment.getString(R.string.voice_setplace_succes), address, category,ss), true);
            } else {
                if (mainActivity.getMapFragment() != null) {
                    String query = address;
                    String finalCategory = category;
                    // Other addresses are searched. The results become a list to pick from by
                    // index, with the category in the heading.
                    mainActivity.getMapFragment().searchPoi(query, new PoiSearch.OnPoiSearchListener() {

                        @Override
                        public void onPoiItemSearched(PoiItem poiItem, int i) {

                        }

                        @Override
                        public void onPoiSearched(PoiResult result, int resultCode) {
                            voiceFragment.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if ( mainActivity.getMapFragment().loadingDialog!=null && mainActivity.getMapFragment().loadingDialog.isShowing()) {
                                        mainActivity.getMapFragment().loadingDialog.dismiss();
                                    }
                                    // The loading dialog is closed and old markers cleared for
                                    // every result, successful or not.
                                    mainActivity.getMapFragment().clearPoiMarkers();
                                }
                            });
                            if (resultCode == 1000) {
                                final ArrayList<PoiItem> poiItems = result.getPois();
                                ArrayList<PoiItem> poiItems2 = new ArrayList();
                                String str = result.getQuery().getQueryString();
                                if (poiItems.size() > 0) {
                                    // i <= 4 caps the list at five. Each marker is tagged
                                    // ic_location_point plus its index 0 to 4, and the camera ends
                                    // on the last one.
                                    for (int i = 0; i < poiItems.size() && i <= 4; i++) {
                                        String tag = "ic_location_point" + i;
                                        final PoiItem item = (PoiItem) poiItems.get(i);
                                        poiItems2.add(item);
                                        voiceFragment.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mainActivity.getMapFragment().addPoiMarker(item, tag);
                                                mainActivity.getMapFragment().moveCameraToPoi(item);

                                            }
                                        });
                                    }
                                    // totalPages 0 shows no page tip.
                                    showPoiResults(poiItems2, 0, finalCategory);
                                } else {
                                    sendRobotReply(String.format(voiceFragment.getString(R.string.common_no_place), str), false);
                                }
                            } else {
                                // A code other than 1000 gives a spoken no-result message and a
                                // toast.
                                sendRobotMessage(voiceFragment.getString(R.string.voice_no_map_result), true);
                                ToastUtil.showLongToast(voiceFragment.getContext(), voiceFragment.getString(R.string.amap_search_fail));
                            }
                        }
                    });
                } else {
                    // Without the map only the page label changes, because refreshPage then skips
                    // the search.
                    voiceFragment.refreshPage(address, 0, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as bad JSON or a missing key, gives the error reply.
            sendRobotReply(voiceFragment.getString(R.string.common_error_skill), false);
        }
    }

    /**
     * Stores the title and a "lat,lng" string under the home or company keys. Any other location
     * is ignored.
     */
    public void setPlaceLocation(String location, PoiItem poiItem) {
        if (location != null && "home".equals(location)) {
            SharedPreferenceUtil.putString(getContext(), "location_home_address", poiItem.getTitle());
            SharedPreferenceUtil.putString(getContext(), "location_home_lnglat", poiItem.getLatLonPoint().getLatitude() + "," + poiItem.getLatLonPoint().getLongitude());
        } else if (location != null && "office".equals(location)) {
            SharedPreferenceUtil.putString(getContext(), "location_company_address", poiItem.getTitle());
            SharedPreferenceUtil.putString(getContext(), "location_company_lnglat", poiItem.getLatLonPoint().getLatitude() + "," + poiItem.getLatLonPoint().getLongitude());
        }
    }

    /**
     * Matches the localized home and office words, and removes both the address and the
     * coordinates.
     */
    public void clearPlaceLocation(String location) {
        if (location.equalsIgnoreCase(getString(R.string.home))) {
            SharedPreferenceUtil.remove(getContext(), "location_home_address");
            SharedPreferenceUtil.remove(getContext(), "location_home_lnglat");
        } else if (location.equalsIgnoreCase(getString(R.string.office))) {
            SharedPreferenceUtil.remove(getContext(), "location_company_address");
            SharedPreferenceUtil.remove(getContext(), "location_company_lnglat");
        }
    }

    /**
     * Turns the current position into an address and reports traffic for the first road found,
     * using the activity's area code.
     */
    public void reportCurrentRoadTraffic() {
        mainActivity.getMapFragment().searchCurrentTraffice(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }

            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                // Logs only when an address exists, since the log line reads through it.
                if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
                    Log.e("onRegeocodeSearched",i+""+ regeocodeResult+regeocodeResult.getRegeocodeAddress().getFormatAddress()+ regeocodeResult.getRegeocodeAddress().getRoads().size());
                }
                if (i == 1000) {
                    if (regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null
                            || regeocodeResult.getRegeocodeAddress().getFormatAddress() == null) {
                        sendRobotReply(getString(R.string.no_traffic_info), true);
                    } else {
                        // An empty road list gives the no-traffic reply.
                        List<RegeocodeRoad> regeocodeRoads=regeocodeResult.getRegeocodeAddress().getRoads();
                        if (regeocodeRoads.size() >0) {
                            // only the first road is reported
                            for (RegeocodeRoad road:regeocodeRoads) {
                                // The break ends the loop after the first road, so a single report
                                // is made.
                                reportTraffic(road.getName(),mainActivity.getAdCode());
                                Log.e("onRegeocodeSearched",road.getName()+regeocodeResult.getRegeocodeAddress().getAdCode()+mainActivity.getCityCode());
                                break;
                            }
                        }else{
                            sendRobotReply(getString(R.string.no_traffic_info), true);
                        }
                    }
                }else{
                    sendRobotReply(getString(R.string.no_traffic_info), true);
                }

            }
        });
    }

    /**
     * Reads out the traffic description when the search returns code 1000. adcode is passed
     * through unchanged, and sendRecognition passes an empty one.
     */
    public void reportTraffic(String roadName, String adcode) {
        mainActivity.getMapFragment().searchTraffic(roadName
                , new TrafficSearch.OnTrafficSearchListener() {
                    @Override
                    public void onRoadTrafficSearched(TrafficStatusResult trafficStatusResult, int i) {
                        Log.e("onRegeocodeSearched",i+"");
                        if (i == 1000) {
                            String str = trafficStatusResult.getDescription();
                            sendRobotReply(str, true);
                        } else {
                            sendRobotReply(getString(R.string.no_traffic_info), true);
                        }
                    }
                }, adcode);
    }

    /**
     * Route calculation is posted to the UI thread, with the labels shown for both ends.
     */
    public void startNavigation(final NaviLatLng start, final NaviLatLng end, final String startLoc, final String endLoc) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainActivity.getMapFragment().calculateRouteWithNames(start,end,startLoc,endLoc);
            }
        });
    }

    public void handleRouteRequest(ChatMessage2 chatMessage) {
        try {
            JSONTokener jsonTokener = new JSONTokener(chatMessage.getContent());
            JSONObject jsonObject = new JSONObject(jsonTokener);
            // Content without from does nothing.
            if (!jsonObject.has("from")) {
            } else {
                final String from = jsonObject.getString("from");
                final String to = jsonObject.getString("to");
                // A from holding a here-word starts at the current location. Saved home or office
                // start navigation directly, and any other destination is searched as a place.
                if (from.contains("这里") || from.contains("这儿") || from.contains("这")) {
                    if (to.equalsIgnoreCase(getString(R.string.home))) {
                        // A missing saved place asks the user to set it first.
                        String s = SharedPreferenceUtil.getString(getContext(), "location_home_lnglat", "");
                        if(s.isEmpty()){
                            sendRobotReply(getString(R.string.set_home), true);
                        }else {
                            String[] parts = s.split(",");
                            NaviLatLng sLatLng = new NaviLatLng(mainActivity.getCurrentLocation().latitude, mainActivity.getCurrentLocation().longitude);
                            NaviLatLng eLatLng = new NaviLatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
                            startNavigation(sLatLng, eLatLng, getString(R.string.here), getString(R.string.home));
                        }
                    }else if (to.equalsIgnoreCase(getString(R.string.office))) {
                        String s = SharedPreferenceUtil.getString(getContext(), "location_company_lnglat", "");
                        if(s.isEmpty()){
                            sendRobotReply(getString(R.string.set_office), true);
                        }else {
                            String[] parts = s.split(",");
                            NaviLatLng sLatLng = new NaviLatLng(mainActivity.getCurrentLocation().latitude, mainActivity.getCurrentLocation().longitude);
                            NaviLatLng eLatLng = new NaviLatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
                            startNavigation(sLatLng, eLatLng, getString(R.string.here), getString(R.string.office));
                        }
                    } else {
                        chatMessage.setContent(to);
                        refreshPage(chatMessage.getContent(), 0, false);
                    }
                } else {
                    // Any other origin searches route places between the two names on the map.
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mainActivity.getMapFragment().searchRoutePois(from,to);
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Bad JSON or a missing to gives the error reply.
            sendRobotReply(getString(R.string.common_error_skill), false);
        }
    }

    /**
     * today, tomorrow and the day after map to a 24-hour window from local midnight. Any other
     * content leaves the window at 0 to 0.
     */
    private void querySchedule(ChatMessage2 chatMessage) {
        long start_begin = 0;
        long start_end = 0;
        String startdate = chatMessage.getContent();
        if (startdate.equalsIgnoreCase(getString(R.string.today))) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Midnight today, worked out by zeroing the time fields of the current calendar.
            start_begin = calendar.getTimeInMillis();
            // Each day window is start_begin plus one day.
            start_end = start_begin + 86400000L;
        } else if (startdate.equalsIgnoreCase(getString(R.string.tomorrow))) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Tomorrow's window is midnight plus 86400000 up to midnight plus 172800000.
            start_begin = calendar.getTimeInMillis() + 86400000L;
            start_end = start_begin + 86400000L;

        } else if (startdate.equalsIgnoreCase(getString(R.string.after_tomorrow))) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            start_begin = calendar.getTimeInMillis() + 2 * 86400000L;
            start_end = start_begin + 86400000L;
        }

        // Reads events from calendar 0 whose start falls in the window.
        ArrayList<CalendarEvent> calendarEventslist = CalendarEventUtils.queryEvents(mainActivity.getApplication(), 0
                , start_begin,start_end);
        if (calendarEventslist.size() > 0) {
            String finfalString = "";
            for (CalendarEvent calendarEvent:calendarEventslist) {
                // Each event becomes one sentence with its date, start time, end time, title and
                // description, and the sentences are joined with ";" into one reply.
                finfalString += String.format(getString(R.string.schedule_remind_info),
                        TimeFormatUtil.formatDate(Long.parseLong(calendarEvent.getDtStart()), "yyyy-MM-dd"),
                        TimeFormatUtil.formatDate(Long.parseLong(calendarEvent.getDtStart()), "HH:mm"),
                        TimeFormatUtil.formatDate(Long.parseLong(calendarEvent.getDtEnd()), "HH:mm"),
                        calendarEvent.getTitle(),
                        calendarEvent.getDescription());
                finfalString += ";";
            }
            sendRobotReply(finfalString, true);
        } else {
            // An empty window, and a day word that was not recognised, both give the no-schedule
            // reply.
            sendRobotReply(getString(R.string.common_no_schedule), true);
        }

    }

    /**
     * Only today and tomorrow set a window. The reply is sent only when at least one event was
     * deleted, so zero deletions stay silent.
     */
    private void deleteSchedule(ChatMessage2 chatMessage) {
        long start_begin = 0;
        long end_date = 0;
        String startdate = chatMessage.getContent();
        //如果语义中有指定日期，则设置开始时间点
        if (startdate.equalsIgnoreCase(getString(R.string.today))) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            start_begin = calendar.getTimeInMillis();
            end_date = start_begin + 86400000L;
        } else if (startdate.equalsIgnoreCase(getString(R.string.tomorrow))) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            start_begin = calendar.getTimeInMillis() + 86400000L;
            end_date = start_begin + 86400000L;

        }

        if (CalendarEventUtils.deleteEvents(mainActivity.getApplication(), start_begin,                end_date) > 0) {
            sendRobotReply(getString(R.string.schedule_delete_info), true);
        }

    }

    /**
     * Sends a parking card with a fixed period of "9:30" to "19:20" and a fixed duration of 28800.
     * It goes to the handler as UPDATE_CHAT_LIST, so handler must be non-null.
     */
    private void sendParkInfo(Resources resources) {
        Message msg = handler.obtainMessage();

        String tips = String.format(resources.getString(R.string.voice_park_period), "9:30","19:20");
        // The same duration text is used for the card body and for setTimeText below.
        String t = TimeFormatUtil.formatDurationText(getContext(),28800L);
        ChatMessage chatMessage = new ChatMessage(resources.getString(R.string.voice_park_title), "robot",
                "parking time", t,tips, R.drawable.ic_park, true);

        String state = getActivity().getResources().getString(R.string.voice_park_time_result);
        chatMessage.setTimeText(TimeFormatUtil.formatDurationText(getContext(),28800L));
        msg.obj = chatMessage;
        msg.what = UPDATE_CHAT_LIST;
        handler.sendMessage(msg);
    }

    /**
     * Reuses the timer when there is one, replaces any earlier task, and ticks every second from
     * now.
     */
    private void startTickTimer(){
        if(timer == null)
            timer = new Timer();

        // A cancelled TimerTask cannot be scheduled again, so a new IdleTask is made on each
        // start.
        if(idleTask != null){
            idleTask.cancel();
        }

        if(timer != null) {
            idleTask = new IdleTask();
            timer.schedule(idleTask, 0, 1000);
        }
    }

    /**
     * Cancels and drops both objects so startTickTimer builds new ones. idleCount resets so the
     * next wait starts from 0.
     */
    private void stopTickTimer(){
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        if(idleTask != null) {
            idleTask.cancel();
            idleTask = null;
        }

        idleCount = 0;
    }

    /**
     * Same flow as loadRecNews, but searching by keyword. On a transport failure it re-authorizes
     * and retries once with the same keyword.
     */
    private void fetchRecNews(final String keyword) {
        // The waiting look is shown before the request goes out.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showIdleState();
            }
        });
        NewsApi.searchNews(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                // Any response clears the retry flag, so a later transport error may retry again.
                newsRetried = false;
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startRingRotation();
                    }
                });
                Log.e("getRecNews",response.code()+""+response.request().url());
                // Any status other than 200 ends without a reply.
                if (response.code() == 200) {
                    String resultStr = response.body().string();
                    try {
                        JSONTokener jsonTokener = new JSONTokener(resultStr);
                        JSONObject jsonObject = new JSONObject(jsonTokener);
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                        // Items sit under data.data. Every field listed below must be present, or
                        // the whole list fails with the no-news reply.
                        JSONArray jsonArray = jsonObjectData.getJSONArray("data");
                        ArrayList<Object> newsItems = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String news_id = jsonArray.getJSONObject(i).getString("news_id");
                            String title = jsonArray.getJSONObject(i).getString("title");
                            String summary = jsonArray.getJSONObject(i).getString("summary");
                            String image = jsonArray.getJSONObject(i).getString("image");
                            String audio = jsonArray.getJSONObject(i).getString("audio");
                            String catalog_name = jsonArray.getJSONObject(i).getString("catalog_name");
                            String catalog_id = jsonArray.getJSONObject(i).getString("catalog_id");
                            String tags = jsonArray.getJSONObject(i).getString("tags");
                            String source = jsonArray.getJSONObject(i).getString("source");
                            int duration = jsonArray.getJSONObject(i).getInt("duration");
                            String human_time = jsonArray.getJSONObject(i).getString("human_time");
                            NewsItem item = new NewsItem();

                            item.setAudio(audio);
                            item.setNewsId(news_id);
                            item.setCatalogId(catalog_id);
                            item.setCatalogName(catalog_name);
                            item.setDuration(duration);
                            item.setImage(image);
                            item.setSource(source);
                            item.setSummary(summary);
                            item.setTags(tags);
                            item.setTitle(title);
                            item.setHumanTime(human_time);
                            newsItems.add(item);
                        }
                        if(newsItems.size()>0) {
                            // Passed as a list of Object, so showMusicResults can store it in
                            // pendingItems. Mode 1 plays it as news.
                            ArrayList<Object> m_musics = (ArrayList<Object>) newsItems.clone();
                            showMusicResults(m_musics, "news", 1);
                        }else{
                            sendRobotReply(mainActivity.getString(R.string.voice_no_rec_news), true);
                        }
                    } catch (Exception e) {
                        Log.e("getRecNews",e.getMessage());
                        e.printStackTrace();
                        sendRobotReply(mainActivity.getString(R.string.voice_no_rec_news), true);
                    }
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("getRecNews",e.getMessage());
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startRingRotation();
                        // A failure that comes right after a retry gives up with the no-news
                        // reply.
                        if (newsRetried) {
                            newsRetried = false;
                            sendRobotReply(mainActivity.getString(R.string.voice_no_rec_news), true);
                            return;
                        }
                        // refresh the token, then retry the news request once
                        NewsApi.authorize(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) {
                                String result = null;
                                try {
                                    result = response.body().string();
                                    JSONTokener jsonTokener = new JSONTokener(result);
                                    JSONObject jsonObject = new JSONObject(jsonTokener);
                                    JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                    // The new token is stored for later requests. The fetch then
                                    // runs again with the retry flag set.
                                    AppConfig.setToken(jsonObjectData.getString("token"));
                                    newsRetried = true;
                                    fetchRecNews(keyword);
                                } catch (Exception e) {
                                    Log.e("VoiceFaceFragment",e.getMessage());
                                    sendRobotReply(mainActivity.getString(R.string.voice_no_rec_news), true);
                                }
                                return null;
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                ToastUtil.showShortToast(mainActivity, mainActivity.getString(R.string.voice_no_rec_news));
                                sendRobotReply(mainActivity.getString(R.string.voice_no_rec_news), true);
                            }

                            @Override
                            public void onResponse(Object o, int id) {

                            }

                        });
                    }
                });

            }

            @Override
            public void onResponse(Object o, int id) {

            }

        },keyword);
    }

    /**
     * Puts the screen in its idle state first, then fetches. On a transport failure it
     * re-authorizes and calls itself again, once.
     */
    private void loadRecNews() {
        // The waiting look is shown on the UI thread before the request goes out.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showIdleState();
            }
        });
        NewsApi.fetchRecommendedNews(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int i) throws Exception {
                // Clearing the flag on any response lets each transport failure earn one retry.
                newsRetried = false;
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startRingRotation();
                    }
                });
                Log.e("getRecNews", response.code() + "" + response.request().url());

                // Any status other than 200 ends without a reply.
                if (response.code() == 200) {
                    String json = response.body().string();
                    JSONTokener jsonParser = new JSONTokener(json);
                    JSONObject data = null;
                    try {
                        data = new JSONObject(jsonParser);

                        // Every field must be present. A missing one fails the whole list with the
                        // no-news reply.
                        JSONArray items = data.getJSONObject("data").getJSONArray("data");
                        ArrayList<NewsItem> itemArrayList = new ArrayList<>();
                        for (int j = 0; j < items.length(); j++) {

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
                        // At least one item is needed. An empty list gives the no-news reply.
                        if (itemArrayList.size() > 0) {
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
            public void onError(Call call, Exception e, int i) {
                Log.e("getRecNews", e.getMessage());
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startRingRotation();
                        // A second transport failure, after the retry, gives up here.
                        if (newsRetried) {
                            newsRetried = false;
                            sendRobotReply(mainActivity.getString(R.string.voice_no_rec_news), true);
                            return;
                        }
                        // Refresh the token, then retry loading the news
                        NewsApi.authorize(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int i) {
                                try {
                                    String json = response.body().string();
                                    JSONTokener jsonParser = new JSONTokener(json);
                                    JSONObject data = new JSONObject(jsonParser);
                                    String token = data.getJSONObject("data").getString("token");
                                    AppConfig.setToken(token);
                                    // Each retry starts the whole load again, including the idle
                                    // state. Only one retry is made, so a second failed fetch
                                    // ends with the no-news reply.
                                    newsRetried = true;
                                    loadRecNews();
                                } catch (Exception e) {
                                    Log.e("VoiceFaceFragment", e.getMessage());
                                    sendRobotReply(mainActivity.getString(R.string.voice_no_rec_news), true);
                                }

                                return null;
                            }

                            @Override
                            public void onError(Call call, Exception e, int i) {
                                ToastUtil.showShortToast(mainActivity, mainActivity.getString(R.string.voice_no_rec_news));
                                sendRobotReply(mainActivity.getString(R.string.voice_no_rec_news), true);
                            }

                            @Override
                            public void onResponse(Object o, int i) {

                            }
                        });
                    }
                });


            }

            @Override
            public void onResponse(Object o, int i) {

            }
        });
    }

    /**
     * The reply must hold a protent array of objects with a hint field. The i-th hint goes to the
     * view with id text_hint_guide_(i+1), so hint 1 fills text_hint_guide_1. Any failure is only
     * logged.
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
                    // Old cards are cleared and the face moved aside before the guide is added.
                    clearViews();
                    expandFace();
                    final View view = LayoutInflater.from(mainActivity).inflate(R.layout.layout_voice_hint_guide, null);
                    for (int i = 0; i < hintList.size(); i++) {
                        // Ids are looked up by name in the app's own package, so the layout needs
                        // a numbered view for every hint.
                        TextView textView = view.findViewById(mainActivity.getResources().getIdentifier("text_hint_guide_" + (i + 1), "id", "im.autobot.drabefen"));
                        textView.setText("\"" + hintList.get(i) + "\"");
                    }

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Tension 40 with friction 4 for the slide-in. The spring's value is used
                    // directly as the horizontal offset in pixels.
                    final Spring spring = springSystem.createSpring();
                    spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(40, 4));
                    spring.addListener(new SimpleSpringListener() {
                        @Override
                        public void onSpringUpdate(Spring spring) {
                            float mappedValue = (float) spring.getCurrentValue();
                            view.setTranslationX(mappedValue);

                        }
                    });
                    // Slide the hint view in from the right edge
                    if (getView() != null) {
                        // The slide starts one page width to the right and ends at 0. Without a
                        // view, no start is set, and the guide appears in place.
                        spring.setCurrentValue(getView().getWidth());
                        spring.setEndValue(0);
                    }
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    view.setLayoutParams(layoutParams);
                    view.requestLayout();
                    contentFrame.addView(view);
                    Button more = view.findViewById(R.id.btn_more_tech);
                    // Opens the help page in R.id.pop, then starts the stream music and applies
                    // the recognizer settings again.
                    more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SettingHelpFragment settingHelpFragment = SettingHelpFragment.newInstance();
                            mainActivity.getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.pop,settingHelpFragment,"SettingHelpFragment")
                                    .commit();
                            playStreamMusic();
                            configureRecognizer();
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
}
