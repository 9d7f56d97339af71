package im.autobot.drabefen.fragment.voice;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.amap.api.services.core.PoiItem;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.umeng.analytics.MobclickAgent;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.adapter.ContactAdapter;
import im.autobot.drabefen.adapter.MusicListAdapter;
import im.autobot.drabefen.bean.Music;
import im.autobot.drabefen.bean.NewsItem;
import im.autobot.drabefen.fragment.audio.album.XmFmFragment;
import im.autobot.drabefen.fragment.navi.PoiResultAdapter;
import im.autobot.drabefen.service.MusicPlayService;
import im.autobot.drabefen.utils.DensityUtils;
import im.autobot.drabefen.utils.LanguageUtils;
import im.autobot.drabefen.utils.ToastUtil;
import im.autobot.drabefen.utils.SpeechUtil;
import im.autobot.drabefen.utils.audio.AudioHelper;
import im.autobot.drabefen.views.AngleAnimation;
import im.autobot.drabefen.views.CircleView;
import im.autobot.drabefen.views.VoiceViewWave;
import java.util.ArrayList;

public class VoiceFaceFragment extends Fragment {

    public static MainActivity3 mainActivity;

    protected String pageTag;
    private SpeechRecognizer speechRecognizer;
    private SpeechSynthesizer speechSynthesizer;
    private boolean recognizing = false;
    private String pendingText2 = "";
    private Boolean expanded;
    private int pageIndex = 1;
    private String lastQuery = "";
    private boolean nearbyMode = false;
    public static FragmentManager fragmentManager;
    public ImageButton backButton;

    // views
    private View animatedView;
    private RelativeLayout faceContainer, showMessageLayout;
    private CircleView circle, circleRim;
    private View loadingCircle;
    private VoiceViewWave waveView, voiceWave3, voiceWave5, voiceWave2, voiceWave6, voiceWave1, voiceWave7;
    private RelativeLayout pageTabLayout, panelLayout;
    private ImageButton imageButtonA, imageButtonB;
    private TextView hintText, resultText;
    public ImageButton listenButton;
    private ListView resultList;
    private FrameLayout contentFrame;

    // adapters
    private MusicListAdapter listAdapter;
    private ContactAdapter albumAdapter;
    private PoiResultAdapter poiAdapter;

    // animations
    private ObjectAnimator leftEyeAnimator, pulseAnimator, centerPulseAnimator, circleRotator, circleRimRotator, fadeAnimator;
    private AngleAnimation circleTransition, circleRimTransition;
    private AnimatorSet animatorSet;
    private ValueAnimator voiceHeightAnimator, mediumLeftAnimator, mediumRightAnimator, smallLeftAnimator, smallRightAnimator, tinyLeftAnimator, tinyRightAnimator, glowAnimatorA, glowAnimatorB, glowAnimatorC, glowAnimatorD;

    // helpers
    private AudioHelper audioHelper;
    private SynthesizerCallback synthCallback;
    private RecognizerListener recognizerListener;
    public VoiceFaceFragment voiceFragment;

    // system
    private Vibrator vibrator;
    public static MusicPlayService musicService;
    ServiceConnection musicServiceConnection;

    private class SpeechInitListener implements InitListener {
        @Override
        public void onInit(int code) {
            // Code 0 is success. Any other code is ignored without a message.
            if (code == 0) {
                ToastUtil.showShortToast(VoiceFaceFragment.this.getActivity(), "Init Success");
            }
        }
    }

