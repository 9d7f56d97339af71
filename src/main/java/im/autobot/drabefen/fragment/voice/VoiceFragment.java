package im.autobot.drabefen.fragment.voice;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.e;
import com.facebook.rebound.j;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.adapter.ContactAdapter;
import im.autobot.drabefen.adapter.MusicListAdapter;
import im.autobot.drabefen.bean.ChatMessage;
import im.autobot.drabefen.bean.Music;
import im.autobot.drabefen.callback.RecognizerActionCallback;
import im.autobot.drabefen.fragment.navi.PoiResultAdapter;
import im.autobot.drabefen.service.MusicPlayService;
import im.autobot.drabefen.utils.AudioReader;
import im.autobot.drabefen.utils.RecongnizerUtils;
import im.autobot.drabefen.utils.ResultParser;
import im.autobot.drabefen.utils.ToastUtil;
import im.autobot.drabefen.utils.SpeechUtil;
import im.autobot.drabefen.utils.audio.AudioConfig;
import im.autobot.drabefen.utils.audio.AudioHelper;
import im.autobot.drabefen.views.AngleAnimation;
import im.autobot.drabefen.views.CircleView;
import im.autobot.drabefen.views.PulseInterpolator;
import im.autobot.drabefen.views.VoiceViewWave;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment that drives the voice assistant UI.
 */
public class VoiceFragment extends Fragment {

    /**
     * Shrinks the animation square as the spring value grows.
     */
    private class ScaleSpringListener extends com.facebook.rebound.d {
        @Override
        public void a(com.facebook.rebound.e updatedSpring) {
            // Maps the spring reading linearly onto scale: 0 gives full size, 1 gives half size, 2
            // gives zero, and anything above 2 goes negative.
            float scale = 1.0F - (float) updatedSpring.b() * 0.5F;
            animationSquare.setScaleX(scale);
            animationSquare.setScaleY(scale);
        }
    }

    private class SpeechInitListener implements InitListener {
        @Override
        public void onInit(int code) {
            // Only code 0 is reported. Any other init code is silently ignored here.
            if (code == 0) {
                ToastUtil.showShortToast(getActivity(), "Init Success");
            }
        }
    }

