/*
 * Runs the animated voice-face screen. It creates a speech recognizer and synthesizer when its
 * view is built, sets both up from the app language, and restarts listening plus the face
 * animation on resume and on every tap of the voice button or face. restartListening depends on
 * the views and animators that initAnimations builds inside onCreateView, and the lifecycle
 * guarantees this because onResume always comes after onCreateView. The host activity and fragment
 * manager live in static fields shared by all instances, and onDestroy clears them only while they
 * still belong to this fragment. The recognizer and synthesizer are cancelled and destroyed in
 * onDestroyView.
 */
package im.autobot.drabefen.fragment.voice;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.umeng.analytics.MobclickAgent;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.utils.LanguageUtils;
import im.autobot.drabefen.utils.SpeechUtil;
import im.autobot.drabefen.utils.ToastUtil;
import im.autobot.drabefen.views.AngleAnimation;
import im.autobot.drabefen.views.CircleView;
import im.autobot.drabefen.views.PulseInterpolator;

public class VoiceFragment extends Fragment {

    /**
     * Set to this fragment in onAttach.
     */
    public  VoiceFragment instance;
    /**
     * Static and shared by every instance. It is assigned in onCreate and again in onCreateView,
     * and the cast means the host must be a MainActivity3 or a ClassCastException is thrown.
     */
    public static MainActivity3 mainActivity;
    public static FragmentManager fragmentManager;
    private CircleView circle, circleRim;
    public ImageButton voiceButton;
    private TextView userMessageText;
    private View animationSquare, leftEye, rightEye, mouth, face, circleLoading;
    private RelativeLayout messageLayout, subTabLayout, faceLayout;
    private FrameLayout contentFrame;
    /**
     * One spring system per fragment drives the single spring that scales the animation square.
     */
    private BaseSpringSystem springSystem = SpringSystem.create();
    private SpringScaleListener springListener;
    private Spring spring;
    /**
     * TranslateAnimation takes fromX, toX, fromY, toY in pixels, so the face moves from (-90, -10)
     * to (90, 80). startFaceAnimation sets its timing.
     */
    private TranslateAnimation translateAnimation = new TranslateAnimation(-90f, 90f, -10f, 80f);
    private ObjectAnimator loadingScaleX, loadingScaleY, mouthAnimator, leftEyeAnimator,
            rightEyeAnimator, circleAnimator, circleRimAnimator, loadingAlpha;
    private AnimatorSet loadingSet;
    private AngleAnimation circleMove, circleRimMove;
    private SpeechRecognizer recognizer;
    private RecognizerListener recognizerListener;
    private SpeechSynthesizer synthesizer;
    private SynthesizerCallback synthesizerCallback;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Kept static so other code can reach the fragment manager. onDestroy clears it only if it
        // is still this fragment's manager.
        fragmentManager = getFragmentManager();
        instance = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity3) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("ContentValues", "onCreateView");
        mainActivity = (MainActivity3) getActivity();
        // Both engines share an InitCallback, which shows a toast only when initialization
        // succeeds.
        recognizer = SpeechRecognizer.createRecognizer(mainActivity,new InitCallback());
        synthesizer = SpeechSynthesizer.createSynthesizer(mainActivity, new InitCallback());
        synthesizerCallback = new SynthesizerCallback();
        // Both engines are configured right after creation, before the first restartListening in
        // onResume can use them.
        configureRecognizer();
        configureSynthesizer();

        View view = inflater.inflate(R.layout.fragment_voice_face, container, false);
        voiceButton = (ImageButton) view.findViewById(R.id.btn_search_voice_f);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartListening();
            }
        });

        userMessageText = (TextView) view.findViewById(R.id.user_message_text);
        subTabLayout = (RelativeLayout) view.findViewById(R.id.sub_tab);
        initAnimations(view);
        faceLayout = (RelativeLayout) view.findViewById(R.id.layout_face);
        messageLayout = (RelativeLayout) view.findViewById(R.id.show_message);
        contentFrame = (FrameLayout) view.findViewById(R.id.content_frame);
        // A clickable root view consumes touches on the empty areas of this screen, so they do not
        // reach views beneath it.
        view.setClickable(true);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The engines are null if onCreateView never ran. Cancelling or stopping before destroy
        // ends any session still in progress.
        if (recognizer != null) {
            recognizer.cancel();
            recognizer.destroy();
        }
        if (synthesizer != null) {
            synthesizer.stopSpeaking();
            synthesizer.destroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fields are cleared only if they still point at this fragment's objects, so a newer
        // instance that already replaced them keeps its references.
        if (mainActivity == getActivity()) mainActivity = null;
        if (fragmentManager == getFragmentManager()) fragmentManager = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired across onResume and onPause for analytics.
        MobclickAgent.onPageStart("VoiceFragment");
        // Every return to this screen starts a fresh listening session with a replayed face
        // animation.
        restartListening();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("VoiceFragment");
    }

    private void configureRecognizer() {
        // 清空参数
        recognizer.setParameter("params", null);

        // Only the code "en" selects en_us recognition, and every other code, including "zh",
        // selects zh_cn.
        if(LanguageUtils.getLanguage(mainActivity).equalsIgnoreCase("en"))
            recognizer.setParameter("language", "en_us");
        else
            recognizer.setParameter("language", "zh_cn");
        // 设置返回结果格式
        recognizer.setParameter("result_type", "json");

        // 设置听写引擎
        recognizer.setParameter("engine_type", "cloud");

        recognizer.setParameter("asr_ptt", "0");

        recognizer.setParameter("speech_timeout","60000");
        recognizer.setParameter("vad_enable", "1");
        recognizer.setParameter("vad_bos", "4000");
        recognizer.setParameter("vad_eos", "1000");

    }

    /**
     * Only the code "zh" selects the Chinese voice and language. Every other code, including "en",
     * gets the English voice.
     */
    private void configureSynthesizer() {
        // 设置参数
        if (LanguageUtils.getLanguage(mainActivity).equalsIgnoreCase("zh")) {
            synthesizer.setParameter("voice_name", "xiaoyan");
            synthesizer.setParameter("language", "zh_cn");
        } else {
            synthesizer.setParameter("voice_name", "catherine");
            synthesizer.setParameter("language", "en_us");
        }
        synthesizer.setParameter("request_audio_focus", "true");

    }

    private void restartListening() {
        // Speech from both the synthesizer and SpeechUtil is stopped before the microphone is
        // reopened.
        if (synthesizer != null && synthesizer.isSpeaking())
            synthesizer.stopSpeaking();
        if (SpeechUtil.isSpeaking()) {
            SpeechUtil.stop();
        }
        // Any session in progress is stopped first, so the next startListening call always begins
        // a new one.
        recognizer.stopListening();
        recognizer.startListening(recognizerListener);
        startFaceAnimation();
    }

    /**
     * To init facial animations.
     */
    private void initAnimations(View view) {
        animationSquare = view.findViewById(R.id.animation_square);
        animationSquare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceButton.performClick();
            }
        });

        leftEye = view.findViewById(R.id.left_eye);
        rightEye = view.findViewById(R.id.right_eye);
        mouth = view.findViewById(R.id.mouth);
        face = view.findViewById(R.id.face);
        circleLoading = view.findViewById(R.id.circle_loading);
        circle = (CircleView) view.findViewById(R.id.circle);
        circleRim = (CircleView) view.findViewById(R.id.circle_rim);

        //To configure facial animation.
        spring = springSystem.createSpring();
        // Tension 70 with friction 4 gives a bouncy spring that overshoots its end value before it
        // settles.
        spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(70, 4));
        springListener = new SpringScaleListener();
        // The listener keeps this fragment so it can scale animationSquare on each spring update.
        springListener.voiceFragment = this;

        //To animate eyes and mouth.
        leftEyeAnimator = ObjectAnimator.ofFloat(leftEye, "rotationX", 0f, 180f).setDuration(1000);
        // Repeat count 6 plays the flip 7 times in total, at 1000 ms each, so the eyes flip for 7
        // seconds.
        leftEyeAnimator.setRepeatCount(6);
        rightEyeAnimator = ObjectAnimator.ofFloat(rightEye, "rotationX", 0f, 180f).setDuration(1000);
        rightEyeAnimator.setRepeatCount(6);
        mouthAnimator = ObjectAnimator.ofFloat(mouth, "scaleY", 0.2f, 1f).setDuration(1000);
        // Repeat count 2 gives 3 runs of 1000 ms, so the mouth moves for 3 seconds.
        mouthAnimator.setRepeatCount(2);

        //To enlarge loading elements.
        loadingScaleX = ObjectAnimator.ofFloat(circleLoading, "scaleX", 0.75f, 0.85f);
        // Both loading scale animators run once. loadingSet later sets their duration to 1500 ms.
        loadingScaleX.setRepeatCount(0);
        loadingScaleY = ObjectAnimator.ofFloat(circleLoading, "scaleY", 0.75f, 0.85f);
        loadingScaleY.setRepeatCount(0);
        //Breath with the circle loading elements.
        loadingAlpha = ObjectAnimator.ofFloat(circleLoading, "alpha", 0f, 1f);
        loadingAlpha.setDuration(1500);
        loadingAlpha.setInterpolator(new PulseInterpolator());
        // The alpha pulse repeats without end, with timing shaped by PulseInterpolator over each
        // 1500 ms cycle.
        loadingAlpha.setRepeatCount(ObjectAnimator.INFINITE);

        circleMove = new AngleAnimation(circle, -280);
        circleMove.setDuration(500);
        circleMove.setRepeatCount(0);
        //Rotate
        circleAnimator = ObjectAnimator.ofFloat(circle, "rotation", 0f, -360f).setDuration(1000);
        circleAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        circleRimMove = new AngleAnimation(circleRim, 260);
        circleRimMove.setDuration(500);
        circleRimMove.setRepeatCount(0);

        circleRimAnimator = ObjectAnimator.ofFloat(circleRim, "rotation", 0f, 360f).setDuration(1000);
        circleRimAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    private void startFaceAnimation() {
        // The loading circle starts at scale 0.2, and loadingSet then runs it from 0.75 to 0.85.
        circleLoading.setScaleX(0.2f);
        circleLoading.setScaleY(0.2f);

        // The square starts at scale 0 and becomes visible, and from then on the spring sets its
        // scale.
        animationSquare.setScaleX(0f);
        animationSquare.setScaleY(0f);
        animationSquare.setVisibility(View.VISIBLE);
        circleLoading.setVisibility(View.VISIBLE);

        spring.addListener(springListener);
        // With scale = 1 - value * 0.5, a start value of 2 gives scale 0 and the end value 0 gives
        // scale 1. An overshoot below 0 briefly makes the square larger than 1.
        spring.setCurrentValue(2);
        spring.setEndValue(0);

        translateAnimation.setDuration(1000);
        // One repeat in reverse mode moves the face out over 1 s and back over 1 s.
        translateAnimation.setRepeatCount(1);
        translateAnimation.setRepeatMode(Animation.REVERSE);

        // Running animations are cancelled first, so repeated restarts begin from the start
        // instead of overlapping.
        mouthAnimator.cancel();
        rightEyeAnimator.cancel();
        leftEyeAnimator.cancel();
        if (loadingSet != null) loadingSet.cancel();
        face.clearAnimation();

        face.startAnimation(translateAnimation);

        rightEyeAnimator.start();
        leftEyeAnimator.start();
        mouthAnimator.start();
        loadingAlpha.start();

        // A new set is built on each call. Its 1500 ms duration overrides the durations of its
        // child animators.
        loadingSet = new AnimatorSet();
        loadingSet.setDuration(1500);
        loadingSet.playTogether(loadingScaleX, loadingScaleY);
        loadingSet.start();

    }

    private class SpringScaleListener extends SimpleSpringListener {
        VoiceFragment voiceFragment;

        @Override
        public void onSpringUpdate(Spring spring) {
            float value = (float) spring.getCurrentValue();
            // A spring value of 1 gives scale 0.5, and a value of 0.5 gives 0.75.
            float scale = 1f - value * 0.5f;
            voiceFragment.animationSquare.setScaleX(scale);
            voiceFragment.animationSquare.setScaleY(scale);
        }
    }

    private class InitCallback implements InitListener {
        @Override
        public void onInit(int errorCode) {
            // An errorCode of 0 means success. Any other code shows nothing to the user.
            if (errorCode == 0) {
                ToastUtil.showShortToast(getActivity(), "Init Success");
            }
        }
    }

}
