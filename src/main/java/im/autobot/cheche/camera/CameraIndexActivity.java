/*
 * Shows a dash camera's live video and a summary of its media: picture and video counts on the
 * phone and on the camera, and how the camera's storage splits between video, pictures and free
 * space. onResume registers three broadcast receivers, checks the connection, starts the stream
 * through startCameraStream according to CameraHelper's device type, and schedules
 * refreshCameraCounts three seconds later. onPause releases the viewer, unregisters the receivers
 * and cancels that scheduled count. Camera commands run as Rx chains on the camera libraries'
 * executors, and their results are delivered on the main thread, where views change. streamStarted
 * limits the time-sync and SD-card checks to the first stream start of each activity instance.
 */
package im.autobot.cheche.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;
import com.quademex.adas.AdasClient;
import com.quademex.adas.bean.ConnectionResult;
import com.quademex.adas.constant.Parameter;
import com.quademex.ait.camera.CameraAit;
import com.quademex.camera.Camera;
import com.quademex.camera.response.CameraResponse;
import com.quademex.camera.response.FileInfo2;

import im.autobot.cheche.receiver.AitNetworkReceiver;
import im.autobot.cheche.util.AppUtils;
import im.autobot.cheche.util.CameraHelper;
import im.autobot.cheche.util.SettingsPrefs;
import im.autobot.cheche.util.WifiSettingsUtils;
import im.autobot.cheche.util.WxShareHelper;
import im.autobot.drabefen.R;
import im.autobot.drabefen.common.AppConfig;
import im.autobot.drabefen.common.ApplicationContext;
import im.autobot.drabefen.utils.LanguageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.LibVLC;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The activity is its own click listener: onClick dispatches on the view id for the settings
 * label, fullscreen, record state, picture and video areas, the guide, and the two share buttons
 * wired in onCreate.
 */
public class CameraIndexActivity extends Activity implements View.OnClickListener {

    @Bind(R.id.tv_photo_phone_num)
    TextView mCountPhotoPhoneTV;
    @Bind(R.id.tv_photo_camera_num)
    TextView mCountPhotoCameraTV;
    @Bind(R.id.rl_picture)
    RelativeLayout mPhotoRL;
    @Bind(R.id.tv_video_phone_num)
    TextView mCountVideoPhoneTV;
    @Bind(R.id.tv_video_camera_num)
    TextView mCountVideoCameraTV;
    @Bind(R.id.rl_video)
    RelativeLayout mVideoRL;
    @Bind(R.id.layout_storage)
    View mStorageV;
    @Bind(R.id.tv_size_video)
    TextView mSizeVideoTV;
    @Bind(R.id.tv_size_picture)
    TextView mSizePictureTV;
    @Bind(R.id.tv_size_idle)
    TextView mSizeIdleTV;
    @Bind(R.id.v_size_video)
    View mSizeVideoV;
    @Bind(R.id.v_size_picture)
    View mSizePictureV;
    @Bind(R.id.v_size_idle)
    View mSizeIdleV;
    @Bind(R.id.bg_video)
    ImageView bgVideo;
    @Bind(R.id.img_photo_camera)
    ImageView imgPhotoCamera;
    @Bind(R.id.img_video_camera)
    ImageView imgVideoCamera;
    @Bind(R.id.dashedline)
    View mDashedlineV;
    @Bind(R.id.tv_share)
    TextView mSetCameraTV;
    @Bind(R.id.tv_title)
    TextView mTitleTV;
    @Bind(R.id.iv_fullscreen)
    ImageView mFullscreenIV;
    @Bind(R.id.iv_record_state)
    ImageView mCameraStateIV;
    @Bind(R.id.fl)
    FrameLayout mFL;
    @Bind(R.id.progress_bar)
    ProgressBar mProgressBar;
    static final String TAG = CameraIndexActivity.class.getName();
    /**
     * All three receivers are created anew in each onResume and unregistered in onPause, so they
     * exist only while the activity is resumed.
     */
    private AitNetworkReceiver wifiReceiver;
    private CameraApReceiver apReceiver;
    private VersionReceiver versionReceiver;
    private SurfaceHolder surfaceHolder = null;
    private LibVLC libVlc = null;
    private int videoWidth;
    private int videoHeight;
    private int sourceWidth;
    private int sourceHeight;
    /**
     * Looked up by hand in onCreate rather than bound. Its post queue also carries refreshTask and
     * the delayed record-state refresh.
     */
    private VideoViewer videoView;
    /**
     * Static, so the last uri passed to startPlayback survives across instances of this activity.
     * The fullscreen button does nothing until this is non-null.
     */
    private static String currentVideoPath;
    /**
     * Holds the movie count from refreshCameraCounts, because the chain's next step replaces the
     * item with the JPEG count and the final subscriber needs both.
     */
    private Integer videoCount;
    /** Set in that chain when it stopped the camera's recording to count; read after the counts. */
    private boolean countStoppedRecording;
    private int mTimeoutCount = 0;
    /**
     * Selects the case in updateVideoLayout. 0 compares against the video's own ratio, 4 against
     * 16:9, 5 against 4:3, and 6 swaps the dimensions.
     */
    private int aspectMode = 0;
    /**
     * Guards the one-time work in startCameraStream. CameraApReceiver also sets it when a connect
     * broadcast arrives while the frame is already showing.
     */
    private boolean streamStarted = false;
    @SuppressLint("HandlerLeak")
    public Handler videoHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {

                case VideoViewer.MSG_VIDEOVIEWER_START:
                    Log.i(TAG, "handleMessage: MSG_VIDEOVIEWER_START");
                    mProgressBar.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // Must come before every access to the bound fields below, since they are null until this
        // call fills them.
        ButterKnife.bind(this);
        // The surface has no bound field, so it is found here; the generic findViewById infers the
        // VideoViewer type from the assignment.
        videoView = findViewById(R.id.surface);
        streamStarted = false;
        mTitleTV.setText(R.string.camera_camera);
        mSetCameraTV.setText(R.string.setting);
        mSetCameraTV.setVisibility(View.VISIBLE);
        // Each listener set in onCreate is this activity, so every tap lands in onClick and is
        // told apart by view id.
        mSetCameraTV.setOnClickListener(this);

        mCameraStateIV.setOnClickListener(this);
        mFullscreenIV.setOnClickListener(this);

        mPhotoRL.setOnClickListener(this);
        mVideoRL.setOnClickListener(this);
        // These three views have no fields; they are looked up only to attach the listener.
        findViewById(R.id.tv_guide).setOnClickListener(this);
        findViewById(R.id.tv_share_video).setOnClickListener(this);
        findViewById(R.id.tv_share_photo).setOnClickListener(this);
    }