    /**
     * Static, so these references are shared by every instance and must be set before any method
     * that uses them runs.
     */
    public static MainActivity3 mainActivity;
    public static e fragmentManager;
    public static MusicPlayService musicService;
    private VoiceViewWave voiceWave3;
    private VoiceViewWave waveView;
    private VoiceViewWave voiceWave5;
    private VoiceViewWave voiceWave6;
    private VoiceViewWave voiceWave7;
    private RelativeLayout voiceViewLayout;
    private ValueAnimator voiceHeightAnimator;
    private ValueAnimator mediumLeftAnimator;
    private ValueAnimator mediumRightAnimator;
    private ValueAnimator smallLeftAnimator;
    private ValueAnimator smallRightAnimator;
    private ValueAnimator tinyLeftAnimator;
    private ValueAnimator tinyRightAnimator;
    private ValueAnimator glowAnimatorA;
    private ValueAnimator glowAnimatorB;
    private ValueAnimator glowAnimatorC;
    private ValueAnimator glowAnimatorD;
    private RelativeLayout container;
    private AngleAnimation circleRimTransition;
    private ObjectAnimator loadingScaleX;
    private ObjectAnimator loadingScaleY;
    private ObjectAnimator fadeAnimator;
    private Timer timer;
    private IdleTask idleTask;
    private RelativeLayout faceContainer;
    private View animationSquare;
    private View leftEye;
    private View rightEye;
    private View animatedView;
    private View mouth;
    private View loadingCircle;
    private CircleView circle;
    private CircleView circleRim;
    private com.facebook.rebound.e spring;
    private FrameLayout contentFrame;
    private RelativeLayout pageTabLayout;
    private ImageButton actionButton;
    private ImageButton secondaryButton;
    private TextView hintText;
    private AudioHelper audioHelper;
    private SynthesizerCallback speechListener;
    private ObjectAnimator leftEyeAnimator;
    private ObjectAnimator pulseAnimator;
    private ObjectAnimator centerPulseAnimator;
    private ObjectAnimator circleRotator;
    private ObjectAnimator circleRimRotator;
    private AngleAnimation circleTransition;
    public ImageButton backButton;
    public ImageButton listenButton;
    public Dialog dialog;
    public VoiceFragment voiceFragment;
    protected String pageTag;
    private ListView resultList;
    private RelativeLayout panelLayout;
    private PoiResultAdapter poiAdapter;
    private MusicListAdapter listAdapter;
    private ContactAdapter albumAdapter;
    private TextView resultText;
    private SpeechSynthesizer speechSynthesizer;
    private SpeechRecognizer speechRecognizer;
    private Vibrator vibrator;
    private VoiceViewWave voiceWave1;
    private VoiceViewWave recordWaveView;
    private String pendingText2 = "";
    private boolean enabled = false;
    private ArrayList<Object> pendingItems = new ArrayList<>();
    private int pageIndex = 1;
    private String lastQuery = "";
    private boolean nearbyMode = false;
    private ArrayList<ChatMessage> commandQueue = new ArrayList<>();
    private final com.facebook.rebound.b springSystem = j.c();
    private final ScaleSpringListener scaleListener = new ScaleSpringListener();
    private String pendingText = "";
    final int msgAdd = 4;
    final int msgRemove = 5;
    final int msgSix = 6;
    final int msgEight = 8;
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cast runs before the switch, so every message sent to this handler must carry a
            // ChatMessage in obj. For msgRemove it must also be non-null, because its sender and
            // type are read. msgSix and msgEight fall through to default and are ignored.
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
                    if (response.getSender().equals("robot") && response.isNeedSpeak()) {
                        if (speechSynthesizer != null) {
                            // Only weather, call and parking-time responses are spoken from
                            // getSpeakContent(). Every other type speaks getContent(). The match
                            // ignores case.
                            if (response.getType().equalsIgnoreCase("weather") || response.getType().equalsIgnoreCase("call") || response.getType().equalsIgnoreCase("parking time")) {
                                speechListener.configure(voiceFragment, handler, actionCallback, response);
                                speechSynthesizer.startSpeaking(response.getSpeakContent(), speechListener);
                            } else {
                                speechListener.configure(voiceFragment, handler, actionCallback, response);
                                speechSynthesizer.startSpeaking(response.getContent(), speechListener);
                            }
                            // Cleared after speaking starts, so if the same ChatMessage reaches
                            // this handler again it takes the non-speaking branch and runs its
                            // action instead of being read out twice.
                            response.setNeedSpeak(false);
                        }
                    } else if (response.getSender().equals("robot") && !response.isNeedSpeak()) {
                        // A robot message that does not need speech goes straight to its action.
                        // Messages from any other sender are only queued.
                        RecongnizerUtils.RecongizerAction action = RecongnizerUtils.matchAction(response.getType());
                        actionCallback.doWork(action);
                    }
                    commandQueue.add(response);
                    break;
                default:
                    break;
            }
        }
    };
    private RecognizerActionCallback actionCallback = new RecognizerActionCallback() {
        @Override
        public void doWork(RecongnizerUtils.RecongizerAction action) {
            Log.e("doWork", "" + action);
            switch (action) {
                case ACTION_MUSIC_RANDOM:
                    // The music actions are posted to the UI thread. The map actions call
                    // refreshPage directly on the calling thread, always with the current
                    // pageIndex.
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
                    refreshPage("shop", pageIndex, true);
                    break;
                case ACTION_MAP_DES_PARKING:
                    refreshPage("parking", pageIndex, true);
                    break;
                case ACTION_CLOSE_VOICE:
                    backButton.performClick();
                    break;
                default:
                    break;
            }
            // Runs after every action, including unmatched ones in default. Speech output,
            // recognition and audio capture are all stopped, and the main view is restored,
            // whatever was recognised.
            mainActivity.onVoiceCommandHandled();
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
            speechRecognizer.stopListening();
            audioHelper.stop();

            mainActivity.restoreMainView();
            stopTickTimer();
        }

        ;
    };
    private TranslateAnimation faceShake = new TranslateAnimation(-90f, 90f, -10f, 80f);
    private AnimatorSet animatorSet = new AnimatorSet();
    private Boolean expanded = false;
    private int faceOffset = 0;
    private List<Music> musicList = new ArrayList<Music>();
    ServiceConnection musicServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            MusicPlayService.MusicBinder binder = (MusicPlayService.MusicBinder) iBinder;
            if (binder == null) {
                Log.e("VoiceSynthesizer", "musicBinder is null");
            } else {
                Log.e("VoiceSynthesizer", "musicBinder is not null");
            }
            // A null binder leaves musicService null and the list empty. The list is a copy taken
            // at connect time and does not follow later changes in the service.
            musicService = binder != null ? binder.getService() : null;
            musicList.clear();
            if (musicService != null) {
                musicList.addAll(musicService.getMusicList());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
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
            updateVolumeScale(volume);
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            String text = ResultParser.parseResult(recognizerResult.getResultString());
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
            // The map is a LinkedHashMap, so segments join in the order their sn first arrived. A
            // repeated sn overwrites its text in place without moving it. If the JSON fails to
            // parse, sn stays null and the text is stored under the null key, which the map
            // accepts.
            for (String key : resultMap.keySet()) {
                resultBuffer.append(resultMap.get(key));
            }
            pageTag = resultBuffer.toString();

            Log.d("RecognizerResult", "======" + pageTag + "======");

            // Partial results only update pageTag. Every exit of this block either hands the text
            // on through sendRecognition or starts listening again. An empty result, a blank one,
            // a lone "。" and a rejected command all restart recognition.
            if (isLast == true) {
                if (!pageTag.isEmpty()) {
                    resultText.setText(String.format("\"%s\"", pageTag));
                    // 提示结束
                    MediaPlayer player = MediaPlayer.create(mainActivity, R.raw.complete);
                    player.start();
                    // 设置动画
                    cancelAnimations();
                    showIdleState();
                    if (null != pageTag && !pageTag.trim().equalsIgnoreCase("") && !pageTag.equals("。")) {
                        //  voice command
                        Log.e("VoiceRecognizers", "content " + pageTag);
                        speechRecognizer.stopListening();
                        // Listening is restarted only when sendRecognition returns false. When it
                        // returns true, the recognizer stays stopped.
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

        @Override
        public void onError(SpeechError speechError) {
            ToastUtil.showShortToast(getContext(), speechError.getErrorCode() + ":" + speechError.getErrorDescription());
            if (speechError.getErrorCode() == 10118) {
                // With pending work at the head of the queue, other than a tip, the UI is reset
                // and listenButton is clicked. Otherwise pending work is discarded and listening
                // restarts, but only while the fragment is still attached.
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
                // This error shows the no-network message and stops without restarting, so
                // recognition stays off until it is started again.
                ToastUtil.showShortToast(mainActivity, mainActivity.getString(R.string.common_no_network));
                speechRecognizer.stopListening();
                cancelAnimations();
            } else {
                // Any other error code restarts listening immediately.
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
    private int idleCount = 0;
    /**
     * 不断读取录音数据并写入语音识别器
     */
    private Thread audioThread = new Thread() {
        @Override
        public void run() {
            // The loop has no exit condition and runs as long as the thread lives. Null reads are
            // skipped, and each non-null chunk is written whole to speechRecognizer, which must be
            // set before this thread starts.
            while (true) {
                byte[] bs2 = AudioReader.readAudio(mainActivity, AudioConfig.getConfig());
                if (null != bs2) {
                    speechRecognizer.writeAudio(bs2, 0, bs2.length);
                }
            }
        }
    };

    public VoiceFragment() {
    }

    public static VoiceFragment newInstance() {
        VoiceFragment fragment = new VoiceFragment();
        return fragment;
    }

    /**
     * Scales the listening indicator with the input volume.
     *
     * @param value input volume
     */
    private void updateVolumeScale(int value) {
        Log.e("btnScale", "value is ==" + value);
        if (value <= 0) {
            /* 启动闪烁动画 */
            if (!fadeAnimator.isRunning()) {
                fadeAnimator.start();
            }
            loadingCircle.setScaleX(0.7f);
            loadingCircle.setScaleY(0.7f);
            // The glow animators start only when A is idle and tinyLeftAnimator exists and is
            // idle.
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
            // The fade may have been cancelled mid-cycle at any alpha, so alpha is reset to fully
            // opaque.
            loadingCircle.setAlpha(1f);

            // Maps volume linearly onto scale, starting at the 0.7 used for silence so there is no
            // jump. For example, 20 gives 20/100*2.5+0.7 = 1.2, and 100 gives 3.2.
            float btnScale = value / 100f * 2.5f + 0.7f;
            /**
             * 根据音量调整按钮大小
             */
            loadingCircle.setScaleY(btnScale);
            loadingCircle.setScaleX(btnScale);
            Log.d("VoiceFaceFragment", "btnScale:floatBounded " + btnScale * 2.5f);
            float valueF = (float) value;
            // The wave level is eight times the raw volume, so 20 becomes 160.
            setVoiceLevel(valueF * 8);
        }
    }

    public void clearViews() {
        container.removeAllViews();
    }

    public SpeechRecognizer getSpeechRecognizer() {
        return speechRecognizer;
    }

    private void initViews(View view) {
        animationSquare = view.findViewById(R.id.animation_square);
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
        voiceViewLayout = (RelativeLayout) view.findViewById(R.id.voice_view_rl);
        // Normal speaking part
        voiceWave1 = (VoiceViewWave) view.findViewById(R.id.voice_view1);
        recordWaveView = (VoiceViewWave) view.findViewById(R.id.voice_view2);
        voiceWave3 = (VoiceViewWave) view.findViewById(R.id.voice_view3);
        waveView = (VoiceViewWave) view.findViewById(R.id.voice_view4);
        // Animates from the view's current height to 75 and then holds at 75. The wave views must
        // be found before buildWaveAnimators runs.
        voiceHeightAnimator = ValueAnimator.ofInt(waveView.getLayoutParams().height, 75, 75);
        tinyLeftAnimator = ValueAnimator.ofInt(voiceWave1.getLayoutParams().height, 75, 75);
        voiceWave5 = (VoiceViewWave) view.findViewById(R.id.voice_view5);
        voiceWave6 = (VoiceViewWave) view.findViewById(R.id.voice_view6);
        voiceWave7 = (VoiceViewWave) view.findViewById(R.id.voice_view7);
        buildWaveAnimators();
        // Circle
        circle = (CircleView) view.findViewById(R.id.circle);
        circleRim = (CircleView) view.findViewById(R.id.circle_rim);

        spring = springSystem.b();
        spring.a(com.facebook.rebound.f.a(70, 4));

        leftEyeAnimator = ObjectAnimator.ofFloat(leftEye, "rotationX", 0f, 180f).setDuration(1000);
        // A repeat count of 6 gives seven flips of 1000 ms each, about 7 s in all. The mouth's 2
        // repeats give three runs.
        leftEyeAnimator.setRepeatCount(6);
        pulseAnimator = ObjectAnimator.ofFloat(rightEye, "rotationX", 0f, 180f).setDuration(1000);
        pulseAnimator.setRepeatCount(6);
        centerPulseAnimator = ObjectAnimator.ofFloat(mouth, "scaleY", 0.2f, 1f).setDuration(1000);
        centerPulseAnimator.setRepeatCount(2);
        loadingScaleX = ObjectAnimator.ofFloat(loadingCircle, "scaleX", 0.75f, 0.85f);
        loadingScaleX.setRepeatCount(0);
        loadingScaleY = ObjectAnimator.ofFloat(loadingCircle, "scaleY", 0.75f, 0.85f);
        loadingScaleY.setRepeatCount(0);
        fadeAnimator = ObjectAnimator.ofFloat(loadingCircle, "alpha", 0.0f, 1.0f);
        fadeAnimator.setDuration(1500);
        fadeAnimator.setInterpolator(new PulseInterpolator());
        // -1 equals ValueAnimator.INFINITE, so the fade and both rotations run until cancelled.
        fadeAnimator.setRepeatCount(-1);
        circleTransition = new AngleAnimation(circle, -280);
        circleTransition.setDuration(500);
        circleTransition.setRepeatCount(0);
        circleRotator = ObjectAnimator.ofFloat(circle, "rotation", 0f, -360f).setDuration(1000);
        circleRotator.setRepeatCount(-1);

        circleRimTransition = new AngleAnimation(circleRim, 260);
        circleRimTransition.setDuration(500);
        circleRimTransition.setRepeatCount(0);
        circleRimRotator = ObjectAnimator.ofFloat(circleRim, "rotation", 0f, 360f).setDuration(1000);
        circleRimRotator.setRepeatCount(-1);
    }

    /**
     * Plays the mouth animation the given number of times.
     */
    public void startMouthAnimation(int repeat) {
        // Cancelled first so the new duration and repeat count apply to a fresh run. Both settings
        // persist, so later starts, including startFaceAnimation, also run at 500 ms with this
        // repeat count.
        centerPulseAnimator.cancel();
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
        if (mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            /* 横屏：左移，上移 */
            faceOffset = faceContainer.getWidth() / 2 + faceContainer.getLeft() - panelLayout.getWidth() / 2;
            xAnimation = ObjectAnimator.ofFloat(faceContainer, "translationX", 0f, -faceOffset);
            yAnimation = ObjectAnimator.ofFloat(faceContainer, "translationY", 0f, panelLayout.getHeight() / 2 - panelLayout.getWidth());
        } else {
            /* 竖屏：右移，下移 */
            faceOffset = faceContainer.getTop() + faceContainer.getHeight() / 2 - panelLayout.getHeight() / 2;
            xAnimation = ObjectAnimator.ofFloat(faceContainer, "translationX", 0f, faceContainer.getHeight() / 2);
            yAnimation = ObjectAnimator.ofFloat(faceContainer, "translationY", 0f, faceOffset);
        }
        // Scale and translation always start from rest values (scale 1, translation 0). Calling
        // this while already expanded makes the face jump back before animating.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(faceContainer, "scaleX", 1f, 0.4f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(faceContainer, "scaleY", 1f, 0.4f);

        scaleXAnimator.setDuration(500);
        scaleYAnimator.setDuration(500);

        scaleXAnimator.start();
        scaleYAnimator.start();
        // Set as soon as the animations start, not when they finish.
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

        // Translation starts from the current position, but scale starts from the fixed 0.4 used
        // by expandFace.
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
        // This local list shadows the musicList field and is read fresh from the service, not from
        // the snapshot taken at connect time. musicService must already be connected.
        List<Music> musicList = musicService.getMusicList();
        Log.e("VoiceSynthesizer", "music size is" + musicList.size());
        if (musicList.size() > 0) {
            // Math.random() is in [0,1), so the index is always in range for a non-empty list. An
            // empty list falls back to loadPopularMusic.
            int randomIndex = (int) (Math.random() * musicList.size());
            musicService.playMusicById(musicList.get(randomIndex).getId());
            mainActivity.setMusicPlaying(true);
            backButton.performClick();
        } else {
            loadPopularMusic();
        }
    }

    public void pauseMusic() {
        musicService.pause();
        // Both the local player and the Ximalaya player manager are paused, so playback stops
        // whichever source is active.
        XmPlayerManager xmPlayerManager = musicService.getPlayerManager();
        if (xmPlayerManager != null)
            xmPlayerManager.pause();
        mainActivity.setMusicPlaying(false);
    }

    public void playMusic() {
        musicService.playNext(true);
        mainActivity.setMusicPlaying(true);
        backButton.performClick();
    }

    public void initPlayer() {
        // The returned instance is discarded; the call is made only for its effect.
        XmPlayerManager.getInstance(mainActivity);

        musicService.playPrevious();
        mainActivity.setMusicPlaying(true);
        backButton.performClick();
    }

    public ArrayList<Object> getPendingItems() {
        return pendingItems;
    }

    private void startFaceAnimation() {
        // Run scale spring animations.
        loadingCircle.setScaleX(0.2f);
        loadingCircle.setScaleY(0.2f);
        animationSquare.setScaleX(0);
        animationSquare.setScaleY(0);
        animationSquare.setVisibility(View.VISIBLE);
        loadingCircle.setVisibility(View.VISIBLE);

        spring.a(scaleListener);
        spring.a(2);
        spring.b(0);

        faceShake.setDuration(1000);
        // One reverse repeat makes the shake go out and come back, 2 s in total.
        faceShake.setRepeatCount(1);
        faceShake.setRepeatMode(Animation.REVERSE);

        // Running animators are cancelled first so each restart begins from its first frame
        // instead of being ignored mid-run.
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
        // A new set is built on each call rather than restarting the cancelled one.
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

}
