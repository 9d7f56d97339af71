/*
 * Shows and applies dashcam settings for three device families chosen by CameraHelper: Camera,
 * CameraAit, and otherwise the ADAS client. onCreateView binds the controls and hides the ones a
 * family does not offer. querySettings then reads the device's current values into the radio
 * groups and switch, and afterwards attaches the listeners. From then on RadioCheckListener maps
 * each checked button id to a setter, which opens the activity's loading view, runs the device
 * call on the client's executor and reports on the main thread through resultCallback, or through
 * its own observer for streaming resolution. The host must be a VideoActivity, whose loading,
 * playback-refresh and hide methods all paths share.
 */
package im.autobot.cheche.camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.quademex.adas.AdasClient;
import com.quademex.adas.bean.DeviceConfigs.LevelConfig;
import com.quademex.ait.camera.CameraAit;
import com.quademex.camera.Camera;
import com.quademex.camera.constant.Parameter;
import com.quademex.camera.response.CameraResponse;

import im.autobot.cheche.util.AppUtils;
import im.autobot.cheche.util.CameraHelper;
import im.autobot.drabefen.R;

import java.net.URL;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Views are bound in onCreateView; querySettings and onResume write to them, so both must run
 * after it.
 */
public class VideoSettingFragment extends Fragment {

    /**
     * Host activity captured in onCreate; every device callback below dereferences it when its
     * reply arrives on the main thread.
     */
    private VideoActivity activity;

    private View picLayout;
    private RelativeLayout simonLayout;
    private RelativeLayout recordResolutionLayout;

    private ImageView recordBackView;
    private RadioGroup picturePixelGroup;
    private RadioGroup recordResolutionGroup;
    private RadioGroup onlineResolutionGroup;
    private RadioGroup recordRateGroup;
    private RadioGroup sensorRateGroup;
    private SwitchCompat recordSwitch;
    private SeekBar lightSeekBar;
    private RadioButton radioWvga;
    private RadioButton radio720p;
    private RadioButton radioVga;

    /**
     * Last microphone state read from an AIT menu or from the cached ADAS device info; the Camera
     * branch of querySettings never sets it.
     */
    private boolean soundOn = false;

