/*
 * Full-screen landscape player for a camera's live stream or a recorded clip, with toolbar actions
 * that talk to the camera. launch picks the URL form and, for HTTP playback on a camera device,
 * switches the device mode before the activity starts. onCreate reads the url and isLive extras
 * and lays out the live or playback controls. onResume starts the VideoViewer, a 700 ms progress
 * poll on mainHandler, a 500 ms SeekTask and, for HTTP sources, a 30 s HeartbeatTask; onPause
 * tears all of these down again. Camera replies arrive through RxJava on the main thread, and ADAS
 * control changes flow through controlHandler messages.
 */
package im.autobot.cheche.camera;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quademex.adas.AdasClient;
import com.quademex.adas.bean.ConnectionResult;
import com.quademex.ait.camera.CameraAit;
import com.quademex.camera.Camera;
import com.quademex.camera.constant.Parameter;

import im.autobot.cheche.util.AppUtils;
import im.autobot.cheche.util.CameraHelper;
import im.autobot.cheche.util.SettingsPrefs;
import im.autobot.drabefen.R;
import im.autobot.drabefen.common.ApplicationContext;
import im.autobot.drabefen.utils.DeviceUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VideoActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = VideoActivity.class.getCanonicalName();

    public static void launch(final Context context, final boolean isLive, final String url) {
        if (isLive) {
            context.startActivity(new Intent(context, VideoActivity.class).putExtra("url", url).putExtra("isLive", isLive));
        } else {
            if (url.startsWith("http")) {
                if (CameraHelper.isCameraDevice()) {
                    Camera.setMode(Parameter.Mode.WIFI_APP_MODE_PLAYBACK).subscribeOn(Schedulers.from(Camera.singleExecutor)).observeOn
                            (AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean b) {
                            context.startActivity(new Intent(context, VideoActivity.class).putExtra("url", url).putExtra("isLive", isLive));

                        }
                    });
                } else {
                    context.startActivity(new Intent(context, VideoActivity.class).putExtra("url", url).putExtra("isLive", isLive));
                }
            } else {
                context.startActivity(new Intent(context, VideoActivity.class).putExtra("url", "file://" + url).putExtra("isLive",
                        isLive));
            }
        }
    }

    /**
     * Filled by VideoActivity$$ViewBinder during ButterKnife.bind in onCreate; they are null
     * before that call.
     */
    @Bind(R.id.tv_ing)
    TextView mRecordTV;

    @Bind(R.id.btn_adas_assistance)
    ImageView mAssistanceIV;

    @Bind(R.id.btn_adas_preview)
    ImageView mPreviewIV;

    @Bind(R.id.tv_adas_calibrate)
    TextView mCalibrateTV;

    @Bind(R.id.rl_calibrate_guide)
    RelativeLayout mGuideRL;

    @Bind(R.id.tv_iknew)
    TextView mIKnewTV;

    @Bind(R.id.rl_live)
    RelativeLayout mPlayingRL;

    @Bind(R.id.rl_replay)
    RelativeLayout mVideoPlayRL;

    @Bind(R.id.btn_backplay_back)
    ImageView mPlayBackIV;

    @Bind(R.id.btn_isplay)
    ImageView mSwitchPlay;

    @Bind(R.id.seekbar)
    SeekBar mSeekbar;

    @Bind(R.id.tv_endTime)
    TextView mVideoEndTime;

    @Bind(R.id.tv_videoplay_time)
    TextView mVideoPlayTime;

    @Bind(R.id.progress_bar)
    ProgressBar mProgressBar;

    @Bind(R.id.ll_rec_recording)
    LinearLayout mRecAnimLL;

    @Bind(R.id.img_redot)
    ImageView mDotAnimIV;

    /**
     * The player view: its media player time and getTotalTime drive the progress poll, SeekTask,
     * the seek bar and both time labels.
     */
    @Bind(R.id.surface)
    VideoViewer mSurfaceView;

    /**
     * Set from the url extra in onCreate. startPlayback uses its http prefix to choose 1000
     * instead of 100 as the third argument to play, and to decide whether the heartbeat runs.
     */
    public String videoUrl = "";
    private boolean isRecording = false;
    private boolean hasEverCalibrated = false;
    /**
     * True for recorded clips. onCreate derives it as the negation of the isLive extra, and that
     * extra defaults to true, so a missing extra opens the live layout.
     */
    boolean isPlayback = false;
    /**
     * Set by the progress poll when the player time equals the total time. While it is set, the
     * play button restarts playback through startPlayback instead of resuming.
     */
    boolean isPlaybackFinished = false;
    /**
     * Starts false although onCreate makes the replay bar visible in playback mode. The first
     * surface tap therefore sets it visible again, and only the second tap hides the bar.
     */
    boolean controlsVisible = false;

    /**
     * Latest seek bar value from onProgressChanged, including updates made by SeekTask.
     * onStopTrackingTouch turns it into a seek target, and a value of 100 or more skips the seek.
     */
    int seekProgress = 0;

    private ImageView backIV;
    private ImageView cameraIV;
    private ImageView photoIV;
    private ImageView settingIV;
    private ImageView recordIV;
    private ImageView videoIV;

    FragmentManager fragmentManager;
    VideoSettingFragment settingFragment;

    private SurfaceHolder surfaceHolder = null;
    private LibVLC libVlc = null;
    private Media media;

    @SuppressLint("HandlerLeak")
    public Handler playHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == VideoViewer.MSG_VIDEOVIEWER_START) {
                dismissLoading();
                if (isPlayback) {
                    mProgressBar.setVisibility(View.GONE);
                    try {
                        updateTotalTime(mSurfaceView.getTotalTime(), mVideoEndTime);
                    } catch (Exception e) {
                    }
                }
            }
        }
    };

    /**
     * Hold the result of the matching vendor-specific DeviceUtils query and a code 1 to 4 for
     * which vendor matched. On other ROMs they stay false and 0, and both are passed to
     * DeviceUtils.adaptLayout.
     */
    private boolean vendorFlag; // 存取结果
    private int vendorType;

    /**
     * Opened in onCreate. showLoading creates a new one only when this is null, and dismissLoading
     * closes it only while it is showing.
     */
    private ProgressDialog processingDialog;

    private long startTime = 0L;
    /**
     * lastElapsedMillis is the last player time written to mVideoPlayTime and throttles its
     * redraws. currentPosition is the last player time the progress poll saw advance, with 0
     * meaning no baseline yet. startPlayback zeroes both.
     */
    long lastElapsedMillis = 0L;
    long currentPosition = 0L;

    /**
     * Carries the self-reposting progress poll. handleMessage returns early when WeakRefHandler's
     * getReference yields null.
     */
    public final Handler mainHandler = new PlaybackMessageHandler(this);

    private static class PlaybackMessageHandler extends WeakRefHandler<VideoActivity> {

        public PlaybackMessageHandler(final VideoActivity vc) {
            super(vc);
        }

        @Override
        public void handleMessage(Message message) {
            final VideoActivity videoActivity = getReference();
            if (videoActivity == null) {
                return;
            }

            switch (message.what) {
                case 3:
                    break;

                // 每 700ms 检查播放进度，进度不前进时显示缓冲
                case 160518:
                    // The spinner logic, traced: the first tick after startPlayback has
                    // currentPosition 0 and only records the time, say 4000. If the next tick
                    // still reads 4000 and the clip is not finished, the spinner shows. Once the
                    // time reaches, say, 4700, the spinner hides and 4700 becomes the new
                    // baseline. A player time of exactly 0 keeps the spinner visible.
                    if (videoActivity.mSurfaceView.getMediaPlayer() != null) {
                        // The end is detected only by exact equality with getTotalTime. The
                        // finished flag also keeps the spinner hidden at the end, where the time
                        // stops advancing.
                        if (videoActivity.mSurfaceView.getMediaPlayer().getTime() == videoActivity.mSurfaceView.getTotalTime()) {
                            videoActivity.isPlaybackFinished = true;
                        } else {
                            videoActivity.isPlaybackFinished = false;
                        }
                        if (videoActivity.mSurfaceView.getMediaPlayer().getTime() == 0) {
                            videoActivity.mProgressBar.setVisibility(View.VISIBLE);
                        }

                        Log.i(TAG, "160518" + videoActivity.currentPosition + "," +
                                videoActivity.mSurfaceView.getMediaPlayer().getTime() + "," + videoActivity.isPlaybackFinished);
                        try {
                            if (videoActivity.currentPosition == 0) {
                                videoActivity.currentPosition = videoActivity.mSurfaceView.getMediaPlayer().getTime();
                            } else {
                                if (videoActivity.currentPosition >= videoActivity.mSurfaceView.getMediaPlayer().getTime() &&
                                        !videoActivity.isPlaybackFinished) {
                                    videoActivity.mProgressBar.setVisibility(View.VISIBLE);
                                } else {
                                    videoActivity.mProgressBar.setVisibility(View.GONE);
                                    videoActivity.currentPosition = videoActivity.mSurfaceView.getMediaPlayer().getTime();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    // Re-posts itself whatever happened above, even while the player is null, so
                    // the poll runs every 700 ms from onResume until onPause removes the queued
                    // messages.
                    videoActivity.mainHandler.sendEmptyMessageDelayed(160518, 700);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the no-title and fullscreen
        // settings come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_video_player);
        // Fills the @Bind fields; bindViews and every step below dereference them.
        ButterKnife.bind(this);
        RelativeLayout root = findViewById(R.id.root);

        // 系统适配
        String romName = DeviceUtils.getRomName();
        if ("vivo".equals(romName)) {
            vendorFlag = DeviceUtils.queryVivoFlag(this);
            vendorType = 1;
        } else if ("HUAWEI".equals(romName)) {
            vendorFlag = DeviceUtils.queryHuaweiFlag(this);
            vendorType = 2;
        } else if ("OPPO".equals(romName)) {
            vendorFlag = DeviceUtils.queryOppoFlag(this);
            vendorType = 3;
        } else if ("Xiaomi".equals(romName)) {
            vendorFlag = DeviceUtils.queryXiaomiFlag();
            vendorType = 4;
        }

        Log.d(TAG, "onCreate: " + vendorFlag + vendorType);
        DeviceUtils.adaptLayout(this, vendorFlag, vendorType, root);

        videoUrl = getIntent().getStringExtra("url");
        isPlayback = !getIntent().getBooleanExtra("isLive", true);
        // Read here so bindViews can decide whether to show the calibration guide; onResume reads
        // it again because tv_iknew may have changed it meanwhile.
        hasEverCalibrated = SettingsPrefs.getBoolean(this, "sp_adas_has_ever_calibrate", false);
        bindViews();
        // Stays up until the player reports MSG_VIDEOVIEWER_START or the user cancels it.
        processingDialog = ProgressDialog.show(this, "", getString(R.string.prompt_processing));
        processingDialog.setCancelable(true);

        fragmentManager = this.getSupportFragmentManager();
        // The fragment is declared in the layout, so it exists by this point. hideSettings commits
        // a hide only if the fragment is showing, and in that case it schedules showControls 900
        // ms later.
        settingFragment = (VideoSettingFragment) fragmentManager.findFragmentById(R.id.fragment_video_setting);
        hideSettings();

        // GONE is overridden right away. Live mode makes the replay bar INVISIBLE and shows the
        // live controls. Playback mode shows the replay bar and a spinner, which playHandler or
        // the progress poll hides once frames advance.
        mVideoPlayRL.setVisibility(View.GONE);
        // btn_record_stop marks the playing state; onClick switches to btn_record_play on pause
        // and back on resume.
        mSwitchPlay.setImageResource(R.drawable.btn_record_stop);
        if (!isPlayback) {
            mVideoPlayRL.setVisibility(View.INVISIBLE);
            mPlayingRL.setVisibility(View.VISIBLE);
        } else {
            mPlayingRL.setVisibility(View.INVISIBLE);
            mVideoPlayRL.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        }

        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
                // Seeks once, on release. For example, progress 40 on a 120000 ms clip gives
                // Math.round(0.4 * 120000) = 48000 ms. lastElapsedMillis is zeroed so the time
                // label redraws even after a backward seek.
                if (mSurfaceView != null && seekProgress < 100) {
                    lastElapsedMillis = 0L;
                    mSurfaceView.getMediaPlayer().setTime(
                            Math.round((float) seekProgress / 100 * mSurfaceView.getTotalTime()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                seekProgress = progress;
            }
        });
    }

    /**
     * Created in onResume, then cancelled and nulled in onPause; a cancelled Timer accepts no new
     * tasks, so each resume builds a fresh one.
     */
    private Timer seekTimer;

    @Override
    protected void onResume() {
        // Requests landscape only when it differs from the current request.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // 侦听播放状态
        mSurfaceView.setHandler(playHandler);
        // Playback starts on every resume because onPause stops the viewer.
        startPlayback();

        // On ADAS devices the session id decides which buttons show, and the calibration guide
        // appears only in live mode until tv_iknew stores the flag. Other devices hide all three
        // ADAS controls.
        if (CameraHelper.isAdasDevice()) {
            refreshAdasState();
            hasEverCalibrated = SettingsPrefs.getBoolean(this, "sp_adas_has_ever_calibrate", false);
            if (!hasEverCalibrated && !isPlayback) {
                mGuideRL.setVisibility(View.VISIBLE);
            } else {
                mGuideRL.setVisibility(View.GONE);
            }
        } else {
            mAssistanceIV.setVisibility(View.GONE);
            mPreviewIV.setVisibility(View.GONE);
            mCalibrateTV.setVisibility(View.GONE);
        }

        checkRecordStatus();
        // The 700 ms poll runs only in playback. SeekTask is scheduled in both modes, but each run
        // checks isPlayback and does nothing when it is false.
        if (isPlayback) {
            mainHandler.sendEmptyMessage(160518);
        }
        seekTimer = new Timer();
        seekTimer.schedule(new SeekTask(), 0, 500);

        super.onResume();
    }

    @Override
    protected void onPause() {

        // Removes the queued progress polls; without this the self-reposting loop would keep
        // touching views after playback stops.
        if (isPlayback) {
            mainHandler.removeMessages(160518);
        }
        if (mSurfaceView != null) {
            mSurfaceView.stopPlayback();
        }

        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            // 已取消的 Timer 不能再调度，恢复时重新创建
            heartbeatTimer = null;
        }

        if (seekTimer != null) {
            seekTimer.cancel();
            seekTimer = null;
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        libVlc = null;
        if (mSurfaceView != null) {
            mSurfaceView.stopPlayback();
        }
        // Closes the processing dialog so it is not left attached to the window of a destroyed
        // activity.
        dismissLoading();
    }

    private void bindViews() {
        this.backIV = findViewById(R.id.btn_back);
        this.cameraIV = findViewById(R.id.btn_camera);
        this.photoIV = findViewById(R.id.btn_photo);
        this.settingIV = findViewById(R.id.btn_set);
        this.recordIV = findViewById(R.id.btn_ing);
        this.videoIV = findViewById(R.id.btn_video);

        backIV.setOnClickListener(this);
        cameraIV.setOnClickListener(this);
        photoIV.setOnClickListener(this);
        settingIV.setOnClickListener(this);
        recordIV.setOnClickListener(this);
        videoIV.setOnClickListener(this);
        mSwitchPlay.setOnClickListener(this);
        mPlayBackIV.setOnClickListener(this);
        mSurfaceView.setOnClickListener(this);
        mAssistanceIV.setOnClickListener(this);
        mPreviewIV.setOnClickListener(this);
        mCalibrateTV.setOnClickListener(this);
        mIKnewTV.setOnClickListener(this);

        mPlayingRL.setOnTouchListener(new ControlTouchListener());

        // ADAS devices never show the settings button, and the guide shows until calibration is
        // acknowledged. onResume repeats the guide decision and also hides the guide in playback.
        if (CameraHelper.isAdasDevice()) {
            settingIV.setVisibility(View.INVISIBLE);
            if (hasEverCalibrated) {
                mGuideRL.setVisibility(View.INVISIBLE);
            } else {
                mGuideRL.setVisibility(View.VISIBLE);
            }
        } else {
            mGuideRL.setVisibility(View.INVISIBLE);
            settingIV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the progress baselines so the next poll re-reads the position and the time label
     * redraws. It then posts the play call to mSurfaceView's queue, so play runs on the main
     * thread after the current callback returns.
     */
    private void startPlayback() {
        this.currentPosition = 0;
        this.lastElapsedMillis = 0L;
        this.startTime = System.currentTimeMillis();
        mSurfaceView.post(new Runnable() {
            @Override
            public void run() {
                if (!videoUrl.startsWith("http")) {
                    mSurfaceView.play(videoUrl, true, 100);
                } else {
                    startHeartbeat();
                    mSurfaceView.play(videoUrl, true, 1000);
                }
            }
        });
        if (media != null) {
            media.setEventListener(new Media.EventListener() {
                @Override
                public void onEvent(Media.Event event) {
                    if (media.getState() == Media.State.Playing) {
                        dismissLoading();
                        if (isPlayback) {
                            try {
                                updateTotalTime(mSurfaceView.getTotalTime(), mVideoEndTime);
                            } catch (Exception e) {
                            }
                        }
                    }
                    Log.d(TAG, "onEvent: type:" + event.type);
                    if (event.type == Media.Event.DurationChanged) {
                        Log.d(TAG, "onEvent:DurationChanged " + media.getDuration());
                    }
                }
            });
        }
    }

    private Timer heartbeatTimer;

    /**
     * Reuses an existing timer and schedules a new HeartbeatTask to run immediately and then every
     * 30000 ms. onPause cancels and drops the timer, so the next resume builds a new one.
     */
    private void startHeartbeat() {
        if (heartbeatTimer == null) {
            heartbeatTimer = new Timer();
        }
        heartbeatTimer.schedule(new HeartbeatTask(), 0, 30000);
    }

    /**
     * Each run starts CameraAit.enterPlayback on its single-thread executor and ignores the
     * Boolean reply. The TimerTask itself runs on the Timer's thread.
     */
    class HeartbeatTask extends TimerTask {
        @Override
        public void run() {
            CameraAit.enterPlayback().subscribeOn(Schedulers.from(CameraAit.singleThreadExecutor)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean success) {
                }
            });
        }
    }

    /**
     * Every 500 ms in playback, moves the seek bar and the time label on the UI thread. The bar
     * uses currentPosition, the poll's baseline, rather than the live time: 30000 of 120000 ms
     * gives 25. The label uses the player time and redraws at most once per second of media.
     */
    class SeekTask extends TimerTask {
        @Override
        public void run() {
            if (isPlayback) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSeekbar.setProgress((int) (100 * (currentPosition * 1.0f / mSurfaceView.getTotalTime())));
                        if (mSurfaceView.getMediaPlayer() != null) {
                            updateElapsedTime(mSurfaceView.getMediaPlayer().getTime(), mVideoPlayTime);
                        }
                    }
                });
            }
        }
    }

    /**
     * In live mode only, asks the connected device for its recording state and mirrors it in the
     * UI. CameraHelper.getDeviceType picks the API, and type 0 or any unlisted value does nothing.
     */
    private void checkRecordStatus() {
        if (isPlayback) {
            return;
        }

        switch (CameraHelper.getDeviceType()) {
            case 0:
                break;
            case 1:
                // For this type, the Boolean from Camera.hasStorage is what reaches updateRecordUi
                // as the recording flag.
                Camera.hasStorage()
                        .subscribeOn(Schedulers.from(Camera.singleExecutor))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean isRecording) {
                                updateRecordUi(isRecording);
                            }
                        });
                break;
            case 2:
                CameraAit.queryRecordingStatus()
                        .subscribeOn(Schedulers.from(CameraAit.singleThreadExecutor))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean isRecording) {
                                updateRecordUi(isRecording);
                            }
                        });
                break;
            case 3:
                // Syncs time and keeps the reply in AdasClient.latestDeviceInfo. Recording counts
                // as on for cycleRecordStatus start or starting, and as off for any other status
                // or a null reply. The UI update goes through controlHandler, so it runs after
                // this callback.
                AdasClient.getInstance()
                        .syncTime()
                        .subscribeOn(Schedulers.from(AdasClient.executor))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<ConnectionResult>() {
                            @Override
                            public void call(ConnectionResult info) {
                                AdasClient.latestDeviceInfo = info;
                                isRecording = (info != null) && ((info.cycleRecordStatus == com.quademex.adas.constant.Parameter.RecordStatsus.start) || (info.cycleRecordStatus == com.quademex.adas.constant.Parameter.RecordStatsus.starting));
                                controlHandler.sendEmptyMessage(msgRecordState);
                            }
                        });
                break;
        }
    }

    /**
     * Stores the flag in the field, then sets the record button image and the label text. On ADAS
     * devices the red-dot row stays invisible in both states. Elsewhere the row stays visible and
     * only its animation starts or stops.
     */
    private void updateRecordUi(Boolean isRecording) {
        if (isRecording) {
            this.isRecording = true;
            if (CameraHelper.isAdasDevice()) {
                mRecAnimLL.setVisibility(View.INVISIBLE);
            } else {
                mRecAnimLL.setVisibility(View.VISIBLE);
                AppUtils.showLoadingAnimation(mDotAnimIV, mRecAnimLL);
            }
            recordIV.setImageResource(R.drawable.btn_record_ing_pressed);
            mRecordTV.setText(R.string.camera_videoplay_recording);
        } else {
            this.isRecording = false;
            if (CameraHelper.isAdasDevice()) {
                mRecAnimLL.setVisibility(View.INVISIBLE);
            } else {
                mRecAnimLL.setVisibility(View.VISIBLE);
                AppUtils.hideLoadingAnimation(mDotAnimIV, mRecAnimLL);
            }

            recordIV.setImageResource(R.drawable.btn_record_ing);
            mRecordTV.setText("");
        }
    }

    /**
     * Handles two session ids. 0 shows assistance and calibrate with the full toolbar. 4 shows
     * only preview, hides the toolbar and cancels any pending msgPreviewStop. Any other id leaves
     * the views unchanged. onClick sends setCameraUI with 4 or 0 and then posts msgRefreshAdas, so
     * this runs after the reply.
     */
    private void refreshAdasState() {
        byte status = AdasClient.getInstance().getSessionId();
        switch (status) {
            case 0:
                mPreviewIV.setVisibility(View.INVISIBLE);
                mAssistanceIV.setVisibility(View.VISIBLE);
                mCalibrateTV.setVisibility(View.VISIBLE);
                showControls();
                break;
            case 4:
                mPreviewIV.setVisibility(View.VISIBLE);
                mRecordTV.setVisibility(View.INVISIBLE);
                mAssistanceIV.setVisibility(View.INVISIBLE);
                mCalibrateTV.setVisibility(View.INVISIBLE);
                hideControls();
                controlHandler.removeMessages(msgPreviewStop);
                break;
        }
    }

    /**
     * Reuses the dialog from onCreate and creates a new one only if none exists.
     */
    public void showLoading() {
        if (processingDialog == null) {
            processingDialog = ProgressDialog.show(this, "", getString(R.string.prompt_processing));
        }
        processingDialog.show();
    }

    /**
     * Dismisses only a dialog that is showing, so the overlapping calls from playHandler,
     * refreshPlayback and onDestroy do not conflict.
     */
    public void dismissLoading() {
        if (processingDialog != null && processingDialog.isShowing()) {
            processingDialog.dismiss();
        }
    }

    /**
     * Runs as the callback after a picture is taken. Once finish() has been called, it skips both
     * the dismiss and the restart.
     */
    public void refreshPlayback() {
        if (this.isFinishing()) {
            return;
        }

        dismissLoading();
        startPlayback();
    }

    /**
     * Acts only when the panel is hidden. It refreshes the panel's values with querySettings,
     * slides it in, and hides the toolbar 900 ms later from a new main-thread Handler.
     */
    public void showSettings() {
        if (settingFragment.isHidden()) {
            settingFragment.querySettings();
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
                    .show(settingFragment)
                    .commit();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideControls();
                }
            }, 900);
        }
    }

    /**
     * Counterpart of showSettings; onBackPressed uses it to close the panel before the activity
     * itself is left.
     */
    public void hideSettings() {
        if (!settingFragment.isHidden()) {
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
                    .hide(settingFragment)
                    .commit();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showControls();
                }
            }, 900);
        }
    }

    /**
     * Shows the whole toolbar. ADAS devices then hide settings again and show calibrate, keeping
     * the rule set in bindViews.
     */
    public void showControls() {
        backIV.setVisibility(View.VISIBLE);
        cameraIV.setVisibility(View.VISIBLE);
        photoIV.setVisibility(View.VISIBLE);
        settingIV.setVisibility(View.VISIBLE);
        recordIV.setVisibility(View.VISIBLE);
        mRecordTV.setVisibility(View.VISIBLE);
        videoIV.setVisibility(View.VISIBLE);

        if (CameraHelper.isAdasDevice()) {
            settingIV.setVisibility(View.INVISIBLE);
            mCalibrateTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the settings, record and video buttons, but leaves back, camera, photo and the record
     * label visible. ADAS devices also hide calibrate.
     */
    public void hideControls() {
        settingIV.setVisibility(View.INVISIBLE);
        recordIV.setVisibility(View.INVISIBLE);
        recordIV.setVisibility(View.INVISIBLE);
        videoIV.setVisibility(View.INVISIBLE);

        if (CameraHelper.isAdasDevice()) {
            settingIV.setVisibility(View.INVISIBLE);
            mCalibrateTV.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        if (!settingFragment.isHidden()) {
            hideSettings();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the last bounds given to setViewBounds. Before any call they are all 0, and
        // setViewBounds returns at once.
        setViewBounds(viewWidth, viewHeight, marginLeft, marginTop);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Formats milliseconds as m:ss: 65000 gives second 5, minute 1 and the text 1:05. Minutes do
     * not wrap, so 3725000 shows 62:05. The text changes only when the time is at least 1000 ms
     * past the last written value, which is why seeks and restarts zero lastElapsedMillis.
     */
    private void updateElapsedTime(long elapsedTime, TextView tv) {
        long second = (long) ((elapsedTime / 1000) % 60);
        long minute = (long) (elapsedTime / (1000 * 60));
        if (this.lastElapsedMillis + 1000 <= elapsedTime) {
            if (second > 9) {
                tv.setText(minute + ":" + second);
            } else {
                tv.setText(minute + ":0" + second);
            }
            this.lastElapsedMillis = elapsedTime;
        }
    }

    /**
     * Same m:ss format without throttling; it writes the clip length once playback starts.
     */
    private void updateTotalTime(long elapsedTime, TextView tv) {
        long second = (long) ((elapsedTime / 1000) % 60);
        long minute = (long) (elapsedTime / (1000 * 60));
        if (second > 9) {
            tv.setText(minute + ":" + second);
        } else {
            tv.setText(minute + ":0" + second);
        }
    }

    private int viewHeight;
    private int viewWidth;
    private int marginTop;
    private int marginLeft;

    /**
     * Ignores a call where width or height is 0, since their product is then 0, and keeps the
     * previous bounds. Otherwise it stores the bounds for onConfigurationChanged and posts what=3
     * to mainHandler.
     */
    public void setViewBounds(int viewWidth, int viewHeight, int marginLeft, int marginTop) {
        if (viewWidth * viewHeight == 0) {
            return;
        }
        VideoActivity.this.viewHeight = viewHeight;
        VideoActivity.this.viewWidth = viewWidth;
        VideoActivity.this.marginLeft = marginLeft;
        VideoActivity.this.marginTop = marginTop;
        Message msg = mainHandler.obtainMessage(3);
        mainHandler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_camera:
                switch (CameraHelper.getDeviceType()) {
                    case 1:
                        // Type 1 compares the card status with CardStatus ordinals. A removed card
                        // shows a toast. An inserted card shows the processing dialog and hands
                        // off to CameraHelper.takePictureOnStop with refreshPlayback as the
                        // callback. Any other status does nothing.
                        Camera.getCardCapacity()
                                .subscribeOn(Schedulers.from(Camera.singleExecutor))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Long>() {
                                    @Override
                                    public void call(Long state) {
                                        if (state == Parameter.CardStatus.CARD_REMOVED.ordinal()) {
                                            Toast.makeText(ApplicationContext.getAppContext(), R
                                                    .string.camera_prompt_please_insert_sdcard, Toast.LENGTH_SHORT).show();
                                        } else if (state == Parameter.CardStatus.CARD_INSERTED.ordinal()) {
                                            showLoading();
                                            CameraHelper.takePictureOnStop(VideoActivity.this, new Runnable() {
                                                @Override
                                                public void run() {
                                                    refreshPlayback();
                                                }
                                            });
                                        }
                                    }
                                });
                        break;
                    case 3:
                    // Types 2 and 3 share the CameraAit card query; type 0 and unlisted types
                    // ignore the tap.
                    case 2:
                        CameraAit.queryTfCard()
                                .subscribeOn(Schedulers.from(CameraAit.singleThreadExecutor))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean isInserted) {
                                        if (!isInserted) {
                                            Toast.makeText(ApplicationContext.getAppContext(), R
                                                    .string.camera_prompt_please_insert_sdcard, Toast.LENGTH_SHORT).show();
                                        } else {
                                            showLoading();
                                            CameraHelper.takePictureOnStop(VideoActivity.this, new Runnable() {
                                                @Override
                                                public void run() {
                                                    refreshPlayback();
                                                }
                                            });
                                        }
                                    }
                                });
                        break;
                }
                break;
            case R.id.btn_photo:
                CameraVideoListActivity.start(this, true, true);
                break;
            case R.id.btn_set:
                showSettings();
                break;
            case R.id.btn_video:
                CameraVideoListActivity.start(this, true, false, true);
                break;
            case R.id.btn_backplay_back:
                finish();
                break;
            case R.id.btn_isplay:
                if (mSurfaceView != null) {
                    // Uses the static VideoViewer.isPlaying. After the end was detected, playing
                    // again resets the seek and label state and calls startPlayback instead of
                    // resumePlayback.
                    if (VideoViewer.isPlaying()) {
                        mSurfaceView.pausePlayback();
                        mSwitchPlay.setImageResource(R.drawable.btn_record_play);
                    } else {
                        if (isPlaybackFinished) {
                            isPlaybackFinished = false;
                            seekProgress = 0;
                            lastElapsedMillis = 0L;
                            startPlayback();
                        } else {
                            mSurfaceView.resumePlayback();
                        }
                        mSwitchPlay.setImageResource(R.drawable.btn_record_stop);
                    }
                }
                break;
            case R.id.btn_adas_assistance:
                if (!CameraHelper.isAdasDevice()) {
                    break;
                }
                // Cancels a pending msgPreviewStop and shows the non-cancelable wait dialog. It
                // then sends setCameraUI(4), refreshes the ADAS views and closes the dialog 2500
                // ms after the reply.
                controlHandler.removeMessages(msgPreviewStop);
                showWaitDialog();
                AdasClient.getInstance()
                        .setCameraUI((byte) 4)
                        .subscribeOn(Schedulers.from(AdasClient.executor))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                controlHandler.sendEmptyMessage(msgRefreshAdas);

                                Observable.timer(2500L, TimeUnit.MILLISECONDS)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Action1<Long>() {
                                            @Override
                                            public void call(Long aLong) {
                                                waitDialog.dismiss();
                                            }
                                        });
                            }
                        });
                break;
            case R.id.btn_adas_preview:
                if (!CameraHelper.isAdasDevice()) {
                    break;
                }
                // Schedules msgPreviewStop for timeoutMs (5000 ms) before sending setCameraUI(0).
                // The stop message fires unless refreshAdasState sees session 4, or a touch on the
                // live layout during session 4 removes it.
                controlHandler.sendEmptyMessageDelayed(msgPreviewStop, timeoutMs);
                showWaitDialog();
                AdasClient.getInstance()
                        .setCameraUI((byte) 0)
                        .subscribeOn(Schedulers.from(AdasClient.executor))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                controlHandler.sendEmptyMessage(msgRefreshAdas);

                                Observable.timer(2500L, TimeUnit.MILLISECONDS)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Action1<Long>() {
                                            @Override
                                            public void call(Long aLong) {
                                                waitDialog.dismiss();
                                            }
                                        });
                            }
                        });
                break;
            case R.id.tv_adas_calibrate:
                if (!CameraHelper.isAdasDevice()) {
                    break;
                }
                startActivity(new Intent(this, SetAutoBotSGuideActivity.class).putExtra("step", 7));
                break;
            case R.id.tv_iknew:
                // Persists the acknowledgement, so later bindViews and onResume runs keep the
                // guide hidden.
                mGuideRL.setVisibility(View.GONE);
                SettingsPrefs.putBoolean(this, "sp_adas_has_ever_calibrate", true);
                break;
            case R.id.surface:
                // Surface taps toggle the replay bar in playback and are ignored in live mode.
                if (isPlayback) {
                    if (controlsVisible) {
                        controlsVisible = false;
                        mVideoPlayRL.setVisibility(View.GONE);
                    } else {
                        controlsVisible = true;
                        mVideoPlayRL.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * Consumes every touch on the live layout, since every branch returns true. During session 4
     * it also removes the pending msgPreviewStop, so the scheduled onPreviewStopped does not run.
     */
    @SuppressLint("ClickableViewAccessibility")
    private class ControlTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (4 == AdasClient.getInstance().getSessionId()) {
                controlHandler.removeMessages(msgPreviewStop);
                return true;
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                return true;
            }
            return true;
        }
    }

    private boolean blinkState = true;
    /**
     * The what codes handled by controlHandler. timeoutMs is the delay after which msgPreviewStop
     * calls onPreviewStopped.
     */
    private final int timeoutMs = 5000;
    private final int msgPreviewStart = 10;
    private final int msgPreviewStop = 11;
    private final int msgRecordState = 12;
    private final int msgRefreshAdas = 13;

    /**
     * Shows the full toolbar, picks the ADAS or non-ADAS button set by device type, and schedules
     * msgPreviewStop after 5000 ms so the controls hide again unless that message is removed.
     */
    private void onPreviewStarted() {
        backIV.setVisibility(View.VISIBLE);
        cameraIV.setVisibility(View.VISIBLE);
        photoIV.setVisibility(View.VISIBLE);
        settingIV.setVisibility(View.VISIBLE);
        recordIV.setVisibility(View.VISIBLE);
        mRecordTV.setVisibility(View.VISIBLE);
        videoIV.setVisibility(View.VISIBLE);

        if (CameraHelper.isAdasDevice()) {
            settingIV.setVisibility(View.INVISIBLE);
            mCalibrateTV.setVisibility(View.VISIBLE);
            mPreviewIV.setVisibility(View.INVISIBLE);
            mAssistanceIV.setVisibility(View.VISIBLE);
            mCalibrateTV.setVisibility(View.VISIBLE);
        } else {
            settingIV.setVisibility(View.VISIBLE);
            mCalibrateTV.setVisibility(View.INVISIBLE);
            mPreviewIV.setVisibility(View.INVISIBLE);
            mAssistanceIV.setVisibility(View.INVISIBLE);
            mCalibrateTV.setVisibility(View.INVISIBLE);
        }

        mainHandler.sendEmptyMessage(3);
        controlHandler.sendEmptyMessageDelayed(msgPreviewStop, timeoutMs);
        blinkState = !blinkState;
    }

    /**
     * Hides the toolbar and every ADAS control, and clears any further queued msgPreviewStop.
     */
    private void onPreviewStopped() {
        hideControls();
        mPreviewIV.setVisibility(View.INVISIBLE);
        mRecordTV.setVisibility(View.INVISIBLE);
        mAssistanceIV.setVisibility(View.INVISIBLE);
        mCalibrateTV.setVisibility(View.INVISIBLE);
        blinkState = !blinkState;
        mainHandler.sendEmptyMessage(3);
        controlHandler.removeMessages(msgPreviewStop);
    }

    private ProgressDialog waitDialog = null;

    /**
     * Created once as non-cancelable, so only the 2500 ms timers in onClick close it. Later calls
     * reshow the same dialog if it is hidden.
     */
    private void showWaitDialog() {
        if (waitDialog == null) {
            waitDialog = ProgressDialog.show(this, "", getString(R.string.camera_prompt_please_wait), false, false);
        } else {
            if (!waitDialog.isShowing()) {
                if (waitDialog != null) {
                    waitDialog.show();
                }
            }
        }
    }

    /**
     * Bound to the looper of the thread that creates the activity, it runs the ADAS UI updates in
     * order. The switch labels compile because the what fields are final int fields with constant
     * initializers.
     */
    private Handler controlHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgPreviewStart:
                    onPreviewStarted();
                    break;
                case msgPreviewStop:
                    onPreviewStopped();
                    break;
                case msgRecordState:
                    // Reads the isRecording field that checkRecordStatus set just before sending
                    // msgRecordState.
                    updateRecordUi(isRecording);
                    break;
                case msgRefreshAdas:
                    refreshAdasState();
                    break;
            }
        }
    };
}