    public void buildWaveAnimators() {
        // Each glow animator goes from base to base plus 5 dp and back within 100 ms. None is
        // started here.
        glowAnimatorA = ValueAnimator.ofInt(DensityUtils.dp2px(mainActivity, 85f), DensityUtils.dp2px(mainActivity, 90f), DensityUtils.dp2px(mainActivity, 85f));
        glowAnimatorA.setDuration(100L);
        glowAnimatorA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (Integer) valueAnimator.getAnimatedValue();
                waveView.getLayoutParams().height = animatedValue;
                waveView.requestLayout();
            }
        });
        glowAnimatorB = ValueAnimator.ofInt(DensityUtils.dp2px(mainActivity, 67f), DensityUtils.dp2px(mainActivity, 72f), DensityUtils.dp2px(mainActivity, 67f));
        glowAnimatorB.setDuration(100L);
        // Mirrored bars share one listener so each pair always has the same height.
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

    public void setVoiceLevel(final float currentVolume) {
        float adjustedVolume = DensityUtils.dp2px(mainActivity, 33f) + 6.0f * currentVolume;
        // Peak height grows by 6 px per unit of volume above the 33 dp rest height and is capped
        // at the 283 dp value. For example, a volume of 10 gives the 33 dp value plus 60 px. The
        // cap compares the truncated int, so fractional parts never push past it.
        final int maxHeightPx = (int) adjustedVolume > DensityUtils.dp2px(mainActivity, 283.0f) ? DensityUtils.dp2px(mainActivity, 283.0f) : (int) (DensityUtils.dp2px(mainActivity, 33.0f) + 6.0f * currentVolume);
        // A pulse starts only when voiceHeightAnimator already holds an animator that is not
        // running. Volume updates that arrive during the 600 ms centre pulse are dropped, and a
        // null field means no pulse at all.
        if (voiceHeightAnimator == null || voiceHeightAnimator.isRunning()) {
            return;
        }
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
     * Every animator field here must already be assigned; a null one throws NullPointerException.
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

    public void showIdleState() {
        // The loading set is cancelled before the loading circle is hidden and the idle rotations
        // start.
        animatorSet.cancel();
        loadingCircle.setVisibility(View.GONE);
        circleRotator.start();
        circle.startAnimation(circleTransition);
        circleRimRotator.start();
        circleRim.startAnimation(circleRimTransition);
    }

    /**
     * The inner circle turns -360 degrees and the rim turns +360 degrees, each once over 1 s, so
     * they spin in opposite directions.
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
     * Runs before onCreate, which relies on mainActivity being set here. The static fields are
     * overwritten by whichever instance attaches last.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fragmentManager = getFragmentManager();
        voiceFragment = this;
        mainActivity = (MainActivity3) getActivity();
        // "vibrator" is the value of Context.VIBRATOR_SERVICE.
        vibrator = (Vibrator) mainActivity.getApplication()
                .getSystemService("vibrator");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity.enterVoiceMode();
    }

    /**
     * Recognition uses English only when the language is "en"; anything else falls back to
     * Chinese. The synthesizer below tests for "zh" instead, so a third language gets Chinese
     * recognition with an English voice.
     */
    private void configureRecognizer() {
        // Setting "params" to null clears earlier parameters, so only the values below apply.
        speechRecognizer.setParameter("params", null);
        if (LanguageUtils.getLanguage(mainActivity)
                .equalsIgnoreCase("en")) {
            speechRecognizer.setParameter("language", "en_us");
        } else {
            speechRecognizer.setParameter("language", "zh_cn");
        }
        speechRecognizer.setParameter("result_type", "json");
        speechRecognizer.setParameter("engine_type", "cloud");
        speechRecognizer.setParameter("asr_ptt", "0");
        // The timeouts are in milliseconds. A session ends after 60 s, after 4 s without speech
        // starting, or after 1 s of silence following speech.
        speechRecognizer.setParameter("speech_timeout", "60000");
        speechRecognizer.setParameter("vad_enable", "1");
        speechRecognizer.setParameter("vad_bos", "4000");
        speechRecognizer.setParameter("vad_eos", "1000");
        // With -1, audio is written in by the app rather than read from the microphone.
        speechRecognizer.setParameter("audio_source", "-1");
    }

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("VoiceFaceFragment", "onCreateView");
        mainActivity = (MainActivity3) getActivity();
        speechRecognizer = SpeechRecognizer.createRecognizer(mainActivity, new SpeechInitListener());
        speechSynthesizer = SpeechSynthesizer.createSynthesizer(mainActivity, new SpeechInitListener());
        synthCallback = new SynthesizerCallback();
        audioHelper = AudioHelper.getInstance();
        configureRecognizer();
        configureSynthesizer();

        View view = inflater.inflate(R.layout.fragment_voice_face, container, false);

        // The service is started as well as bound so it keeps running after this fragment unbinds.
        Intent musicServiceIntent = new Intent(getActivity(), MusicPlayService.class);
        mainActivity.startService(musicServiceIntent);
        mainActivity.bindService(musicServiceIntent, musicServiceConnection, Context.BIND_AUTO_CREATE);

        backButton = (ImageButton) view.findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FragmentManager fm = mainActivity.getSupportFragmentManager();
                // The transaction runs only when the fragment in R.id.pop is a VoiceFaceFragment.
                if (fm.findFragmentById(R.id.pop) instanceof VoiceFaceFragment) {
                    VoiceFaceFragment frag = (VoiceFaceFragment) fm.findFragmentById(R.id.pop);
                    fm.beginTransaction().a(frag).c();
                }
                if (musicService != null && musicService.isAnyPlaying()) {
                    musicService.resume();
                }
                mainActivity.restoreMainPage();
                mainActivity.showMainControls();
                mainActivity.resumeMainState();
                audioHelper.stop();
                mainActivity.exitVoiceMode();
            }
        });

        listenButton = (ImageButton) view.findViewById(R.id.btn_search_voice_f);
        listenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mainActivity.onVoiceInputRequested();
                mainActivity.enterVoiceMode();
                audioHelper.stop();
                startListening();
                vibrator.vibrate(200);
                Log.d("VoiceFaceFragment", "onClick:face_layout.getWidth() " + faceContainer.getWidth());

                // expanded is a Boolean and is unboxed here, so it must be assigned before the
                // first click or this throws.
                if (!expanded) {
                    expandFace();
                }
            }
        });

        resultList = (ListView) view.findViewById(R.id.ai_bot_list);
        pageTabLayout = (RelativeLayout) view.findViewById(R.id.page_tab);

        imageButtonA = (ImageButton) view.findViewById(R.id.btn_next);
        imageButtonA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // POI results take precedence over the music list. With neither adapter set,
                // pageIndex stays unchanged. No upper bound is applied here.
                if (poiAdapter != null) {
                    pageIndex++;
                    refreshPage(lastQuery, pageIndex, nearbyMode);
                } else if (listAdapter != null) {
                    pageIndex++;
                    searchAlbums(lastQuery);
                }
            }
        });

        imageButtonB = (ImageButton) view.findViewById(R.id.btn_up);
        imageButtonB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pageIndex never drops below 1. At page 1 the button switches to its pressed
                // image and nothing reloads.
                if (pageIndex > 1) {
                    pageIndex--;
                    if (poiAdapter != null) {
                        refreshPage(lastQuery, pageIndex, nearbyMode);
                    } else if (listAdapter != null) {
                        searchAlbums(lastQuery);
                    }
                    imageButtonB.setImageResource(R.drawable.btn_up);
                } else {
                    imageButtonB.setImageResource(R.drawable.btn_up_pressed);
                }
            }
        });

        hintText = (TextView) view.findViewById(R.id.text_page_number);

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes getPendingItems(), so that list must match what resultList
                // shows.
                if (getPendingItems().size() > 0) {
                    Object item = getPendingItems().get(position);
                    if (item instanceof Music) {
                        musicService.playMusicById(((Music) item).getId());
                        mainActivity.setMusicPlaying(true);
                        // Reuses the back button's handler so picking a song leaves the page the
                        // same way a back press does.
                        backButton.performClick();
                    } else if (item instanceof Album) {
                        XmFmFragment xmFragment = XmFmFragment.newInstance();
                        xmFragment.setSourceType("track");
                        xmFragment.setAlbumId(((Album) item).getId() + "");
                        mainActivity.getSupportFragmentManager()
                                .beginTransaction()
                                .a(voiceFragment)
                                .a(R.id.pop, xmFragment, "xmtrackTag")
                                .c();
                    } else if (item instanceof PoiItem) {
                        // Navigation happens only while a map fragment exists; otherwise the tap
                        // does nothing.
                        if (mainActivity.getMapFragment() != null) {
                            mainActivity.navigateTo(((PoiItem) item).getLatLonPoint()
                                    .getLatitude(), ((PoiItem) item).getLatLonPoint()
                                    .getLongitude());
                        }
                    } else {
                        // Items that are not NewsItem, or a missing service, end the handler with
                        // no effect.
                        if (!(item instanceof NewsItem) || musicService == null) {
                            return;
                        }
                        // The service receives a shallow copy, so later changes to the pending
                        // list do not alter its queue. The items themselves are shared.
                        ArrayList copy = (ArrayList) getPendingItems().clone();
                        musicService.playSongs(copy, position);
                        listAdapter.setSelectedPosition(position);
                        listAdapter.notifyDataSetInvalidated();
                    }
                }
            }
        });

        resultText = (TextView) view.findViewById(R.id.user_message_text);
        panelLayout = (RelativeLayout) view.findViewById(R.id.sub_tab);

        initViews(view);

        faceContainer = (RelativeLayout) view.findViewById(R.id.layout_face);
        showMessageLayout = (RelativeLayout) view.findViewById(R.id.show_message);
        contentFrame = (FrameLayout) view.findViewById(R.id.content_frame);
        view.setClickable(true);
        return view;
    }

    /**
     * Speech output from either source is stopped before listening starts. Any open recognition
     * session is stopped so that startListening begins a fresh one.
     */
    public void startListening() {
        if (speechSynthesizer != null && speechSynthesizer.isSpeaking()) {
            speechSynthesizer.stopSpeaking();
        }
        if (SpeechUtil.isSpeaking()) {
            SpeechUtil.stop();
        }
        speechRecognizer.stopListening();
        audioHelper.start2(speechRecognizer);
        speechRecognizer.startListening(recognizerListener);
        startFaceAnimation();
        stopTickTimer();
    }

    /**
     * Recognizer and synthesizer are stopped before they are destroyed. super.onDestroy runs last,
     * after all cleanup.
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
        mainActivity.onVoicePageDestroyed();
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
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("VoiceFaceFragment");
        mainActivity.enterVoiceMode();
        // Deferred to the view's message queue so the fragment's views are attached first. Every
        // resume starts listening, expands the face and vibrates for 200 ms without any user
        // action.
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
     * Adapters receive new empty lists rather than cleared ones. The page label resets to "1" and
     * the tab is hidden.
     */
    public void clearResults() {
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
    }
}