    /**
     * First calls Camera.generateThumbnails for the picture and movie directories. It then sets
     * each phone-side count to the number of entries in the matching thumbnail directory, so it
     * counts thumbnails rather than media files. When a directory is missing or empty, listFiles
     * gives null or an empty array and the text keeps its previous value. In onResume this runs on
     * the main thread.
     */
    private void refreshMediaCounts() {
        Camera.generateThumbnails(AppConfig.pictureDir, AppConfig.downloadedPictureThumbDir);
        Camera.generateThumbnails(AppConfig.movieDir, AppConfig.downloadedMovieThumbDir);

        File thumbDir = new File(AppConfig.downloadedPictureThumbDir);
        File mediaDir = new File(AppConfig.pictureDir);
        File[] fs = thumbDir.listFiles();
        if (fs != null && fs.length > 0) {
            File[] fs2 = thumbDir.listFiles();
            int count = fs2.length;
            mCountPhotoPhoneTV.setText(count + "");
        }

        File videoThumbDir = new File(AppConfig.downloadedMovieThumbDir);
        File videoDir = new File(AppConfig.movieDir);
        File[] vfs = videoThumbDir.listFiles();
        if (vfs != null && vfs.length > 0) {
            File[] vfs2 = videoThumbDir.listFiles();
            int vcount = vfs2.length;
            mCountVideoPhoneTV.setText(vcount + "");
        }
    }