    /**
     * Shared completion for the single-step setters. It receives the device's boolean reply on the
     * main thread and closes the loading view the setter opened. On true it also calls
     * refreshPlayback, then shows a success or failure toast.
     */
    private Action1<Boolean> resultCallback = new Action1<Boolean>() {

        @Override
        public void call(Boolean success) {
            activity.dismissLoading();

            if (success) {
                activity.refreshPlayback();
                Toast.makeText(activity, R.string.prompt_setting_successed,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, R.string.prompt_setting_failed,
                        Toast.LENGTH_SHORT).show();
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws ClassCastException if the fragment is hosted by any other activity; it
        // runs before onCreateView and onResume, which both use the field.
        activity = (VideoActivity) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Seeds the slider with the current screen brightness. If listeners were already attached
        // by an earlier query, setProgress also fires SeekBarListener, which writes the same value
        // back.
        int brightness = AppUtils.getScreenBrightness(activity);
        lightSeekBar.setProgress(brightness);

        if (CameraHelper.isAdasDevice()) {
            AppUtils.setScreenBrightness(activity, brightness);
        } else {
            AppUtils.setScreenBrightness(activity, brightness);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_video_setting, container, false);

        picLayout = view.findViewById(R.id.rl_pic);
        picturePixelGroup = view.findViewById(R.id.rg_picture_pixel);
        recordSwitch = view.findViewById(R.id.tb_record);
        recordResolutionGroup = view.findViewById(R.id.rg_record_resolution);
        onlineResolutionGroup = view.findViewById(R.id.rg_online_resolution);
        recordRateGroup = view.findViewById(R.id.rg_record_rate);
        simonLayout = view.findViewById(R.id.rl_simon);
        recordResolutionLayout = view.findViewById(R.id.rl_record_resolution);
        sensorRateGroup = view.findViewById(R.id.rg_sensor_rate);
        lightSeekBar = view.findViewById(R.id.sb_light);
        recordBackView = view.findViewById(R.id.iv_record_set_back);

        // INVISIBLE hides the 720P and WVGA buttons but keeps their space in the row, while GONE
        // removes VGA and the streaming-resolution rows. getChildAt still counts hidden buttons,
        // so the index-based checks in querySettings are unaffected.
        if (CameraHelper.isCameraAitDevice()) {
            picLayout.setVisibility(View.GONE);
            radio720p = view.findViewById(R.id.rb_720P);
            radioWvga = view.findViewById(R.id.rb_WVGA);
            radioVga = view.findViewById(R.id.rb_VGA);

            radio720p.setVisibility(View.INVISIBLE);
            radioWvga.setVisibility(View.INVISIBLE);
            radioVga.setVisibility(View.GONE);
            view.findViewById(R.id.rl_online_resolution).setVisibility(View.GONE);
            view.findViewById(R.id.above_online).setVisibility(View.GONE);
        } else if (CameraHelper.isAdasDevice()) {
            picLayout.setVisibility(View.GONE);
            picturePixelGroup.setVisibility(View.GONE);
            simonLayout.setVisibility(View.GONE);
            recordResolutionLayout.setVisibility(View.GONE);
            view.findViewById(R.id.rl_online_resolution).setVisibility(View.GONE);
            view.findViewById(R.id.above_online).setVisibility(View.GONE);
        }

        // The back arrow only asks the activity to hide the settings; it sends nothing to the
        // device.
        recordBackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.hideSettings();
            }
        });
        return view;
    }

    /**
     * 查询配置信息
     */
    public void querySettings() {
        // Camera branch: one getFileInfo reply fills every group.
        if (CameraHelper.isCameraDevice()) {
            Camera.getFileInfo().subscribeOn(Schedulers.from(Camera.singleExecutor)).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<CameraResponse>() {

                        @Override
                        public void call(CameraResponse cameraResponse) {
                            try {
                                ((RadioButton) picturePixelGroup.getChildAt(cameraResponse.getStatusByCmd("1002"))).setChecked(true);
                                ((RadioButton) recordResolutionGroup.getChildAt(cameraResponse.getStatusByCmd("2002"))).setChecked(true);
                                ((RadioButton) onlineResolutionGroup.getChildAt(cameraResponse.getStatusByCmd("2010"))).setChecked(true);
                                ((RadioButton) recordRateGroup.getChildAt(cameraResponse.getStatusByCmd("2005"))).setChecked(true);
                                ((RadioButton) sensorRateGroup.getChildAt(cameraResponse.getStatusByCmd("2011"))).setChecked(true);

                                // The switch is on exactly when the status equals the ordinal of
                                // Parameter.Switch.ON.
                                boolean recordOn = cameraResponse.getStatusByCmd("2007") == Parameter.Switch.ON
                                        .ordinal();
                                recordSwitch.setChecked(recordOn);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Attaching listeners only after the values are restored means that,
                            // on the first query, the setChecked calls above do not send the same
                            // settings back to the device.
                            addListeners();
                        }

                    });
        } else if (CameraHelper.isCameraAitDevice()) {
            // AIT branch: fetchMenu yields the camera menu as text. Each key is parsed in its own
            // try, so a missing key leaves only its own control unchanged.
            CameraAit.fetchMenu().subscribeOn(Schedulers.from(CameraAit.singleThreadExecutor))
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {

                @Override
                public void call(String menuString) {
                    if (menuString != null) {
                        try {
                            // The value is the text between "GSensor=" and the next line
                            // separator. For "GSensor=LEVEL2" followed by a newline, gSensor[0] is
                            // "LEVEL2", which checks the third button. If the key is absent, split
                            // returns one element and index 1 throws, which the catch absorbs.
                            String[] gSensor =
                                    menuString.split("GSensor=")[1].split(System
                                            .getProperty("line.separator"));

                            // OFF, LEVEL0, LEVEL2 and LEVEL4 map to buttons 0 to 3, the same
                            // strings the AIT G-sensor setters send. Any other value leaves the
                            // group as it was.
                            if ("OFF".equals(gSensor[0])) {
                                ((RadioButton) sensorRateGroup
                                        .getChildAt(0)).setChecked(true);
                            } else if ("LEVEL0".equals(gSensor[0])) {
                                ((RadioButton) sensorRateGroup
                                        .getChildAt(1)).setChecked(true);
                            } else if ("LEVEL2".equals(gSensor[0])) {
                                ((RadioButton) sensorRateGroup
                                        .getChildAt(2)).setChecked(true);
                            } else if ("LEVEL4".equals(gSensor[0])) {
                                ((RadioButton) sensorRateGroup
                                        .getChildAt(3)).setChecked(true);
                            }
                        } catch (Exception e) {
                        }

                        try {
                            String[] exposure =
                                    menuString.split("EV=")[1].split(System
                                            .getProperty("line.separator"));

                            // On AIT devices the exposure value is shown in recordRateGroup. The
                            // position in this list is the child index to check: "EV0" is position
                            // 6 and checks the seventh button. The setters below send 12 minus
                            // that position, so EVN033 at position 7 is written with index 5 by
                            // rb_N03.
                            String[] evArray =
                                    new String[]{"EVP200", "EVP167", "EVP133",
                                            "EVP100", "EVP067", "EVP033", "EV0",
                                            "EVN033", "EVN067", "EVN100", "EVN133",
                                            "EVN167", "EVN200"};
                            for (int i = 0; i < evArray.length; i++) {
                                if (evArray[i].equals(exposure[0])) {
                                    ((RadioButton) recordRateGroup
                                            .getChildAt(i)).setChecked(true);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                        }

                        try {
                            String[] soundIndicator =
                                    menuString.split("SoundIndicator=")[1].split(System
                                            .getProperty("line.separator"));

                            // Only the exact text "ON" counts as on; any other value turns the
                            // switch off.
                            soundOn = "ON".equals(soundIndicator[0]);
                            recordSwitch.setChecked(soundOn);
                        } catch (Exception e) {
                        }
                    }

                    // Runs even when menuString is null or every parse failed, so the controls
                    // still respond to the user.
                    addListeners();
                }
            });
        } else {
            // ADAS branch: getVersion replies with a LevelConfig whose firstLevel selects the
            // sensor button.
            AdasClient.getInstance().getVersion()
                    .subscribeOn(Schedulers.from(AdasClient.executor)).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<LevelConfig>() {

                        @Override
                        public void call(LevelConfig levelConfig) {
                            // addListeners below runs before this reply arrives. The listener is
                            // detached so that restoring the level does not trigger setGsensor,
                            // then reattached afterwards.
                            sensorRateGroup.setOnCheckedChangeListener(null);
                            try {
                                if (levelConfig.firstLevel == com.quademex.adas.constant.Parameter.Level.close) {
                                    ((RadioButton) sensorRateGroup
                                            .getChildAt(0)).setChecked(true);
                                } else if (levelConfig.firstLevel == com.quademex.adas.constant.Parameter.Level.low) {
                                    ((RadioButton) sensorRateGroup
                                            .getChildAt(1)).setChecked(true);
                                } else if (levelConfig.firstLevel == com.quademex.adas.constant.Parameter.Level.middle) {
                                    ((RadioButton) sensorRateGroup
                                            .getChildAt(2)).setChecked(true);
                                } else if (levelConfig.firstLevel == com.quademex.adas.constant.Parameter.Level.high) {
                                    ((RadioButton) sensorRateGroup
                                            .getChildAt(3)).setChecked(true);
                                }
                            } catch (Exception e) {
                            }
                            sensorRateGroup.setOnCheckedChangeListener(new RadioCheckListener());
                        }

                    });

            // The audio state comes synchronously from the cached latestDeviceInfo. Any exception,
            // such as a null field, leaves the switch unchanged.
            try {
                soundOn =
                        AdasClient.latestDeviceInfo.audioRecordStatus == com.quademex.adas.constant.Parameter.Switch.ON;
                recordSwitch.setChecked(soundOn);
            } catch (Exception e) {
            }

            // Runs right away, without waiting for the getVersion reply above.
            addListeners();
        }
    }

    /**
     * 添加监听
     */
    private void addListeners() {
        // One listener instance serves all five groups and dispatches on the checked id alone, so
        // ids must be unique across groups. clearCheck reports -1, which matches no branch and
        // sends nothing.
        RadioCheckListener radioCheckListener = new RadioCheckListener();
        picturePixelGroup.setOnCheckedChangeListener(radioCheckListener);
        recordResolutionGroup.setOnCheckedChangeListener(radioCheckListener);
        onlineResolutionGroup.setOnCheckedChangeListener(radioCheckListener);
        recordRateGroup.setOnCheckedChangeListener(radioCheckListener);
        sensorRateGroup.setOnCheckedChangeListener(radioCheckListener);

        RecordSwitchListener recordSwitchListener = new RecordSwitchListener();
        recordSwitch.setOnCheckedChangeListener(recordSwitchListener);

        SeekBarListener lightChangeListener = new SeekBarListener();
        lightSeekBar.setOnSeekBarChangeListener(lightChangeListener);
    }

    /**
     * 改变录音开关
     */
    private void applyRecordSwitch(boolean isChecked) {
        // Both forms are computed, but each branch uses one: Camera takes the enum, and AIT takes
        // the string for its microphone URL.
        Parameter.Switch sw = isChecked ? Parameter.Switch.ON : Parameter.Switch.OFF;
        String swStr = isChecked ? "ON" : "OFF";
        // Paired with dismissLoading in resultCallback, which runs once the chosen branch replies.
        activity.showLoading();

        if (CameraHelper.isCameraDevice()) {
            Camera.setSwitchState(sw)
                    .subscribeOn(Schedulers.from(Camera.singleExecutor))
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(resultCallback);
        } else if (CameraHelper.isCameraAitDevice()) {
            CameraAit.sendCommand(CameraAit.buildSetMicUrl(swStr))
                    .subscribeOn(Schedulers.from(CameraAit.singleThreadExecutor))
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(resultCallback);
        } else {
            // ADAS 设备的开关值与选中状态相反
            com.quademex.adas.constant.Parameter.Switch switchValue =
                    isChecked ? com.quademex.adas.constant.Parameter.Switch.OFF
                            : com.quademex.adas.constant.Parameter.Switch.ON;
            AdasClient.getInstance().setAudioRecord(switchValue)
                    .subscribeOn(Schedulers.from(AdasClient.executor)).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultCallback);
        }
    }

    /**
     * 设置照片的格式
     */
    private void setPhotoSize(Parameter.PhotoSize photoSize,
                              URL url) {
        // The caller supplies both the Camera enum and a prebuilt AIT URL, and only the one for
        // the connected device is used.
        activity.showLoading();

        if (CameraHelper.isCameraDevice()) {
            Camera.setPhotoSize(photoSize)
                    .subscribeOn(Schedulers.from(Camera.singleExecutor))
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(resultCallback);
        } else if (CameraHelper.isCameraAitDevice()) {
            CameraAit.sendCommand(url)
                    .subscribeOn(Schedulers.from(Camera.singleExecutor))
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(resultCallback);
        }
    }

    /**
     * 设置流媒体的格式
     */
    private void setOnlineMovieSize(Parameter.MovieSize movieSize) {
        activity.showLoading();

        // concat subscribes to each step only after the previous one completes: switch state OFF,
        // then the new length/size, then switch state ON. A failure in any step stops the chain,
        // so the later steps are not sent.
        rx.Observable.<Object>concat(Camera.getSwitchState(Parameter.Switch.OFF),
                Camera.setMovieLength(movieSize),
                Camera.getSwitchState(Parameter.Switch.ON)).subscribeOn(Schedulers.from(Camera.singleExecutor))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {

            // Intermediate replies are ignored; success is judged only by the whole chain
            // completing.
            @Override
            public void onNext(Object success) {
            }

            @Override
            public void onCompleted() {
                // Unlike resultCallback, success shows no toast; it only refreshes playback and
                // closes the loading view.
                activity.refreshPlayback();
                activity.dismissLoading();
            }

            @Override
            public void onError(Throwable throwable) {
                // Reached on the first failing step, including a failure in the final ON step
                // after the size was already set.
                activity.dismissLoading();
                Toast.makeText(activity, R.string.prompt_setting_failed,
                        Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * 设置录像分辨率
     */
    private void setMovieSize(Parameter.MovieSize movieSize,
                              URL url) {
        // Camera devices take the enum and AIT devices take the URL; the two may name different
        // resolutions, as the listener's pairs show.
        activity.showLoading();

        if (CameraHelper.isCameraDevice()) {
            Camera.setMovieSize(movieSize)
                    .subscribeOn(Schedulers.from(Camera.singleExecutor))
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(resultCallback);

        } else if (CameraHelper.isCameraAitDevice()) {
            CameraAit.sendCommand(url).subscribeOn(Schedulers.from(CameraAit.singleThreadExecutor)).observeOn(AndroidSchedulers.mainThread()).subscribe(resultCallback);
        }
    }

    /**
     * 设置曝光率
     */
    private void setExposure(Parameter.Exprosure exprosure,
                             URL url) {
        // Exposure follows the same dispatch; the AIT URL carries the numeric index chosen in
        // RadioCheckListener.
        activity.showLoading();

        if (CameraHelper.isCameraDevice()) {
            Camera.setExposure(exprosure)
                    .subscribeOn(Schedulers.from(Camera.singleExecutor))
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(resultCallback);
        } else if (CameraHelper.isCameraAitDevice()) {
            CameraAit.sendCommand(url)
                    .subscribeOn(Schedulers.from(CameraAit.singleThreadExecutor))
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(resultCallback);
        }
    }

    /**
     * 设置重力感应灵敏度
     */
    private void setGsensor(Parameter.Gsensor gsensor, URL url) {
        activity.showLoading();

        // Unlike the photo, movie and exposure setters, this one also has an ADAS path.
        if (CameraHelper.isCameraDevice()) {
            Camera.setGsensor(gsensor)
                    .subscribeOn(Schedulers.from(Camera.singleExecutor))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultCallback);
        } else if (CameraHelper.isCameraAitDevice()) {
            CameraAit.sendCommand(url)
                    .subscribeOn(Schedulers.from(CameraAit.singleThreadExecutor))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultCallback);
        } else {
            // ADAS receives the enum's ordinal as both arguments of setGSensorConfig, so the two
            // values sent are always equal.
            AdasClient.getInstance().setGSensorConfig(gsensor.ordinal(), gsensor.ordinal())
                    .subscribeOn(Schedulers.from(AdasClient.executor)).observeOn(AndroidSchedulers.mainThread()).subscribe(resultCallback);
        }
    }

    /**
     * Applies the slider's progress directly as the screen brightness on every change, whether the
     * change came from the user or from setProgress in onResume.
     */
    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only sb_light acts; any other seek bar given this listener is ignored.
            switch (seekBar.getId()) {
                case R.id.sb_light:
                    AppUtils.setScreenBrightness(activity, progress);
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Forwards the record switch's new state to applyRecordSwitch, which opens the loading view
     * and sends it to the device.
     */
    class RecordSwitchListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.tb_record:
                    applyRecordSwitch(isChecked);
                    break;
            }
        }
    }

    /**
     * Every branch builds both the Camera enum and, where one exists, the AIT URL, and the setter
     * picks the one for the connected device. Buttons with no AIT form pass null.
     */
    class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // 当照片的格式改变
            if (checkedId == R.id.rb_1200) {
                setPhotoSize(Parameter.PhotoSize.PHOTO_SIZE_12M,
                        CameraAit.buildImageResolutionUrl(0, "3MP"));
            } else if (checkedId == R.id.rb_1000) {
                setPhotoSize(Parameter.PhotoSize.PHOTO_SIZE_10M,
                        CameraAit.buildImageResolutionUrl(0, "2MP"));
            } else if (checkedId == R.id.rb_800) {
                setPhotoSize(Parameter.PhotoSize.PHOTO_SIZE_8M,
                        CameraAit.buildImageResolutionUrl(0, "1.2MP"));
            } else if (checkedId == R.id.rb_500) {
                setPhotoSize(Parameter.PhotoSize.PHOTO_SIZE_5M,
                        CameraAit.buildImageResolutionUrl(0, "VGA"));
            } else if (checkedId == R.id.rb_300) {
                setPhotoSize(Parameter.PhotoSize.PHOTO_SIZE_3M, null);
            } else if (checkedId == R.id.rb_200) {
                setPhotoSize(Parameter.PhotoSize.PHOTO_SIZE_2MHD, null);
            }
            // 当录像分辨率改变
            else if (checkedId == R.id.rb_1080P) {
                // Recording resolution: the AIT strings select a resolution and frame rate, such
                // as "720P60fps" for rb_720P.
                setMovieSize(Parameter.MovieSize.MOVIE_SIZE_1080P,
                       CameraAit.buildVideoResolutionUrl(0, "1080P30fps"));
            } else if (checkedId == R.id.rb_720P) {
                setMovieSize(Parameter.MovieSize.MOVIE_SIZE_720P,
                        CameraAit.buildVideoResolutionUrl(0, "720P60fps"));
            } else if (checkedId == R.id.rb_WVGA) {
                setMovieSize(Parameter.MovieSize.MOVIE_SIZE_WVGA,
                        CameraAit.buildVideoResolutionUrl(0, "720P30fps"));
            } else if (checkedId == R.id.rb_VGA) {
                setMovieSize(Parameter.MovieSize.MOVIE_SIZE_VGA,
                        CameraAit.buildVideoResolutionUrl(0, "VGA"));
            } else if (checkedId == R.id.rb_1440P) {
                setMovieSize(Parameter.MovieSize.MOVIE_SIZE_1440P, null);
            }
            // 当流媒体的格式改变的时候
            else if (checkedId == R.id.rb_1080P_online) {
                // Streaming resolution goes through the three-step concat chain in
                // setOnlineMovieSize rather than a single command.
                setOnlineMovieSize(Parameter.MovieSize.MOVIE_SIZE_1080P);
            } else if (checkedId == R.id.rb_720P_online) {
                setOnlineMovieSize(Parameter.MovieSize.MOVIE_SIZE_720P);
            } else if (checkedId == R.id.rb_WVGA_online) {
                setOnlineMovieSize(Parameter.MovieSize.MOVIE_SIZE_WVGA);
            } else if (checkedId == R.id.rb_VGA_online) {
                setOnlineMovieSize(Parameter.MovieSize.MOVIE_SIZE_VGA);
            }
            // 当曝光率改变的时候
            else if (checkedId == R.id.rb_P20) {
                // The AIT exposure index runs from 12 (EVP200) for rb_P20 to 0 (EVN200) for rb_N20.
                setExposure(Parameter.Exprosure.EV_P20, CameraAit.buildExposureUrl(12));
            } else if (checkedId == R.id.rb_P16) {
                setExposure(Parameter.Exprosure.EV_P16, CameraAit.buildExposureUrl(11));
            } else if (checkedId == R.id.rb_P13) {
                setExposure(Parameter.Exprosure.EV_P13, CameraAit.buildExposureUrl(10));
            } else if (checkedId == R.id.rb_P10) {
                setExposure(Parameter.Exprosure.EV_P10, CameraAit.buildExposureUrl(9));
            } else if (checkedId == R.id.rb_P06) {
                setExposure(Parameter.Exprosure.EV_P06, CameraAit.buildExposureUrl(8));
            } else if (checkedId == R.id.rb_P03) {
                setExposure(Parameter.Exprosure.EV_P03, CameraAit.buildExposureUrl(7));
            } else if (checkedId == R.id.rb_00) {
                setExposure(Parameter.Exprosure.EV_00, CameraAit.buildExposureUrl(6));
            } else if (checkedId == R.id.rb_N03) {
                setExposure(Parameter.Exprosure.EV_N03, CameraAit.buildExposureUrl(5));
            } else if (checkedId == R.id.rb_N06) {
                setExposure(Parameter.Exprosure.EV_N06, CameraAit.buildExposureUrl(4));
            } else if (checkedId == R.id.rb_N10) {
                setExposure(Parameter.Exprosure.EV_N10, CameraAit.buildExposureUrl(3));
            } else if (checkedId == R.id.rb_N13) {
                setExposure(Parameter.Exprosure.EV_N13, CameraAit.buildExposureUrl(2));
            } else if (checkedId == R.id.rb_N16) {
                setExposure(Parameter.Exprosure.EV_N16, CameraAit.buildExposureUrl(1));
            } else if (checkedId == R.id.rb_N20) {
                setExposure(Parameter.Exprosure.EV_N20, CameraAit.buildExposureUrl(0));
            }
            // 当重力感应灵敏度改变的时候
            else if (checkedId == R.id.rb_OFF) {
                // These AIT strings are the same ones querySettings parses, so a level read back
                // checks the same button that set it.
                setGsensor(Parameter.Gsensor.GSENSOR_OFF, CameraAit.buildGSensorUrl(0, "OFF"));
            } else if (checkedId == R.id.rb_LOW) {
                setGsensor(Parameter.Gsensor.GSENSOR_LOW, CameraAit.buildGSensorUrl(0, "LEVEL0"));
            } else if (checkedId == R.id.rb_MED) {
                setGsensor(Parameter.Gsensor.GSENSOR_MED, CameraAit.buildGSensorUrl(0, "LEVEL2"));
            } else if (checkedId == R.id.rb_HIGH) {
                setGsensor(Parameter.Gsensor.GSENSOR_HIGH, CameraAit.buildGSensorUrl(0, "LEVEL4"));
            }
        }
    }
}