    /**
     * Camera-side counts. The movie count is taken when the camera answers and is not recording, or
     * when it is and stopRecording then succeeds; otherwise it is 0 and the video badge stays hidden. The
     * JPEG count runs in every case, and recording that was stopped for the count starts again after
     * it. A count of 0 hides both the icon and the number.
     */
    private void refreshCameraCounts() {
        CameraHelper.checkCameraAndRun(this, false, new Runnable() {
            @Override
            public void run() {
                CameraAit.queryRecordingStatus()
                        .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                            @Override
                            public Observable<Boolean> call(Boolean success) {
                                // Saved before the stop is tried. The next step clears it if the
                                // stop or the connection check fails, so a failed stop never leads
                                // to a restart.
                                countStoppedRecording = success;
                                if (success) {
                                    return CameraAit.stopRecording();
                                }
                                return CameraAit.checkConnection();
                            }
                        })
                        .flatMap(new Func1<Boolean, Observable<Integer>>() {
                            @Override
                            public Observable<Integer> call(Boolean success) {
                                if (success) {
                                    return CameraFileLister.countMovs();
                                }
                                countStoppedRecording = false;
                                // Emits 0 instead of ending the chain, which lets the JPEG count
                                // still run and makes the subscriber hide the video badge.
                                return Observable.just(0);
                            }
                        })
                        .flatMap(new Func1<Integer, Observable<Integer>>() {
                            @Override
                            public Observable<Integer> call(Integer integer) {
                                // The next step replaces this item with the JPEG count, so the
                                // movie count survives only through this field.
                                videoCount = integer;
                                return CameraFileLister.countJpegs();
                            }
                        })
                        .doOnNext(new Action1<Integer>() {
                            @Override
                            public void call(Integer integer) {
                                // The record command toggles, so it starts again what the count stopped.
                                if (countStoppedRecording) {
                                    CameraAit.startRecording().subscribe();
                                }
                            }
                        })
                        .subscribeOn(Schedulers.from(CameraAit.singleThreadExecutor))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Integer>() {
                            @Override
                            public void call(Integer integer) {
                                // Runs on the main thread because of observeOn. Here integer is
                                // the JPEG count, not the movie count.
                                if (integer == 0) {
                                    imgPhotoCamera.setVisibility(View.GONE);
                                    mCountPhotoCameraTV.setVisibility(View.GONE);
                                } else {
                                    imgPhotoCamera.setVisibility(View.VISIBLE);
                                    mCountPhotoCameraTV.setVisibility(View.VISIBLE);
                                    mCountPhotoCameraTV.setText(integer + "");
                                }
                                // videoCount is unboxed here. It was assigned earlier in the same
                                // chain before any item could reach this subscriber.
                                if (videoCount == 0) {
                                    imgVideoCamera.setVisibility(View.GONE);
                                    mCountVideoCameraTV.setVisibility(View.GONE);
                                } else {
                                    imgVideoCamera.setVisibility(View.VISIBLE);
                                    mCountVideoCameraTV.setVisibility(View.VISIBLE);
                                    mCountVideoCameraTV.setText(String.valueOf(videoCount));
                                }
                            }
                        });
            }
        });
    }

    /**
     * Posted on videoView three seconds after each onResume and removed in onPause. Pausing within
     * those three seconds cancels the camera count for that resume.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshCameraCounts();
        }
    };

    private final Handler progressHandler = new ProgressHandler();

    @SuppressLint("HandlerLeak")
    private class ProgressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 260) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The viewer gets the handler again on every resume, before either stream start below can
        // report MSG_VIDEOVIEWER_START.
        videoView.setHandler(videoHandler);
        showBluetoothPrompt();
        // Runs once now and once more two seconds after a true connection check, so the icon
        // catches up once the device answers.
        refreshRecordState();

        wifiReceiver = new AitNetworkReceiver();
        // Matches the platform Wi-Fi state-change broadcast by its action string.
        IntentFilter intentFilter = new IntentFilter("android.net.wifi.STATE_CHANGE");
        registerReceiver(wifiReceiver, intentFilter);

        apReceiver = new CameraApReceiver();
        IntentFilter apFilter = new IntentFilter("com.camera.ap");
        // Registered as not exported, so other apps cannot deliver the com.camera.ap and VERSION
        // broadcasts to these two receivers.
        ContextCompat.registerReceiver(this, apReceiver, apFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        versionReceiver = new VersionReceiver();
        IntentFilter versionFilter = new IntentFilter("VERSION");
        ContextCompat.registerReceiver(this, versionReceiver, versionFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Runs on Camera.singleExecutor and answers on the main thread. Only a true result does
        // anything; false leaves the immediate branch below in effect.
        CameraAit.checkConnection()
                .subscribeOn(Schedulers.from(Camera.singleExecutor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isHis4g) {
                        if (isHis4g) {
                            videoView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshRecordState();
                                }
                            }, 2000);
                            // Repeats the immediate branch below once the check answers. In one
                            // resume, startCameraStream can therefore run once at once and again
                            // here; streamStarted keeps its first-start work to a single run.
                            if (CameraHelper.isConnectedToDevice()) {
                                mFL.setVisibility(View.VISIBLE);
                                mDashedlineV.setVisibility(View.INVISIBLE);
                                CameraHelper.registerDeviceListeners(CameraIndexActivity.this);
                                startCameraStream();
                            } else {
                                mProgressBar.setVisibility(View.GONE);
                                mFL.setVisibility(View.INVISIBLE);
                                mDashedlineV.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

        // Decides at once from the current connection state. When disconnected, it hides the
        // frame, shows the dashed placeholder and drops the spinner.
        if (CameraHelper.isConnectedToDevice()) {
            mFL.setVisibility(View.VISIBLE);
            mDashedlineV.setVisibility(View.INVISIBLE);
            CameraHelper.registerDeviceListeners(CameraIndexActivity.this);
            startCameraStream();
        } else {
            mProgressBar.setVisibility(View.GONE);
            mFL.setVisibility(View.INVISIBLE);
            mDashedlineV.setVisibility(View.VISIBLE);
        }
        ensureCameraConnected();
        refreshStorageUsage();
        refreshMediaCounts();
        // The camera-side badges start hidden on every resume. refreshCameraCounts shows each one
        // only when its count is non-zero.
        imgVideoCamera.setVisibility(View.GONE);
        mCountVideoCameraTV.setVisibility(View.GONE);
        imgPhotoCamera.setVisibility(View.GONE);
        mCountPhotoCameraTV.setVisibility(View.GONE);
        videoView.postDelayed(refreshTask, 3000);
        MobclickAgent.onResume(this);
    }


    /**
     * Forces the locale from the sp_setting_lang preference, which defaults to zh. The value en,
     * in any letter case, selects English; every other value selects Chinese. The changed
     * configuration is applied to this activity's resources, then LanguageUtils.applyLanguage runs
     * on the app context.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        if (SettingsPrefs.getString(ApplicationContext.getAppContext(), "sp_setting_lang", "zh").equalsIgnoreCase("en")) {
            newConfig.setLocale(Locale.ENGLISH);
        } else if (SettingsPrefs.getString(ApplicationContext.getAppContext(), "sp_setting_lang", "zh").equalsIgnoreCase("zh")) {
            newConfig.setLocale(Locale.CHINESE);
        } else {
            newConfig.setLocale(Locale.CHINESE);
        }
        resources.updateConfiguration(newConfig, dm);
        LanguageUtils.applyLanguage(ApplicationContext.getAppContext());
    }

    /**
     * Shows the dialog only when an Ait-type camera is connected, Bluetooth is on, and the
     * EyeC_Ble flag is still false. The positive button sets the flag, so the prompt stops
     * appearing. Closing the dialog any other way leaves the flag false, and the prompt returns on
     * the next resume.
     */
    private void showBluetoothPrompt() {
        if (!SettingsPrefs.getBoolean(this, "EyeC_Ble", false) && CameraHelper.isConnectedToDevice() && CameraHelper.isCameraAitDevice() &&
                CameraHelper.isBluetoothEnabled()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.attention);
            builder.setMessage(R.string.close_bluetooth);
            builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SettingsPrefs.putBoolean(CameraIndexActivity.this, "EyeC_Ble", true);
                }
            });
            builder.show();
        }
    }

    /**
     * The progress bar shown here is hidden when the viewer sends MSG_VIDEOVIEWER_START. The uri is kept for
     * the fullscreen button.
     */
    private void startPlayback(final String uri) {
        mProgressBar.setVisibility(View.VISIBLE);
        currentVideoPath = uri;
        videoView.play(uri, true, 100);

    }


    private void ensureCameraConnected() {
        if (!CameraHelper.isConnectedToDevice()) {
            return;
        }
    }

    /**
     * Undoes onResume: it releases the viewer, unregisters the three receivers and cancels the
     * pending refreshTask. Each unregister needs the matching registration from onResume; the
     * platform throws IllegalArgumentException for a receiver that is not registered.
     */
    @Override
    protected void onPause() {
        if (videoView != null) {
            videoView.release();
        }

        if (libVlc != null) {
            libVlc = null;
        }

        unregisterReceiver(apReceiver);
        unregisterReceiver(wifiReceiver);
        unregisterReceiver(versionReceiver);
        // refreshTask was posted on videoView, so it must be removed from the same view to cancel
        // it.
        videoView.removeCallbacks(refreshTask);

        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Releases the viewer once more at destruction; onPause has already released it when the
     * activity was resumed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        libVlc = null;
        if (videoView != null) {
            videoView.release();
        }
    }


    /**
     * Sizes the video view to mFL's current size, adding 100 pixels of height for Camera-type
     * devices and 50 for Ait-type ones. It returns early while the window has zero width or
     * height. Example: a 1080x608 frame gives a 1080x708 view on a Camera device and 1080x658 on
     * an Ait device.
     */
    private void updateVideoLayout() {
        int sw = getWindow().getDecorView().getWidth();
        int sh = getWindow().getDecorView().getHeight();

        if (sw * sh == 0)
            return;

        // Example: a 1920x1080 source gives about 1.78, which scales the video ratio. Only an
        // exactly square source leaves the video ratio as width over height.
        double sourceAr = (double) sourceWidth / sourceHeight;
        double videoAr;
        if (sourceAr == 1.0D) {
            videoAr = (double) videoWidth / videoHeight;
        } else {
            videoAr = ((double) videoWidth * sourceAr) / (double) videoHeight;
        }

        double dar = (double) sw / (double) sh;

        // the aspect comparisons are computed but not applied to the layout
        switch (aspectMode) {
            case 0:
                int aspectComparison = dar < videoAr ? -1 : ((dar == videoAr) ? 0 : 1);
                break;
            case 4:
                // 1.7777… is 16:9 and 1.3333… is 4:3.
                aspectComparison = dar < 1.7777777777777777D ? -1 : ((dar == 1.7777777777777777D) ? 0 : 1);
                break;
            case 5:
                aspectComparison = dar < 1.3333333333333333D ? -1 : ((dar == 1.3333333333333333D) ? 0 : 1);
                break;
            case 6:
                sw = videoHeight;
                sh = videoWidth;
                break;
        }

        int width = mFL.getWidth();
        int height = mFL.getHeight();

        // set display size
        ViewGroup.LayoutParams lp = videoView.getLayoutParams();
        lp.width = width;
        lp.height = height;

        if (CameraHelper.isCameraDevice()) {
            lp.height = height + 100;
        } else if (CameraHelper.isCameraAitDevice()) {
            lp.height = height + 50;
        }

        videoView.setLayoutParams(lp);
        videoView.invalidate();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share:
                Intent setCameraIntent = new Intent(this, SetCameraActivity.class);
                startActivity(setCameraIntent);
                break;
            case R.id.iv_fullscreen:
                // Fullscreen needs both a connection and a uri from an earlier startPlayback. When
                // connected with no uri yet, the tap does nothing.
                if (CameraHelper.isConnectedToDevice()) {
                    if (currentVideoPath != null) {
                        CameraHelper.syncCameraTime();
                        VideoActivity.launch(this, true, currentVideoPath);
                    }
                } else {
                    Toast.makeText(CameraIndexActivity.this, R.string.camera_prompt_need_connect_camera, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_record_state:
                // While disconnected, the record icon opens Wi-Fi settings; while connected, it
                // does nothing.
                if (!CameraHelper.isConnectedToDevice()) {
                    WifiSettingsUtils.openWifiSettings(this);
                }
                break;
            case R.id.rl_picture:
                // The two list entries differ only in the last argument: rl_picture passes true
                // and rl_video passes false.
                CameraVideoListActivity.start(this, true, true);
                break;
            case R.id.rl_video:
                CameraVideoListActivity.start(this, true, false);
                break;
            case R.id.tv_guide:
                startActivity(new Intent(this, ChooseSetAutoBotActivity.class));
                break;
            case R.id.tv_share_video:
                // The chosen file comes back to onActivityResult as "path".
                startActivityForResult(new Intent(this, FileDisPlayActivity.class).putExtra("DIR", AppConfig.movieDir), 0);
                break;
            case R.id.tv_share_photo:
                // Uses the same request code 0 as the video button. onActivityResult tells the two
                // apart by the returned file's suffix, not by the code.
                startActivityForResult(new Intent(this, FileDisPlayActivity.class).putExtra("DIR", AppConfig.pictureDir), 0);
                break;
        }
    }

    /**
     * Branches on CameraHelper.getDeviceType. Type 3 syncs time through AdasClient and reads its
     * cycle record status. Type 2 sends a set-time command and separately queries recording. Type
     * 1 uses Camera.hasStorage as the icon state. Type 0 shows the no-record icon and the video
     * background. Any other type changes nothing.
     */
    private void refreshRecordState() {
        switch (CameraHelper.getDeviceType()) {
            case 3:
                AdasClient.getInstance()
                        .syncTime()
                        .subscribeOn(Schedulers.from(AdasClient.executor))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<ConnectionResult>() {
                            @Override
                            public void call(ConnectionResult info) {
                                // Stores the result in the static AdasClient.latestDeviceInfo. A
                                // null result counts as not recording, and start or starting both
                                // count as recording.
                                AdasClient.latestDeviceInfo = info;
                                updateRecordIcon(info != null && (info.cycleRecordStatus == Parameter.RecordStatsus.start || info.cycleRecordStatus == Parameter.RecordStatsus.starting));
                            }
                        });
                break;
            case 2:
                CameraAit.sendCommand(CameraAit.buildSetTimeUrl())
                        .subscribeOn(Schedulers.from(Camera.singleExecutor))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean success) {
                                // Success only shows a toast; a failed time set is silent.
                                if (success) {
                                    Toast.makeText(CameraIndexActivity.this, R.string.camera_check_time_success, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                CameraAit.queryRecordingStatus()
                        .subscribeOn(Schedulers.from(CameraAit.singleThreadExecutor))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean recording) {
                                updateRecordIcon(recording);
                            }
                        });
                break;
            case 1:
                Camera.hasStorage()
                        .subscribeOn(Schedulers.from(Camera.singleExecutor))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean state) {
                                // For type 1 the icon follows the storage check, not a recording
                                // query.
                                updateRecordIcon(state);
                            }
                        });
                break;
            case 0:
                mCameraStateIV.setImageResource(R.drawable.btn_home_record_no);
                bgVideo.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Goes through runOnUiThread, so it can be called from any thread; a caller already on the
     * main thread runs it at once. On Adas devices the icon is hidden in both states. On other
     * devices it shows the recording or connected image. The video background is hidden in every
     * case.
     */
    private void updateRecordIcon(final Boolean recording) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recording) {
                    if (CameraHelper.isAdasDevice()) {
                        mCameraStateIV.setVisibility(View.GONE);
                    } else {
                        mCameraStateIV.setImageResource(R.drawable.btn_home_record_ing);
                    }
                } else {
                    if (CameraHelper.isAdasDevice()) {
                        mCameraStateIV.setVisibility(View.GONE);
                    } else {
                        mCameraStateIV.setImageResource(R.drawable.btn_home_record_connect);
                    }
                }
                bgVideo.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows a horizontal progress dialog whose maximum is the file size in KB, then posts the file
     * as the multipart field file. On a response with status 0, the returned url goes to the share
     * dialog. Any other status, or a body that is not JSON, only closes the dialog. Any exception
     * while setting up is printed, and nothing is sent.
     */
    private <postFileBuilder> void uploadVideo(final File file) {
        try {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(getString(R.string.uploading));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCanceledOnTouchOutside(false);
            FileInputStream fis = new FileInputStream(file);
            // FileInputStream.available gives the byte count to read, divided down to whole KB.
            // Example: 5,242,880 bytes gives 5120, shown as "… kb/5120 kb".
            final int total = fis.available() / 1024;
            fis.close();
            progressDialog.setMax(total);
            progressDialog.setProgressNumberFormat("%1d kb/%2d kb");
            final String postUrl = AppConfig.uploadVideoUrl;
            String prefix = "video/mp4";
            // The uploaded name is the millisecond clock, a dash, then the original file name, so
            // repeated uploads of one file get distinct names.
            String filename = System.currentTimeMillis() + "-" + file.getName();
            final RequestCall requestCall = OkHttpUtils.post().url(postUrl).addFile("file", filename, file).addHeader("Accept", prefix).addHeader("Content-Type", prefix).build();
            progressDialog.setButton(getString(R.string.cancel_), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling makes the request fail with a cancelled call. onError then closes
                    // the dialog but skips the network-error toast.
                    requestCall.cancel();
                }
            });
            progressDialog.show();
            requestCall.execute(new StringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    try {
                        JSONObject obj = new JSONObject(response);
                        int ret = obj.optInt("status");
                        if (ret == 0) {
                            String videoPath = obj.optString("url");
                            WxShareHelper sh = new WxShareHelper();
                            sh.showWebpageShareDialog(CameraIndexActivity.this, videoPath);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void inProgress(float progress, long total, int id) {
                    // Scales the reported progress by the dialog's maximum. Example: with a
                    // maximum of 5120, a progress of 0.5 sets 2560.
                    progressDialog.setProgress((int) (progress * progressDialog.getMax()));
                }

                @Override
                public void onError(Call call, final Exception e, int id) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Cancelled calls end quietly; only other failures show the network-error
                    // toast.
                    if (!call.isCanceled()) {
                        Toast.makeText(CameraIndexActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 3 plays a fixed stream path on the AdasClient host and RTSP port. Type 2 asks the
     * camera for its live url. Type 1 switches to movie mode first. Other types start nothing.
     */
    private void startCameraStream() {
        switch (CameraHelper.getDeviceType()) {
            case 3:
                String rtspUri = "rtsp://" + AdasClient.getHost() + ":" + AdasClient.rtspPort + "/stream2";
                startPlayback(rtspUri);
                break;
            case 2:
                CameraAit.fetchLiveStreamUrl()
                        .subscribeOn(Schedulers.from(CameraAit.singleThreadExecutor))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String uri) {
                                // The first answer, whatever its uri, runs the time sync and
                                // SD-card check once per activity instance.
                                if (!streamStarted) {
                                    streamStarted = true;
                                    CameraHelper.syncCameraTime();
                                    CameraHelper.checkSdCard();
                                }
                                // Any uri not starting with rtsp, null included, is handled as a
                                // failure. It resets the Camera, CameraAit and AdasClient hosts to
                                // their defaults, calls Camera.enableWifiAp(false) and sends a
                                // camera broadcast.
                                if (uri != null && uri.startsWith("rtsp")) {
                                    startPlayback(uri);
                                } else {
                                    Camera.setCameraIp(Camera.defaultIp);
                                    CameraAit.setHost(CameraAit.defaultHost);
                                    AdasClient.setHost(AdasClient.hostUrl);
                                    Camera.enableWifiAp(false);
                                    CameraHelper.sendCameraBroadcast(CameraIndexActivity.this, false, true);
                                }
                            }
                        });
                break;
            case 1:
                Camera.setMode(com.quademex.camera.constant.Parameter.Mode.WIFI_APP_MODE_MOVIE)
                        .subscribeOn(Schedulers.from(Camera.singleExecutor))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean success) {
                                // Playback starts only after a successful switch to movie mode. A
                                // failed switch runs the same reset as type 2.
                                if (success) {
                                    if (!streamStarted) {
                                        streamStarted = true;
                                        CameraHelper.checkSdCard();
                                        CameraHelper.removeLastDevice();
                                        CameraHelper.syncCameraTime();
                                    }
                                    // The stream path is fixed and built on the camera's current
                                    // IP.
                                    String rtspUri = "rtsp://" + Camera.cameraIp + "/xxxx.mp4";
                                    startPlayback(rtspUri);
                                    // Runs right after play is requested, using the frame's size
                                    // at that moment.
                                    updateVideoLayout();
                                } else {
                                    Camera.setCameraIp(Camera.defaultIp);
                                    CameraAit.setHost(CameraAit.defaultHost);
                                    AdasClient.setHost(AdasClient.hostUrl);
                                    Camera.enableWifiAp(false);
                                    CameraHelper.sendCameraBroadcast(CameraIndexActivity.this, false, true);
                                }
                            }
                        });
                break;
        }
    }

    /**
     * Handles the file returned by FileDisPlayActivity. Paths ending in JPG open the image share
     * dialog, and paths ending in mp4 are uploaded. The checks are case-sensitive, so a path
     * ending in jpg or MP4 does neither. Any result other than RESULT_OK is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String filePath = data.getStringExtra("path");
            if (filePath.endsWith("JPG")) {
                WxShareHelper sh = new WxShareHelper();
                sh.showImageShareDialog(this, filePath);
            }
            if (filePath.endsWith("mp4")) {
                File file = new File(filePath);
                uploadVideo(file);
            }
        }
    }

    /**
     * Returns {video, picture, idle} in that order from this activity's private preferences, each
     * 0 before the first save. saveStorageSizes writes back in the same order.
     */
    long[] loadStorageSizes() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        return new long[]{preferences.getLong("video", 0), preferences.getLong("picture", 0), preferences.getLong("idle", 0)};
    }

    /**
     * Expects an array of at least three values, ordered video, picture, idle, like the one
     * loadStorageSizes returns.
     */
    void saveStorageSizes(long[] sizes) {
        SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
        editor.putLong("video", sizes[0]);
        editor.putLong("picture", sizes[1]);
        editor.putLong("idle", sizes[2]);
        // commit writes synchronously on the calling thread, which here is the main thread.
        editor.commit();
    }

    /**
     * Shows the cached sizes at once. For a connected device that is not Ait-type, it then asks
     * the camera for fresh ones. The raw-list response's value becomes the idle size. The file
     * list is summed by suffix, then saved and shown. A non-zero status in either response leaves
     * the cached figures on screen.
     */
    void refreshStorageUsage() {
        showStorageSizes(loadStorageSizes());

        if (!CameraHelper.isConnectedToDevice()) {
            return;
        }
        if (CameraHelper.isCameraAitDevice()) {
            return;
        }
        Camera.getRawFileList()
                .subscribeOn(Schedulers.from(Camera.singleExecutor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CameraResponse>() {
                    @Override
                    public void call(CameraResponse camera) {
                        if (camera.getStatus() != 0) {
                            return;
                        }
                        // The file-list request starts only after the raw-list request succeeds,
                        // and it captures idle from it.
                        final long idle = camera.getValue();
                        Camera.getFileList()
                                .subscribeOn(Schedulers.from(Camera.singleExecutor))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<CameraResponse>() {
                                    @Override
                                    public void call(CameraResponse m) {
                                        if (m.getStatus() != 0) {
                                            return;
                                        }
                                        long video = 0;
                                        long picture = 0;
                                        // JPG names add to pictures and every other name adds to
                                        // video. Example: a.JPG of 2 MB and b.MOV of 30 MB give
                                        // picture 2 MB and video 30 MB; a name ending in lowercase
                                        // jpg counts as video.
                                        for (FileInfo2 f : m.getFiles()) {
                                            if (f.getName().endsWith("JPG")) {
                                                picture += f.getSize();
                                            } else {
                                                video += f.getSize();
                                            }
                                        }

                                        long[] s = new long[]{video, picture, idle};
                                        saveStorageSizes(s);

                                        showStorageSizes(s);
                                    }
                                });
                    }
                });
    }

    /**
     * Hides the whole storage bar when the idle size is 0, even if video or pictures have sizes.
     * Each segment's layout weight is its byte count, so the segments share the row in proportion.
     * Example: 30, 2 and 68 units give 30%, 2% and 68% of the width.
     */
    void showStorageSizes(long[] s) {
        if (s[2] == 0) {
            mStorageV.setVisibility(View.GONE);
        } else {
            mStorageV.setVisibility(View.VISIBLE);
        }
        String sIdle = AppUtils.formatSize(s[2]);
        mSizeIdleTV.setText(sIdle);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mSizeIdleV.getLayoutParams();
        lp.weight = s[2];
        mSizeIdleV.setLayoutParams(lp);

        String sVideo = AppUtils.formatSize(s[0]);
        mSizeVideoTV.setText(sVideo);
        lp = (LinearLayout.LayoutParams) mSizeVideoV.getLayoutParams();
        lp.weight = s[0];
        mSizeVideoV.setLayoutParams(lp);

        String sPicture = AppUtils.formatSize(s[1]);
        mSizePictureTV.setText(sPicture);
        lp = (LinearLayout.LayoutParams) mSizePictureV.getLayoutParams();
        lp.weight = s[1];
        mSizePictureV.setLayoutParams(lp);
    }


    /**
     * When a VERSION broadcast's isNew extra is false or absent, shows a dialog. Its positive
     * button opens a fixed download address through a VIEW intent started from the app context,
     * which needs FLAG_ACTIVITY_NEW_TASK. Cancel only closes the dialog.
     */
    class VersionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            boolean isNew = bundle.getBoolean("isNew");
            if (!isNew) {
                new AlertDialog.Builder(CameraIndexActivity.this, R.style.AlertDialogCustom).setMessage(R.string.version_dialog_text).setPositiveButton(R.string.goto_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse("https://download.example/apk/app_3.2.apk");
                        intent.setData(content_url);
                        ApplicationContext.getAppContext().startActivity(intent);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
            }
        }
    }

    /**
     * A true msg extra with the frame already visible only marks the stream as started. Otherwise
     * it shows the frame, refreshes the record state and posts startCameraStream. A false msg
     * extra with the frame visible and no device connection shows a toast, releases the viewer and
     * switches to the placeholder. With the frame already hidden, it does nothing.
     */
    class CameraApReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception while handling is swallowed, so the views may be left partly updated.
            try {
                if ("com.camera.ap".equals(intent.getAction())) {
                    boolean resultType = intent.getBooleanExtra("msg", false);
                    boolean result = intent.getBooleanExtra("value", false);
                    Log.d(TAG, "onReceive: " + resultType);
                    if (resultType) {
                        if (mFL.getVisibility() == View.VISIBLE) {
                            streamStarted = true;
                            return;
                        }
                        mFL.setVisibility(View.VISIBLE);
                        mDashedlineV.setVisibility(View.INVISIBLE);
                        refreshRecordState();
                        // Posted rather than called, so startCameraStream runs on a later pass of
                        // the main loop, after this receiver returns.
                        videoView.post(new Runnable() {
                            @Override
                            public void run() {
                                startCameraStream();
                            }
                        });
                    } else if (mFL.getVisibility() == View.INVISIBLE) {
                        return;
                    } else if (!CameraHelper.isConnectedToDevice()) {
                        Toast.makeText(context, R.string.camera_camera_disconnected, Toast.LENGTH_LONG).show();
                        if (videoView != null) {
                            videoView.release();
                        }
                        mProgressBar.setVisibility(View.GONE);
                        mFL.setVisibility(View.INVISIBLE);
                        mDashedlineV.setVisibility(View.VISIBLE);
                        refreshRecordState();
                    }
                }
            } catch (Exception e) {

            }

        }
    }
}
