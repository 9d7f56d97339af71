/*
 * Builds the camera settings screen. It reads local preferences and live device state into
 * switches and labels, then sends changes to one of three device clients, Camera, CameraAit or
 * AdasClient, picked by CameraHelper's device checks. Most requests are RxJava observables that
 * run on the client's own executor and deliver on the main thread, where a callback shows a toast;
 * for ADAS settings the callback also writes SettingsPrefs, but only on success. onCreate binds
 * views and loads stored switches, setClickListeners hides rows by device type, and onResume
 * reloads the ADAS rows and the Wi-Fi name and password. A Handler finds the device IP through
 * ping, ARP and a subnet scan, then points all three clients at it.
 */
package im.autobot.cheche.camera;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.umeng.analytics.MobclickAgent;
import com.quademex.adas.AdasClient;
import com.quademex.adas.bean.ConnectionResult;
import com.quademex.adas.bean.DeviceConfigs;
import com.quademex.adas.constant.Parameter.Level;
import com.quademex.adas.constant.Parameter.Switch;
import com.quademex.ait.camera.CameraAit;
import com.quademex.camera.Camera;
import com.quademex.camera.constant.Parameter;
import com.quademex.camera.response.CameraResponse;

import im.autobot.cheche.receiver.AitNetworkReceiver;
import im.autobot.cheche.ui.ConfirmDialog;
import im.autobot.cheche.util.AppUtils;
import im.autobot.cheche.util.CameraHelper;
import im.autobot.cheche.util.SettingsPrefs;
import im.autobot.drabefen.R;
import im.autobot.drabefen.common.ApplicationContext;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SetCameraActivity extends Activity implements View.OnClickListener {
    final String logTag = getClass().getSimpleName();

    @Bind(R.id.rl_camera_info)
    RelativeLayout mCameraInfoRL;
    @Bind(R.id.rl_reset_camera)
    RelativeLayout mResetCameraRL;
    @Bind(R.id.rl_emergemode)
    RelativeLayout mEmergeModeRL;
    @Bind(R.id.tv_g_emerge_sensibility)
    TextView mEmergeSensibilityTV;
    @Bind(R.id.rl_camera_warn)
    RelativeLayout mWarnRL;

    // wi-fi settings
    @Bind(R.id.rl_camera_name)
    RelativeLayout mCameraNameRL;
    @Bind(R.id.tv_camera_name)
    TextView mCameraNameTV;
    @Bind(R.id.rl_camera_pwd)
    RelativeLayout mCameraPwdRL;

    // warnings settings
    @Bind(R.id.rl_camera_warning_ldw)
    RelativeLayout mLDWRL;
    @Bind(R.id.sc_ldw_enable)
    SwitchCompat mLDWSC;
    @Bind(R.id.rl_camera_warning_fcw)
    RelativeLayout mFCWRL;
    @Bind(R.id.sc_fcw_enable)
    SwitchCompat mFCWSC;
    @Bind(R.id.rl_camera_warning_lighting)
    RelativeLayout mLightingRL;
    @Bind(R.id.sc_lighting_prompt_enable)
    SwitchCompat mLightingSC;

    @Bind(R.id.sc_adas_enable)
    SwitchCompat mADASSC;

    @Bind(R.id.rl_camera_warning_vehicle_start)
    RelativeLayout mVehicelStartRL;
    @Bind(R.id.sc_vehicle_start_enable)
    SwitchCompat mVehicleStartSC;

    // ADAS audio switch
    @Bind(R.id.rl_camera_audio)
    RelativeLayout mAudioRL;
    @Bind(R.id.sc_audio_switch)
    SwitchCompat mAudioSC;

    @Bind(R.id.rl_camera_calibration)
    RelativeLayout mCalibrationRL;

    // SD card information
    @Bind(R.id.rl_camera_sd_info)
    RelativeLayout mCheckSDRL;
    // AutoDown
    @Bind(R.id.sc_autodown)
    SwitchCompat mAutoDownSC;

    // set record voice
    @Bind(R.id.rl_camera_voice_record)
    RelativeLayout mVoiceRecordRL;
    @Bind(R.id.sc_voice_record)
    SwitchCompat mVoiceRecordSC;

    @Bind(R.id.sc_stop_take_picture)
    SwitchCompat mStopTakePictureSC;
    @Bind(R.id.rl_check_time)
    RelativeLayout mCheckTimeRL;
    @Bind(R.id.rl_format_cameraSDCard)
    RelativeLayout mFormatCameraSDCardRL;
    @Bind(R.id.rl_camera_instructions)
    RelativeLayout mInstructionsRL;
    @Bind(R.id.sta)
    Button mSTABT;
    @Bind(R.id.sta_change)
    Button mSTAChangeBT;
    @Bind(R.id.sta_reset)
    Button mSTAResetBT;
    @Bind(R.id.rl_auto_enable_ap)
    RelativeLayout mAutoEnableAPRL;
    @Bind(R.id.sc_auto_open_ap)
    SwitchCompat mAutoOpenAPSC;
    @Bind(R.id.sc_auto_trial_model)
    SwitchCompat mAutoTripsSC;
    /**
     * Only read in messageHandler, which guards each use with a null check and an isShowing check
     * before changing its message or dismissing it.
     */
    ProgressDialog progressDialog;

    @Bind(R.id.ly_voice_language)
    RelativeLayout mVoiceLanguageRL;
    @Bind(R.id.tx_voice_language_selected)
    TextView mVoiceLanguageTV;

    /**
     * SSID and password read from the device by loadCameraWifiInfo. The password dialog needs
     * wifiName to be non-null before it sends a change, because the device calls take SSID and
     * password together.
     */
    private String wifiName;
    private String wifiCipher;

    /**
     * Static, so the emergency sensitivity index survives across instances; 0 to 3 follow the
     * dialog order close, low, middle, high. It is reloaded from sp_adas-setting_gemerge before
     * each dialog and reset to 2 after a factory reset.
     */
    private static int emergeSetting = 2;
    /**
     * G-sensor value that is resent unchanged with every emergency change through
     * setGSensorConfig. It is loaded from preferences only in the type 3 branch of
     * setClickListeners and set to 0 by a factory reset.
     */
    private static int gSensorSetting;
    /**
     * Shared by the language dialog, the audio switch and refreshAdasSettings: 1 selects the
     * English AudioConfig and the English label, and any other value selects the Chinese one.
     */
    private static int voiceLanguageIndex = 0;

    /**
     * Last dialog opened by showWaitDialog. Each call replaces the reference, so dismissWaitDialog
     * and the 10-second timer only close the newest one.
     */
    private ProgressDialog loadingDialog;

    /**
     * Set once in onCreate from CameraHelper.isCameraDevice. When true, time sync, password
     * change, format and reset go through the Camera client before any CameraAit or AdasClient
     * branch is tried.
     */
    private boolean useCameraSdk = false;

    private Context context;

    private SharedPreferences cameraPrefs;

    private static String firmwareVersion;

    private CheckChangeListener checkChangeListener;

    /**
     * True once onCreate finds the phone acting as hotspot with the device attached, or once
     * messageHandler reaches its success case.
     */
    private boolean apConnected = false;

    boolean enabled = true;

    /**
     * The Handler is created during construction, so it is bound to the main thread's Looper and
     * every case runs there. The message codes form a chain: 0 pings the stored IP, 1 tries ARP
     * and then a subnet scan, 2 retries ARP once, -1 records success and -2 reports a failed
     * switch. Each success path sets the same IP on Camera, CameraAit and AdasClient, so any
     * client works afterwards.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            System.out.println("msg what : " + msg.what);
            switch (msg.what) {
                // On failure the progress dialog, if it is showing, becomes cancelable and keeps
                // the failure text, so the user can close it.
                case -2:
                    Toast.makeText(context, R.string.switch_device_failed, Toast.LENGTH_LONG).show();

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.setCancelable(true);
                        progressDialog.setMessage(getString(R.string.switch_device_failed));
                    }

                    break;
                // Uses the IP saved by an earlier lookup. An empty string means none was stored,
                // so the chain goes straight to the ARP step.
                case 0:
                    final String deviceIp = CameraHelper.getApDeviceIp(context);

                    if (!"".equals(deviceIp)) {
                        // isHostReachable runs on a new thread because a reachability check can
                        // block and this handler runs on the main thread. The thread reports back
                        // by posting -1 or 1 to the same handler.
                        new Thread() {
                            @Override
                            public void run() {
                                if (AitNetworkReceiver.isHostReachable(deviceIp)) {

                                    Camera.setCameraIp(deviceIp);
                                    CameraAit.setHost(deviceIp);
                                    AdasClient.setHost(deviceIp);

                                    messageHandler.sendEmptyMessage(-1);

                                    System.out.println("----ping success");
                                } else {
                                    System.out.println("----ping no success");
                                    messageHandler.sendEmptyMessage(1);
                                }
                            }
                        }.start();
                    } else {
                        messageHandler.sendEmptyMessage(1);
                    }

                    break;
                // Unlike case 0, this stores the found IP with setApDeviceIp, so a later case 0
                // can try that address first.
                case 1:
                    String ip = CameraHelper.findDeviceIpFromArp();
                    if (ip != null) {
                        Camera.setCameraIp(ip);
                        CameraAit.setHost(ip);
                        AdasClient.setHost(ip);

                        CameraHelper.setApDeviceIp(context, ip);

                        messageHandler.sendEmptyMessage(-1);
                    } else {
                        // With no ARP entry yet, scanSubnet returns an executor. shutdown stops it
                        // taking new work, and awaitTermination waits up to 35 seconds for its
                        // tasks. Case 2 is then posted 4 seconds later to read the ARP table
                        // again. An interrupt skips the wait but still schedules case 2.
                        try {
                            ExecutorService executorService =
                                    AitNetworkReceiver.scanSubnet();
                            executorService.shutdown();
                            executorService.awaitTermination(35, TimeUnit.SECONDS);

                            messageHandler.sendEmptyMessageDelayed(2, 4 * 1000);

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // fetch arp again
                            messageHandler.sendEmptyMessageDelayed(2, 4 * 1000);
                        }
                    }

                    break;
                // Last attempt. A hit behaves like case 1 and also shows the IP in a toast. A miss
                // ends the chain: it closes the progress dialog and calls showResetWifiDialog.
                case 2:
                    ip = CameraHelper.findDeviceIpFromArp();
                    if (ip != null) {
                        Camera.setCameraIp(ip);
                        CameraAit.setHost(ip);
                        AdasClient.setHost(ip);

                        CameraHelper.setApDeviceIp(context, ip);
                        messageHandler.sendEmptyMessage(-1);
                        Toast.makeText(context, "--ip " + ip, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, R.string.not_support_AP, Toast.LENGTH_LONG).show();

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.setMessage(getString(R.string.hot_connection_failed));
                            progressDialog.dismiss();
                        }

                        showResetWifiDialog();
                    }

                    break;
                // End of every successful path, whether the address came from the stored IP, the
                // first ARP read or the read after the scan.
                case -1:
                    apConnected = true;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.setMessage(getString(R.string.hot_connection_success));
                        progressDialog.dismiss();
                    }
                    Toast.makeText(context, R.string.hot_connection_success, Toast.LENGTH_LONG).show();
                    break;
            }
        }

    };

    /**
     * Result handler for the CameraAit time-sync request in onClick; the Camera path builds an
     * identical inline callback.
     */
    private Action1<Boolean> checkTimeCallback = new Action1<Boolean>() {
        @Override
        public void call(Boolean success) {
            if (success) {
                Toast.makeText(SetCameraActivity.this, R.string.camera_check_time_success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(SetCameraActivity.this, R.string.camera_check_time_failed, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Layout inflation, view binding and the context field must come first, because every later
     * step reads a bound view or the context.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setcamera);
        ButterKnife.bind(this);
        context = this;

        // Read once here. The value drives branches in onClick, showInputDialog, showConfirmDialog
        // and resultCallback for the life of the activity.
        useCameraSdk = CameraHelper.isCameraDevice();

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // There are three cases. In hotspot mode with the device attached, the AP is marked
        // connected and no name is read. On a station connection the label shows the current SSID
        // with all double quotes removed, since Android reports the SSID in quotes. Otherwise the
        // label is filled from wifiName.
        if (CameraHelper.isConnectedToDevice() && CameraHelper.isWifiApEnabled(wifiManager)) {
            apConnected = true;
        } else if (CameraHelper.isConnectedToDevice() && wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                mCameraNameTV.setText(wifiInfo.getSSID().replaceAll("\"", ""));
            }
        } else {
            // wifiName is not loaded yet at this point; loadCameraWifiInfo, run from onResume,
            // sets the label again when the device answers.
            mCameraNameTV.setText("" + wifiName);
        }

        // Defaults apply when a key was never written: auto download is on and auto trips is off.
        // The stop-take-picture value comes from SettingsPrefs instead of sp_camera.
        cameraPrefs = getSharedPreferences(
                "sp_camera", Context.MODE_PRIVATE);
        mAutoDownSC.setChecked(cameraPrefs.getBoolean("sp_camera_auto_download_pic", true));
        mStopTakePictureSC.setChecked(SettingsPrefs.getBoolean(context, "sp_setting_take_pic_when_stop"));
        mAutoTripsSC.setChecked(cameraPrefs.getBoolean("sp_camera_auto_trips_model", false));

        // The listener is attached only after the stored values are applied. That way these first
        // setChecked calls neither write the same values back nor send analytics events.
        checkChangeListener = new CheckChangeListener();
        mAutoDownSC.setOnCheckedChangeListener(checkChangeListener);

        mStopTakePictureSC.setOnCheckedChangeListener(checkChangeListener);

        mAutoTripsSC.setOnCheckedChangeListener(checkChangeListener);

        // Must follow the creation of checkChangeListener, because setClickListeners hands the
        // same instance to mVoiceRecordSC; called earlier, it would attach null.
        setClickListeners();
    }

    /**
     * Back closes the screen directly and consumes the key; all other keys keep the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Wires the rows to onClick and attaches the voice-record listener. It then hides or shows
     * rows by CameraHelper.getDeviceType and finally asks the device for the current mic state.
     * refreshAdasSettings, run later from onResume, sets visibility again for the voice-language
     * and emergency rows, so its choice is the one the user sees.
     */
    private void setClickListeners() {
        mCameraNameRL.setOnClickListener(this);
        mCameraPwdRL.setOnClickListener(this);
        mCameraInfoRL.setOnClickListener(this);
        mResetCameraRL.setOnClickListener(this);
        mCheckTimeRL.setOnClickListener(this);
        mInstructionsRL.setOnClickListener(this);
        mFormatCameraSDCardRL.setOnClickListener(this);
        mCalibrationRL.setOnClickListener(this);

        mSTABT.setOnClickListener(this);
        mSTAChangeBT.setOnClickListener(this);
        mSTAResetBT.setOnClickListener(this);

        mCheckSDRL.setOnClickListener(this);

        mVoiceRecordSC.setOnCheckedChangeListener(checkChangeListener);

        // rows shown depend on the connected device type
        switch (CameraHelper.getDeviceType()) {
            // Each type hides the rows listed in its case; a type outside 0 to 3 leaves the
            // layout's defaults.
            case 0:
                // hide the item
                mVoiceRecordRL.setVisibility(View.GONE);
                mVoiceLanguageRL.setVisibility(View.GONE);
                mEmergeModeRL.setVisibility(View.GONE);
                break;
            case 1:
                mCheckSDRL.setVisibility(View.GONE);
                mVoiceLanguageRL.setVisibility(View.GONE);
                mEmergeModeRL.setVisibility(View.GONE);
                break;
            case 2:
                mCheckSDRL.setVisibility(View.VISIBLE);
                mVoiceLanguageRL.setVisibility(View.GONE);
                mEmergeModeRL.setVisibility(View.GONE);
                break;
            case 3:
                // Only type 3 loads the G-sensor and emergency values, with defaults 0 and 2, and
                // shows the current emergency level. An unknown stored value shows the middle
                // label, the same as 2.
                gSensorSetting = SettingsPrefs.getInt(context, "sp_adas-setting_gsensor", 0);
                emergeSetting = SettingsPrefs.getInt(context, "sp_adas-setting_gemerge", 2);
                mVoiceLanguageRL.setVisibility(View.VISIBLE);
                mEmergeModeRL.setVisibility(View.VISIBLE);
                switch (emergeSetting) {
                    case 0:
                        mEmergeSensibilityTV.setText(R.string.g_sensor_close);
                        break;
                    case 1:
                        mEmergeSensibilityTV.setText(R.string.g_sensor_low);
                        break;
                    case 2:
                        mEmergeSensibilityTV.setText(R.string.g_sensor_middle);
                        break;
                    case 3:
                        mEmergeSensibilityTV.setText(R.string.g_sensor_high);
                        break;
                    default:
                        mEmergeSensibilityTV.setText(R.string.g_sensor_middle);
                        break;
                }
                mLightingRL.setVisibility(View.VISIBLE);
                mCheckSDRL.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // Runs after the voice-record listener is attached. The isPressed check in
        // CheckChangeListener keeps the resulting setChecked from sending the value back to the
        // device.
        refreshVoiceRecordState();

        // Hides the auto-hotspot row when Build.BRAND contains either of the two lowercase
        // strings. contains is case-sensitive, so a brand reported in a different case keeps the
        // row.
        if (Build.BRAND.contains("oppo") || Build.BRAND.contains("vivo")) {
            mAutoEnableAPRL.setVisibility(View.GONE);
        }

    }

    /**
     * Sets the voice-record switch from the device's own state. Each device type uses its own
     * client's query on that client's executor, and the result is applied on the main thread.
     * Types other than 1, 2 and 3 leave the switch untouched.
     */
    private void refreshVoiceRecordState() {
        switch (CameraHelper.getDeviceType()) {
            case 3:
                // syncTime returns a ConnectionResult whose audioRecordStatus carries the mic
                // state; a null result leaves the switch as it is.
                AdasClient.getInstance().syncTime()
                        .subscribeOn(Schedulers.from(AdasClient.executor))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<ConnectionResult>() {
                            @Override
                            public void call(ConnectionResult connectionResult) {
                                if (connectionResult == null) {
                                    return;
                                }
                                mVoiceRecordSC.setChecked(connectionResult.audioRecordStatus == com.quademex.adas.constant.Parameter.Switch.ON);
                            }
                        });
                break;
            case 1:
                Camera.getFileInfo()
                        .subscribeOn(Schedulers.from(Camera.singleExecutor))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<CameraResponse>() {
                            @Override
                            public void call(CameraResponse cameraResponse) {
                                try {
                                    // Reads the status stored under command code 2007 and compares
                                    // it with the ordinal of Parameter.Switch.ON. Any exception,
                                    // such as one from a null response, is swallowed and the
                                    // switch keeps its value.
                                    int voiceState = cameraResponse.getStatusByCmd("2007");
                                    mVoiceRecordSC.setChecked(voiceState == Parameter.Switch.ON.ordinal());
                                } catch (Exception e) {
                                }
                            }
                        });
                break;
            case 2:
                CameraAit.fetchMenu()
                        .subscribeOn(Schedulers.from(CameraAit.singleThreadExecutor))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String wifiConfig) {
                                if (!TextUtils.isEmpty(wifiConfig)) {
                                    // Takes the text after the ApkGetMic= key and cuts it at the
                                    // first line separator. Example: a menu containing
                                    // ApkGetMic=ON followed by a newline gives micConfigOrigins[0]
                                    // equal to ON, so the switch is checked; any other value
                                    // unchecks it. The key must be in the text, because
                                    // micConfigs[1] is read directly.
                                    String[] micConfigs = wifiConfig.split("ApkGetMic=");
                                    String[] micConfigOrigins = micConfigs[1].split(System.getProperty("line.separator"));
                                    boolean state = micConfigOrigins[0].equals("ON");
                                    mVoiceRecordSC.setChecked(state);
                                }
                            }
                        });
                break;
            default:
                break;
        }
    }

    private void refreshAdasSettings() {
        if (CameraHelper.isConnectedToDevice() && CameraHelper.isAdasDevice()) {
            mCalibrationRL.setVisibility(View.VISIBLE);
            mVoiceLanguageRL.setVisibility(View.VISIBLE);
            mEmergeModeRL.setVisibility(View.VISIBLE);
            mWarnRL.setVisibility(View.VISIBLE);
            mAudioRL.setVisibility(View.VISIBLE);
            mCheckTimeRL.setVisibility(View.GONE);

            // Switches default to on when their key is unset: audio and lighting default to true,
            // ADAS, FCW and LDW to level 2, and vehicle start to 1.
            mAudioSC.setChecked(SettingsPrefs.getBoolean(context, "sp_adas_setting_audio", true));

            // Any non-zero level counts as on, so both 2, written by a single-feature switch, and
            // 4, written by the ADAS switch, check it. The same test decides whether the LDW, FCW
            // and vehicle-start rows are visible.
            int configAdas = SettingsPrefs.getInt(context, "sp_adas_setting_adas", 2);
            mADASSC.setChecked(configAdas == 0 ? false : true);
            setAdasWarningVisibility(configAdas == 0 ? false : true);

            mFCWSC.setChecked(SettingsPrefs
                                                           .getInt(context,
                                                                   "sp_adas_setting_fcw",
                                                                   2) == 0 ? false
                    : true);
            mLDWSC.setChecked(SettingsPrefs
                                                           .getInt(context,
                                                                   "sp_adas_setting_ldw",
                                                                   2) == 0 ? false
                    : true);
            mVehicleStartSC.setChecked(SettingsPrefs.getInt(context, "sp_adas_setting_vehicel", 1) == 0 ? false : true);

            mLightingSC.setChecked(SettingsPrefs.getBoolean(context, "sp_adas_setting_lighting", true));

            // Only indexes 0 and 1 have labels; any other stored index leaves the label unchanged.
            voiceLanguageIndex = SettingsPrefs.getInt(context, "sp_adas-setting_voice_lang", 0);
            switch (voiceLanguageIndex) {
                case 0:
                    mVoiceLanguageTV.setText(R.string.tx_voice_language_zh);
                    break;
                case 1:
                    mVoiceLanguageTV.setText(R.string.tx_voice_language_english);
                    break;
            }
            // The listener is replaced on every onResume. A tap first fetches the firmware
            // version, and that version decides whether a choice is offered at all.
            mVoiceLanguageRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdasClient.getInstance().getStorageInfo()
                            .subscribeOn(Schedulers.from(AdasClient.executor))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<DeviceConfigs.VersionConfig>() {
                                @Override
                                public void call(DeviceConfigs.VersionConfig versionConfig) {
                                    // Stored in the static firmwareVersion before the comparison;
                                    // compareVersion returns a negative number when the device is
                                    // older than the threshold.
                                    firmwareVersion = versionConfig.softwareVersion;
                                    // older firmware cannot switch the voice language
                                    if (compareVersion(firmwareVersion, "3.7.8.0") < 0) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setTitle(R.string.tx_voice_language_title);
                                        builder.setMessage(R.string.tx_voice_language_message);
                                        builder.setPositiveButton(R.string.tx_voice_language_confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                                        builder.show();
                                    } else {
                                        // Options are in index order, so which in the item
                                        // listener equals the value later stored in
                                        // sp_adas-setting_voice_lang.
                                        final String[] singleChoiceItems = {getString(R.string.tx_voice_language_zh),
                                                                            getString(R.string.tx_voice_language_english)};

                                        new AlertDialog.Builder(context)
                                                .setSingleChoiceItems(singleChoiceItems,
                                                   voiceLanguageIndex,
                                                   new DialogInterface.OnClickListener() {
                                                       @Override
                                                       public void onClick(DialogInterface dialog, int which) {
                                                           // Only records the highlighted choice; nothing is
                                                           // sent until the positive button is pressed.
                                                           voiceLanguageIndex = which;
                                                       }
                                                   })
                                                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        showWaitDialog();

                                                        // Indexes 0 and 1 map to AUDIO_ON_CN and
                                                        // AUDIO_ON_EN. A language change therefore also
                                                        // sends volume 100 with all four prompt switches on.
                                                        AudioConfig audioConfig = null;
                                                        switch (voiceLanguageIndex) {
                                                            case 0:
                                                                audioConfig = AudioConfig.AUDIO_ON_CN;
                                                                break;
                                                            case 1:
                                                                audioConfig = AudioConfig.AUDIO_ON_EN;
                                                                break;
                                                        }
                                                        AdasClient.getInstance().setAudioPlayConfig(
                                                                audioConfig.systemVolume,
                                                                audioConfig.powerStateEnable,
                                                                audioConfig.eventRecordEnable,
                                                                audioConfig.photographyEnable,
                                                                audioConfig.adasWarningEnable,
                                                                audioConfig.language
                                                                                                         )
                                                                          .subscribeOn(Schedulers.from(AdasClient.executor))
                                                                          .observeOn(AndroidSchedulers.mainThread())
                                                                          .subscribe(new Action1<Boolean>() {
                                                                              @Override
                                                                              public void call(Boolean success) {
                                                                                  // The preference and label change only when the
                                                                                  // device confirms, so a failed request leaves the
                                                                                  // stored language as it was.
                                                                                  if (success) {
                                                                                      SettingsPrefs.putInt(context, "sp_adas-setting_voice_lang", voiceLanguageIndex);
                                                                                      switch (voiceLanguageIndex) {
                                                                                          case 0:
                                                                                              mVoiceLanguageTV.setText(R.string.tx_voice_language_zh);
                                                                                              break;
                                                                                          case 1:
                                                                                              mVoiceLanguageTV.setText(R.string.tx_voice_language_english);
                                                                                              break;
                                                                                          default:
                                                                                              mVoiceLanguageTV.setText(R.string.tx_voice_language_zh);
                                                                                              break;
                                                                                      }
                                                                                      Toast.makeText(context, R.string.prompt_setting_successed, Toast.LENGTH_SHORT).show();
                                                                                  } else {
                                                                                      Toast.makeText(context, R.string.prompt_setting_failed, Toast.LENGTH_SHORT).show();
                                                                                  }

                                                                                  // Closes both the wait dialog and the choice dialog
                                                                                  // after the reply, whatever the result.
                                                                                  dismissWaitDialog();
                                                                                  dialog.dismiss();
                                                                              }
                                                                          });
                                                    }
                                                })
                                                .setTitle(getString(R.string.voice_language))
                                                .create().show();
                                    }
                                }
                            });

                }
            });

            // Same pattern as the language row: choose in a single-choice dialog, send on confirm,
            // then persist and relabel only on success.
            mEmergeModeRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final String[] singleChoiceItems = {getString(R.string.g_sensor_close),
                                                        getString(R.string.g_sensor_low),
                                                        getString(R.string.g_sensor_middle),
                                                        getString(R.string.g_sensor_high)};

                    // Reloaded so the preselected item matches what was last saved, not a choice
                    // left over from a dialog that was dismissed.
                    emergeSetting = SettingsPrefs.getInt(context, "sp_adas-setting_gemerge", 2);

                    new AlertDialog.Builder(context)
                            .setSingleChoiceItems(singleChoiceItems,
                               emergeSetting,
                               new DialogInterface.OnClickListener() {

                                   @Override
                                   public void onClick(DialogInterface dialog, int which) {
                                       emergeSetting = which;
                                   }
                               })
                            .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showWaitDialog();

                                    // The device call takes the G-sensor and emergency values
                                    // together; the G-sensor part is resent unchanged from
                                    // gSensorSetting.
                                    AdasClient.getInstance().setGSensorConfig(gSensorSetting, emergeSetting)
                                              .subscribeOn(Schedulers.from(AdasClient.executor))
                                              .observeOn(AndroidSchedulers.mainThread())
                                              .subscribe(new Action1<Boolean>() {
                                                  @Override
                                                  public void call(Boolean success) {
                                                      if (success) {
                                                          // Unknown values show the middle label, just as 2
                                                          // does.
                                                          SettingsPrefs.putInt(context, "sp_adas-setting_gemerge", emergeSetting);
                                                          switch (emergeSetting) {
                                                              case 0:
                                                                  mEmergeSensibilityTV.setText(R.string.g_sensor_close);
                                                                  break;
                                                              case 1:
                                                                  mEmergeSensibilityTV.setText(R.string.g_sensor_low);
                                                                  break;
                                                              case 2:
                                                                  mEmergeSensibilityTV.setText(R.string.g_sensor_middle);
                                                                  break;
                                                              case 3:
                                                                  mEmergeSensibilityTV.setText(R.string.g_sensor_high);
                                                                  break;
                                                              default:
                                                                  mEmergeSensibilityTV.setText(R.string.g_sensor_middle);
                                                                  break;
                                                          }
                                                          Toast.makeText(context, R.string.prompt_setting_successed, Toast.LENGTH_SHORT).show();
                                                      } else {
                                                          Toast.makeText(context, R.string.prompt_setting_failed, Toast.LENGTH_SHORT).show();
                                                      }
                                                      dismissWaitDialog();
                                                      dialog.dismiss();
                                                  }
                                              });

                                }
                            })
                            .setTitle(getString(R.string.choose_g_emerge_sensibility))
                            .create()
                            .show();
                }
            });
        } else {
            // Without a connected ADAS device these rows are hidden. This overrides the type 3
            // visibility that setClickListeners set for the voice-language and emergency rows.
            mCalibrationRL.setVisibility(View.GONE);
            mFCWRL.setVisibility(View.GONE);
            mLDWRL.setVisibility(View.GONE);
            mAudioRL.setVisibility(View.GONE);
            mVoiceLanguageRL.setVisibility(View.GONE);
            mEmergeModeRL.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the lighting prompt through setHdrEnable and saves the switch value in
     * sp_adas_setting_lighting only when the device accepts it.
     */
    @OnCheckedChanged(R.id.sc_lighting_prompt_enable)
    void enableLightingPrompt(CompoundButton buttonView, final boolean isChecked) {
        // A programmatic setChecked in refreshAdasSettings also fires this method; only a user
        // press may send a command.
        if (!buttonView.isPressed()) {
            return;
        }

        showWaitDialog();

        Switch state = isChecked ? Switch.ON : Switch.OFF;
        AdasClient.getInstance().setHdrEnable(state)
                  .subscribeOn(Schedulers.from(AdasClient.executor))
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new Action1<Boolean>() {
                      @Override
                      public void call(Boolean success) {
                          if (success) {
                              SettingsPrefs.putBoolean(context, "sp_adas_setting_lighting", isChecked);
                              Toast.makeText(context, R.string.prompt_setting_successed, Toast.LENGTH_SHORT).show();
                          } else {
                              Toast.makeText(context, R.string.prompt_setting_failed, Toast.LENGTH_SHORT).show();
                          }
                          dismissWaitDialog();
                      }
                  });
    }

    /**
     * The main ADAS switch sends level 4 when turned on and 0 when turned off; applyAdasConfig
     * maps these to ADAS_ON and ADAS_OFF.
     */
    @OnCheckedChanged(R.id.sc_adas_enable)
    void enableADAS(CompoundButton buttonView, final boolean isChecked) {
        if (!buttonView.isPressed()) {
            return;
        }

        int index = isChecked ? 4 : 0;
        applyAdasConfig(buttonView.getId(), index);
    }

    /**
     * One handler serves the three feature switches. Turning one on sends level 2, which
     * applyAdasConfig maps to the middle level, or to prompt on for vehicle start; turning it off
     * sends 0.
     */
    @OnCheckedChanged({R.id.sc_ldw_enable, R.id.sc_fcw_enable, R.id.sc_vehicle_start_enable})
    void enableADASFunction(CompoundButton buttonView, final boolean isChecked) {
        if (!buttonView.isPressed()) {
            return;
        }

        int index = isChecked ? 2 : 0;
        applyAdasConfig(buttonView.getId(), index);
    }

    /**
     * Picks the AudioConfig from the switch state and the current voice language, and stores the
     * switch value in sp_adas_setting_audio only on success.
     */
    @OnCheckedChanged(R.id.sc_audio_switch)
    void switchAudio(CompoundButton buttonView, final boolean isChecked) {
        if (!buttonView.isPressed()) {
            return;
        }

        showWaitDialog();

        buildAudioObservable(isChecked).subscribe(new Action1<Boolean>() {

            @Override
            public void call(Boolean success) {
                if (success) {
                    // success
                    SettingsPrefs.putBoolean(context, "sp_adas_setting_audio", isChecked);
                    Toast.makeText(context, R.string.prompt_setting_successed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.prompt_setting_failed, Toast.LENGTH_SHORT).show();

                }

                dismissWaitDialog();
                Log.i(logTag, "ADAS语音播报" + isChecked);
            }
        });
    }

    /**
     * Shows or hides the LDW, FCW and vehicle-start rows together. It is called with the stored
     * ADAS state on resume and again after a successful change of the main switch.
     */
    private void setAdasWarningVisibility(boolean visibility) {
        if (visibility) {
            mLDWRL.setVisibility(View.VISIBLE);
            mFCWRL.setVisibility(View.VISIBLE);
            mVehicelStartRL.setVisibility(View.VISIBLE);
        } else {
            mLDWRL.setVisibility(View.GONE);
            mFCWRL.setVisibility(View.GONE);
            mVehicelStartRL.setVisibility(View.GONE);
        }
    }

    /**
     * Turns a view id and a level index into one ADASConfig and sends all five ADAS fields at
     * once. Fields that are not being changed are read from the current preference
     * values. Preferences are written only when the device reports success. On failure the switch
     * stays toggled until the next onResume resets it from the stored values.
     */
    private void applyAdasConfig(final int viewId, final int index) {
        // The wait dialog opens before the request; the reply callback or the 10-second timer in
        // showWaitDialog closes it.
        showWaitDialog();

        // Picks one constant for the view and the level. Example: the FCW switch turned on gives
        // index 2 and so FCW_MIDDLE; index 4 also gives the middle constant for FCW and LDW.
        // viewId and index must form one of the listed pairs. The callers pass only 0 or 4 for the
        // ADAS switch and 0 or 2 for the others.
        ADASConfig adasConfig = null;
        switch (viewId) {
            case R.id.sc_adas_enable:
                switch (index) {
                    case 0:
                        adasConfig = ADASConfig.ADAS_OFF;
                        break;
                    case 4:
                        adasConfig = ADASConfig.ADAS_ON;
                        break;
                }
                break;
            case R.id.sc_fcw_enable:
            case R.id.rl_camera_warning_fcw:
                switch (index) {
                    case 0:
                        adasConfig = ADASConfig.FCW_OFF;
                        break;
                    case 2:
                        adasConfig = ADASConfig.FCW_MIDDLE;
                        break;
                    case 4:
                        adasConfig = ADASConfig.FCW_MIDDLE;
                        break;
                    case 1:
                        adasConfig = ADASConfig.FCW_LOW;
                        break;
                    case 3:
                        adasConfig = ADASConfig.FCW_HIGH;
                        break;
                }
                break;
            case R.id.sc_ldw_enable:
            case R.id.rl_camera_warning_ldw:
                switch (index) {
                    case 0:
                        adasConfig = ADASConfig.LDW_OFF;
                        break;
                    case 2:
                        adasConfig = ADASConfig.LDW_MIDDLE;
                        break;
                    case 4:
                        adasConfig = ADASConfig.LDW_MIDDLE;
                        break;
                    case 1:
                        adasConfig = ADASConfig.LDW_LOW;
                        break;
                    case 3:
                        adasConfig = ADASConfig.LDW_HIGH;
                        break;
                }
                break;

            case R.id.sc_vehicle_start_enable:
            case R.id.rl_camera_warning_vehicle_start:
                switch (index) {
                    case 2:
                    case 4:
                        adasConfig = ADASConfig.VEHICEL_START_PROMPT_ON;
                        break;
                    case 0:
                        adasConfig = ADASConfig.VEHICEL_START_PROMPT_OFF;
                        break;
                }
                break;
        }

        // Each of the five values comes from the chosen constant only where that constant sets it
        // explicitly, and otherwise from current preferences. Example for FCW_MIDDLE: LDW comes
        // from getAdasLevel(1), HWW and FCW are both middle from the constant, and vehicle start
        // comes from getVehicleStartSwitch(). For ADAS_OFF, all three levels are read from
        // preferences and vehicle start is sent as ON from the constant.
        com.quademex.adas.constant.Parameter.Switch adasEnabe = adasConfig.adasEnabe;
        // Name prefixes group the constants, so a new constant named with LDW_, FCW_ or VEHICEL_
        // changes which fields it supplies.
        Level ldwSensitivity = adasConfig == ADASConfig.ADAS_ON || adasConfig.name().startsWith("LDW_")
                ? adasConfig.ldwSensitivity : getAdasLevel(1);
        // HWW follows FCW. Only ADAS_ON and the two FCW constants that set both levels, FCW_MIDDLE
        // and FCW_OFF, supply the HWW level; FCW_HIGH and FCW_LOW leave HWW at its stored value.
        Level hwwSensitivity = adasConfig == ADASConfig.ADAS_ON || adasConfig == ADASConfig.FCW_MIDDLE
                || adasConfig == ADASConfig.FCW_OFF ? adasConfig.hwwSensitivity : getAdasLevel(2);
        Level fcwSensitivity = adasConfig == ADASConfig.ADAS_ON || adasConfig.name().startsWith("FCW_")
                ? adasConfig.fcwSensitivity : getAdasLevel(3);
        Switch vehicleStartEnable = adasConfig == ADASConfig.ADAS_ON || adasConfig == ADASConfig.ADAS_OFF
                || adasConfig.name().startsWith("VEHICEL_") ? adasConfig.vehicleStartEnable : getVehicleStartSwitch();

        // All five fields go out in one call, so each value read from preferences here is resent
        // to the device along with the changed one.
        AdasClient.getInstance().setAdasConfig(adasEnabe,
                                               ldwSensitivity,
                                               hwwSensitivity,
                                               fcwSensitivity,
                                               vehicleStartEnable)
                  .subscribeOn(Schedulers.from(AdasClient.executor))
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new Action1<Boolean>() {

                      @Override
                      public void call(Boolean success) {
                          if (success) {
                              // success
                              if (viewId == R.id.sc_adas_enable) {
                                  // After a successful change of the main switch, on or off, FCW,
                                  // LDW and HWW are stored as 3 (high) and vehicle start as 1,
                                  // matching what ADAS_ON sends. The ADAS key itself then receives
                                  // 4 or 0 in the else branch below.
                                  setAdasWarningVisibility(index == 4 ? true : false);
                                  SettingsPrefs.putInt(context, getAdasPrefKey(R.id.sc_fcw_enable), 3);
                                  SettingsPrefs.putInt(context, getAdasPrefKey(R.id.sc_ldw_enable), 3);
                                  SettingsPrefs.putInt(context, getAdasPrefKey(R.id.sc_vehicle_start_enable), 1);
                                  SettingsPrefs.putInt(context, "sp_adas_setting_hww", 3);
                              }

                              // Vehicle start is stored as 0 or 1, while the other keys keep the
                              // raw index. FCW also copies its index into the HWW key. Example:
                              // turning FCW on writes 2 to both sp_adas_setting_fcw and
                              // sp_adas_setting_hww, so a later getAdasLevel(2) returns middle.
                              if (viewId == R.id.sc_vehicle_start_enable) {
                                  setVehicleStartEnabled(index == 0 ? 0 : 1);
                              } else {
                                  if (R.id.sc_fcw_enable == viewId) {
                                      SettingsPrefs.putInt(context, getAdasPrefKey(viewId), index);
                                      SettingsPrefs.putInt(context, "sp_adas_setting_hww", index);
                                  } else {
                                      SettingsPrefs.putInt(context, getAdasPrefKey(viewId), index);
                                  }
                              }
                              Toast.makeText(context, R.string.prompt_setting_successed, Toast.LENGTH_SHORT).show();
                          } else {
                              Toast.makeText(context, R.string.prompt_setting_failed, Toast.LENGTH_SHORT).show();
                          }

                          dismissWaitDialog();
                      }
                  });
    }

    /**
     * Reads the vehicle-start preference through the application context, so it can be called from
     * the enum's static initialisation. An unset key counts as 0 and gives OFF.
     */
    private static com.quademex.adas.constant.Parameter.Switch getVehicleStartSwitch() {

        int value = SettingsPrefs.getInt(ApplicationContext.getAppContext(), "sp_adas_setting_vehicel", 0);
        if (value == 0) {
            return com.quademex.adas.constant.Parameter.Switch.OFF;
        } else {
            return com.quademex.adas.constant.Parameter.Switch.ON;
        }
    }

    /**
     * Stores the vehicle-start flag as 0 or 1 under the key that getVehicleStartSwitch and
     * refreshAdasSettings read.
     */
    private static void setVehicleStartEnabled(int enabled) {
        SettingsPrefs.putInt(ApplicationContext.getAppContext(), "sp_adas_setting_vehicel", enabled);
    }

    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < x.length && i < y.length; i++) {
            // Parts of one to 18 digits are compared as long values, a length that cannot overflow
            // Long.parseLong. Any other part, such as one containing letters, falls back to
            // String.compareTo.
            int c = x[i].matches("\\d{1,18}") && y[i].matches("\\d{1,18}")
                    ? Long.compare(Long.parseLong(x[i]), Long.parseLong(y[i]))
                    : x[i].compareTo(y[i]);
            if (c != 0) {
                return c;
            }
        }
        return x.length - y.length;
    }

    /**
     * Maps a feature number (0 ADAS, 1 LDW, 2 HWW, 3 FCW) to its stored level. Stored indexes 0 to
     * 3 map to close, low, middle and high. Index 4, which the ADAS switch writes, also maps to
     * middle. Any other stored value returns null.
     */
    private static Level getAdasLevel(int i) {
        int index = -1;

        String defaultPrefKey = "";
        switch (i) {
            case 0:
                defaultPrefKey = "sp_adas_setting_adas";
                break;
            case 1:
                defaultPrefKey = "sp_adas_setting_ldw";
                break;
            case 2:
                defaultPrefKey = "sp_adas_setting_hww";
                break;
            case 3:
                defaultPrefKey = "sp_adas_setting_fcw";
                break;
        }

        // An unset key reads as 0, so a feature that was never configured is sent as close.
        index = SettingsPrefs.getInt(ApplicationContext.getAppContext(), defaultPrefKey, 0);
        Level level = null;
        switch (index) {
            case 0:
                level = com.quademex.adas.constant.Parameter.Level.close;
                break;
            case 1:
                level = com.quademex.adas.constant.Parameter.Level.low;
                break;
            case 2:
                level = com.quademex.adas.constant.Parameter.Level.middle;
                break;
            case 3:
                level = com.quademex.adas.constant.Parameter.Level.high;
                break;
            case 4:
                level = com.quademex.adas.constant.Parameter.Level.middle;
                break;
        }

        return level;
    }

    /**
     * Each constant holds a complete five-field configuration for setAdasConfig. Constants are
     * built once, when the enum is first used, so the getAdasLevel and getVehicleStartSwitch
     * values inside them capture the preferences of that moment. applyAdasConfig takes from a
     * constant only the fields it sets explicitly and reads the rest again.
     */
    private static enum ADASConfig {
        ADAS_ON(Switch.ON,
                Level.high,
                Level.high,
                Level.high,
                Switch.ON),

        /**
         * The only constant that switches ADAS off. It still carries vehicle start ON, and that
         * value is sent when the main switch is turned off.
         */
        ADAS_OFF(Switch.OFF,
                getAdasLevel(1),
                getAdasLevel(2),
                getAdasLevel(3),
                Switch.ON),

        LDW_HIGH(Switch.ON,
                Level.high,
                getAdasLevel(2),
                getAdasLevel(3),
                getVehicleStartSwitch()),
        LDW_MIDDLE(Switch.ON,
                Level.middle,
                getAdasLevel(2),
                getAdasLevel(3),
                getVehicleStartSwitch()),

        LDW_LOW(Switch.ON,
                Level.low,
                getAdasLevel(2),
                getAdasLevel(3),
                getVehicleStartSwitch()),

        LDW_OFF(Switch.ON,
                Level.close,
                getAdasLevel(2),
                getAdasLevel(3),
                getVehicleStartSwitch()),

        FCW_HIGH(Switch.ON,
                getAdasLevel(1),
                getAdasLevel(2),
                Level.high,
                getVehicleStartSwitch()),

        /**
         * The middle and off FCW constants set HWW to the same level as FCW; the high and low ones
         * leave HWW to preferences.
         */
        FCW_MIDDLE(Switch.ON,
                getAdasLevel(1),
                Level.middle,
                Level.middle,
                getVehicleStartSwitch()),

        FCW_LOW(Switch.ON,
                getAdasLevel(1),
                getAdasLevel(2),
                Level.low,
                getVehicleStartSwitch()),

        FCW_OFF(Switch.ON,
                getAdasLevel(1),
                Level.close,
                Level.close,
                getVehicleStartSwitch()),

        VEHICEL_START_PROMPT_ON(Switch.ON,
                getAdasLevel(1),
                getAdasLevel(2),
                getAdasLevel(3),
                Switch.ON),

        VEHICEL_START_PROMPT_OFF(Switch.ON,
                getAdasLevel(1),
                getAdasLevel(2),
                getAdasLevel(3),
                Switch.OFF),

        /**
         * The HWW constants put their explicit level in the second argument, which fills the
         * ldwSensitivity field.
         */
        HWW_HIGH(Switch.ON,
                 Level.high,
                 getAdasLevel(2),
                 getAdasLevel(3),
                 getVehicleStartSwitch()),
        HWW_MIDDLE(Switch.ON,
                   Level.middle,
                   getAdasLevel(2),
                   getAdasLevel(3),
                   getVehicleStartSwitch()),

        HWW_LOW(Switch.ON,
                Level.low,
                getAdasLevel(2),
                getAdasLevel(3),
                getVehicleStartSwitch()),

        HWW_OFF(Switch.ON,
                Level.close,
                getAdasLevel(2),
                getAdasLevel(3),
                getVehicleStartSwitch());

        public Switch adasEnabe;
        public Level ldwSensitivity;
        public Level hwwSensitivity;
        public Level fcwSensitivity;
        public Switch vehicleStartEnable;

        ADASConfig(Switch adasEnabe, Level ldwSensitivity, Level hwwSensitivity, Level fcwSensitivity, Switch vehicleStartEnable) {
            this.adasEnabe = adasEnabe;
            this.ldwSensitivity = ldwSensitivity;
            this.hwwSensitivity = hwwSensitivity;
            this.fcwSensitivity = fcwSensitivity;
            this.vehicleStartEnable = vehicleStartEnable;
        }
    }

    /**
     * Six-field presets passed in order to setAudioPlayConfig: volume, then four prompt switches,
     * then the language switch. Volume is 100 in the ON presets and 0 in the OFF presets. The
     * language switch is OFF in the _CN presets and ON in the _EN presets.
     */
    private static enum AudioConfig {
        AUDIO_ON(100,
                Switch.ON,
                Switch.ON,
                Switch.ON,
                Switch.ON,
                Switch.ON),

        AUDIO_ON_CN(100,
                Switch.ON,
                Switch.ON,
                Switch.ON,
                Switch.ON,
                Switch.OFF),

        AUDIO_ON_EN(100,
                Switch.ON,
                Switch.ON,
                Switch.ON,
                Switch.ON,
                Switch.ON),

        AUDIO_OFF_CN(0,
                Switch.OFF,
                Switch.OFF,
                Switch.OFF,
                Switch.OFF,
                Switch.OFF),
        AUDIO_OFF_EN(0,
                Switch.OFF,
                Switch.OFF,
                Switch.OFF,
                Switch.OFF,
                Switch.ON),

        AUDIO_OFF(0,
                Switch.OFF,
                Switch.OFF,
                Switch.OFF,
                Switch.OFF,
                Switch.OFF);

        public int systemVolume;
        public Switch powerStateEnable;
        public Switch eventRecordEnable;
        public Switch photographyEnable;
        public Switch adasWarningEnable;
        public Switch language;

        AudioConfig(int systemVolume, Switch powerStateEnable, Switch eventRecordEnable, Switch photographyEnable,
                Switch adasWarningEnable, Switch language) {
            this.systemVolume = systemVolume;
            this.powerStateEnable = powerStateEnable;
            this.eventRecordEnable = eventRecordEnable;
            this.photographyEnable = photographyEnable;
            this.adasWarningEnable = adasWarningEnable;
            this.language = language;
        }
    }

    /**
     * Chooses the preset from the switch state and voiceLanguageIndex, where 1 means English and
     * anything else Chinese, so turning audio on or off keeps the current language. The returned
     * observable is already set to run on AdasClient.executor and deliver on the main thread.
     */
    private Observable<Boolean> buildAudioObservable(boolean audioEnabled) {
        AudioConfig audioConfig = null;
        if (audioEnabled) {
            if (1 == voiceLanguageIndex) {
                audioConfig = AudioConfig.AUDIO_ON_EN;
            } else {
                audioConfig = AudioConfig.AUDIO_ON_CN;
            }
        } else {
            if (1 == voiceLanguageIndex) {
                audioConfig = AudioConfig.AUDIO_OFF_EN;
            } else {
                audioConfig = AudioConfig.AUDIO_OFF_CN;
            }
        }
        return AdasClient.getInstance().setAudioPlayConfig(
                audioConfig.systemVolume,
                audioConfig.powerStateEnable,
                audioConfig.eventRecordEnable,
                audioConfig.photographyEnable,
                audioConfig.adasWarningEnable,
                audioConfig.language
                                                          )
                         .subscribeOn(Schedulers.from(AdasClient.executor))
                         .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Shows a cancelable, indeterminate please-wait dialog and starts a 10-second timer that
     * dismisses it, so the screen is released even if the device never answers. The timer closes
     * whichever dialog loadingDialog refers to when it fires.
     */
    private void showWaitDialog() {
        loadingDialog = ProgressDialog.show(context, "", getString(R.string.camera_prompt_please_wait), true, true);
        Observable.timer(10, TimeUnit.SECONDS)
               .subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(new Action1<Long>() {

                   @Override
                   public void call(Long timeout) {
                       dismissWaitDialog();
                   }
               });
    }

    /**
     * The null check covers a call made before any wait dialog was shown.
     */
    private void dismissWaitDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Reads the device's hotspot SSID and password into wifiName and wifiCipher and shows the
     * SSID. Type 2 parses a settings text, type 3 asks AdasClient, and other types keep the
     * current values.
     */
    private void loadCameraWifiInfo() {
        switch (CameraHelper.getDeviceType()) {
            case 2:
                CameraAit.fetchText(CameraAit.buildWifiSettingsUrl())
                         .subscribeOn(Schedulers.from(CameraAit.singleThreadExecutor))
                         .observeOn(AndroidSchedulers.mainThread())
                         .subscribe(new Action1<String>() {
                             @Override
                             public void call(String info) {
                                 try {
                                     // Each value is the text after its key, up to the first line
                                     // separator; for a line with Net.WIFI_AP.SSID= followed by a
                                     // name, wifiName becomes that name. A missing key throws on
                                     // index 1 and is swallowed. Without the SSID key both fields
                                     // stay unchanged; without the password key only the password
                                     // does.
                                     String[] wifiSSIInfos = info.split("Net.WIFI_AP.SSID=");
                                     String[] wifiSSIInfo = wifiSSIInfos[1].split(System.getProperty(
                                             "line.separator"));

                                     wifiName = wifiSSIInfo[0];
                                     mCameraNameTV.setText("" + wifiName);

                                     String[] wifiPasswordInfos = info.split("Net.WIFI_AP.CryptoKey=");
                                     String[] wifiPasswordInfo = wifiPasswordInfos[1].split(
                                             System.getProperty("line.separator"));

                                     wifiCipher = wifiPasswordInfo[0];

                                 } catch (Exception e) {
                                 }
                             }
                         });

                break;
            case 3:
                // Any exception, such as one from a null WifiConfig, is printed and the fields
                // keep their last values.
                AdasClient.getInstance().getStatus()
                          .subscribeOn(Schedulers.from(AdasClient.executor))
                          .observeOn(AndroidSchedulers.mainThread())
                          .subscribe(new Action1<DeviceConfigs.WifiConfig>() {

                              @Override
                              public void call(DeviceConfigs.WifiConfig wifiConfig) {
                                  try {
                                      wifiName = wifiConfig.ssid;
                                      mCameraNameTV.setText("" + wifiName);

                                      wifiCipher = wifiConfig.password;

                                  } catch (Exception e) {
                                      e.printStackTrace();
                                  }
                              }
                          });
                break;
            default:
                break;
        }
    }

    /**
     * Reloads ADAS state and Wi-Fi info on every return to the screen, so changes made elsewhere
     * show up.
     */
    @Override
    protected void onResume() {
        super.onResume();

        refreshAdasSettings();
        loadCameraWifiInfo();

        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Rows are handled in order. Info, instructions, time sync and SD info each return early,
     * after their own connection check where they have one. Every other id goes through
     * CameraHelper.checkCameraAndRun, which runs the switch below with the clicked view.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_camera_info) {
            if (CameraHelper.isConnectedToDevice()) {
                startActivity(new Intent(SetCameraActivity.this, CameraInfoActivity.class));
            } else {
                Toast.makeText(this, R.string.camera_prompt_need_connect_camera, Toast.LENGTH_SHORT).show();
            }

            return;
        }
        if (v.getId() == R.id.rl_camera_instructions) {
            Intent intent = new Intent(SetCameraActivity.this, SetAutoBotCGuideActivity.class);
            startActivity(intent);

            return;
        }
        if (v.getId() == R.id.rl_check_time) {
            if (!CameraHelper.isConnectedToDevice()) {
                Toast.makeText(this, R.string.camera_prompt_need_connect_camera, Toast.LENGTH_SHORT).show();
                return;
            }

            // The client is chosen by device kind: Camera when useCameraSdk is set, then
            // CameraAit, and no request for ADAS devices.
            if (useCameraSdk) {
                Date now = Calendar.getInstance().getTime();
                // A fixed locale keeps the digits and separators of yyyy-MM-dd and HH:mm:ss the
                // same whatever the phone's default locale is.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);

                String dateString = dateFormat.format(now);
                String timeString = timeFormat.format(now);

                // The date goes out through Camera.lockFile with no result handler. The time goes
                // out through Camera.unlockFile, and only that result decides the toast.
                Camera.lockFile(dateString)
                      .subscribeOn(Schedulers.from(Camera.singleExecutor))
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe();
                Camera.unlockFile(timeString)
                      .subscribeOn(Schedulers.from(Camera.singleExecutor))
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(new Action1<Boolean>() {
                          @Override
                          public void call(Boolean success) {
                              if (success) {
                                  Toast.makeText(SetCameraActivity.this, R.string.camera_check_time_success, Toast.LENGTH_SHORT).show();
                              } else {
                                  Toast.makeText(SetCameraActivity.this, R.string.camera_check_time_failed, Toast.LENGTH_SHORT).show();
                              }
                          }
                      });
            } else if (CameraHelper.isCameraAitDevice()) {
                // Uses checkTimeCallback for the toast; the request runs on Camera.singleExecutor.
                CameraAit.sendCommand(CameraAit.buildSetTimeUrl())
                         .subscribeOn(Schedulers.from(Camera.singleExecutor))
                         .observeOn(AndroidSchedulers.mainThread())
                         .subscribe(checkTimeCallback);
            } else if (CameraHelper.isAdasDevice()) {
                // u can do nothing here
            }
            return;
        }

        // 需要先判断状态才能设置是否还在连接
        if (v.getId() == R.id.rl_camera_sd_info) {
            // Three requests chain here: queryTfCard, then fetchStorageStatus for free space, then
            // fetchStorageInfo for total space. Each starts only from the previous result, and one
            // toast shows both numbers.
            if (CameraHelper.isConnectedToDevice()) {

                CameraAit.queryTfCard()
                         .subscribeOn(Schedulers.from(CameraAit.singleThreadExecutor))
                         .observeOn(AndroidSchedulers.mainThread())
                         .subscribe(new Action1<Boolean>() {
                             @Override
                             public void call(Boolean tfExisted) {
                                 if (!tfExisted) {
                                     Toast.makeText(ApplicationContext.getAppContext(), R.string.camera_prompt_please_insert_sdcard, Toast.LENGTH_SHORT).show();
                                 } else {
                                     CameraAit.fetchStorageStatus()
                                              .subscribeOn(Schedulers.from(CameraAit.singleThreadExecutor))
                                              .observeOn(AndroidSchedulers.mainThread())
                                              .subscribe(new Action1<String>() {
                                                  @Override
                                                  public void call(String info) {
                                                      if (info != null) {
                                                          // Takes the line after ApkStorageStatus= and splits
                                                          // it on runs of whitespace; free space is
                                                          // AppUtils.sumSizes of tokens 1 and 2. Example: a
                                                          // line with tokens A B C gives free = sumSizes(B,
                                                          // C).
                                                          String[] kbInfos = info.split("ApkStorageStatus=");
                                                          String[] kbStorageKbInfos = kbInfos[1].split(System.getProperty("line.separator"));
                                                          String[] kbInfo = kbStorageKbInfos[0].split("\\s+");

                                                          final String freeSpace = AppUtils.sumSizes(kbInfo[1], kbInfo[2]);

                                                          CameraAit.fetchStorageInfo()
                                                                   .subscribeOn(Schedulers.from(CameraAit.singleThreadExecutor))
                                                                   .observeOn(AndroidSchedulers.mainThread())
                                                                   .subscribe(new Action1<String>() {
                                                                       @Override
                                                                       public void call(String info) {
                                                                           if (info != null) {
                                                                               String[] kbInfos = info.split("ApkStorageStatus=");
                                                                               String[] kbStorageKbInfos = kbInfos[1].split(System.getProperty("line.separator"));
                                                                               String[] kbInfo = kbStorageKbInfos[0].split("\\s+");

                                                                               // The second reply uses the same key and line
                                                                               // layout, but only token 0 is read, as the total
                                                                               // space.
                                                                               String totalSpace = kbInfo[0];
                                                                               Toast.makeText(SetCameraActivity.this, "Total:" + totalSpace + ",Free：" + freeSpace, Toast.LENGTH_LONG).show();
                                                                           }
                                                                       }
                                                                   });
                                                      }
                                                  }
                                              });
                                 }
                             }
                         });
            } else {
                Toast.makeText(this, R.string.camera_prompt_need_connect_camera, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // checkCameraAndRun receives the Runnable and decides whether to run it. The switch inside
        // reads the clicked view's id, and ids with no case do nothing.
        CameraHelper.checkCameraAndRun(this, false, new Runnable() {
            @Override
            public void run() {
                switch (v.getId()) {
                    case R.id.rl_camera_calibration:
                        startActivity(new Intent(SetCameraActivity.this, SetAutoBotSGuideActivity.class).putExtra("step",
                                7));
                        break;
                    case R.id.rl_camera_pwd:
                        showInputDialog(getString(R.string.camera_prompt_input_camera_password), R.id.rl_camera_pwd);
                        break;
                    case R.id.rl_format_cameraSDCard:

                        // Formatting is offered here only for type 2, and only after queryTfCard
                        // confirms a card; showConfirmDialog then picks the client when the user
                        // confirms.
                        if (CameraHelper.getDeviceType() == 2) {

                            CameraAit.queryTfCard()
                                     .subscribeOn(Schedulers.from(CameraAit.singleThreadExecutor))
                                     .observeOn(AndroidSchedulers.mainThread())
                                     .subscribe(new Action1<Boolean>() {
                                         @Override
                                         public void call(Boolean tfExisted) {
                                             if (!tfExisted) {
                                                 Toast.makeText(ApplicationContext.getAppContext(), R.string.camera_prompt_please_insert_sdcard, Toast.LENGTH_SHORT).show();
                                             } else {
                                                 showConfirmDialog(getString(R.string.prompt_confirm_format_sdcard),R.id.rl_format_cameraSDCard);
                                             }
                                         }
                                     });
                        }

                        break;
                    case R.id.rl_reset_camera:
                        showConfirmDialog(getString(R.string.prompt_confirm_systerm_reset), R.id.rl_reset_camera);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Final step of the IP lookup chain when no address was found. The dialog only informs; its
     * button has no action.
     */
    private void showResetWifiDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.attention);
        builder.setMessage(getString(R.string.reset_device_wifi));
        builder.setPositiveButton(R.string.sure, null);
        builder.show();

    }

    /**
     * Text-entry dialog used for the password row. Confirm validates the trimmed text and sends it
     * through the client for the device kind. Empty input, or a password shorter than 8
     * characters, shows a toast and returns before dialog.dismiss, so the dialog stays open for
     * another try.
     */
    private void showInputDialog(String msg, final int viewId) {
        final ConfirmDialog editDialog = new ConfirmDialog(this, msg, getString(R.string.sure), getString(R.string.cancel), true, new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel(ConfirmDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(ConfirmDialog dialog) {
                String newValue = dialog.getInput().getText().toString().trim();

                if (newValue.isEmpty()) {
                    Toast.makeText(SetCameraActivity.this, R.string.validation_null, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (viewId == R.id.rl_camera_pwd) {
                    if (newValue.length() < 8) {
                        Toast.makeText(SetCameraActivity.this, R.string.validation_password_length_8, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Three paths. The Camera client takes the value through Camera.deleteFile. A
                    // CameraAit device changes SSID and password in one request. Other devices
                    // show a confirmation first. The last two need wifiName from
                    // loadCameraWifiInfo and refuse when it is null.
                    if (useCameraSdk) {
                        Camera.deleteFile(newValue)
                              .subscribeOn(Schedulers.from(Camera.singleExecutor))
                              .observeOn(AndroidSchedulers.mainThread())
                              .subscribe(resultCallback(newValue, null));
                    } else if (CameraHelper.isCameraAitDevice()) {
                        if (wifiName == null) {
                            Toast.makeText(SetCameraActivity.this, R.string.prompt_modify_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        changeCameraWifi(wifiName, newValue);
                    } else {
                        if (wifiName == null) {
                            Toast.makeText(SetCameraActivity.this, R.string.prompt_modify_failed, Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }

                        showCipherConfirm(wifiName, newValue);
                    }

                }
                // Reached after a request has been started or handed to the confirmation dialog;
                // the result arrives later as a toast.
                dialog.dismiss();

            }

            // Shows the new password in a confirmation dialog built from dialog_prompt_info with
            // its checkbox hidden. The dialog's confirm button sends setSsidAndPassword with the
            // current SSID and the new password and then closes; cancel only closes it.
            private void showCipherConfirm(final String ssid, final String password) {
                if (password == wifiCipher) {
                    AdasClient.getInstance().setSsidAndPassword(ssid, password)
                              .subscribeOn(Schedulers.from(AdasClient.executor))
                              .observeOn(AndroidSchedulers.mainThread())
                              .subscribe(resultCallback(password, ssid));
                }

                View customLayout = LayoutInflater
                        .from(context)
                        .inflate(R.layout.dialog_prompt_info, null);
                CheckBox skipCB = customLayout.findViewById(R.id.checkbox);
                skipCB.setVisibility(View.GONE);
                final TextView contentTV = customLayout
                        .findViewById(R.id.tv_prompt_content);
                final TextView titleTV = customLayout.findViewById(R.id.tv_prompt_title);
                final TextView cancleTV = customLayout.findViewById(R.id.tv_cancle);
                final TextView sureTV = customLayout.findViewById(R.id.tv_sure);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(customLayout);
                titleTV.setText(R.string.attention);
                contentTV.setText(getString(R.string.prompt_info_adas_wifi_cipher_modify) + "\n"
                                  + getString(R.string.prompt_info_adas_wifi_new_cipher) + password);
                final AlertDialog resetDialog = builder.show();

                cancleTV.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        resetDialog.dismiss();
                    }
                });
                sureTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdasClient.getInstance().setSsidAndPassword(ssid, password)
                                  .subscribeOn(Schedulers.from(AdasClient.executor))
                                  .observeOn(AndroidSchedulers.mainThread())
                                  .subscribe(resultCallback(password, ssid));

                        resetDialog.dismiss();
                    }
                });

            }

            // First step for CameraAit devices: write the new SSID and password;
            // wifiChangeCallback then restarts Wi-Fi.
            private void changeCameraWifi(final String newWifi, final String newValue) {
                CameraAit.sendCommand(CameraAit.buildWifiApUrl(newWifi, newValue))
                         .subscribeOn(Schedulers.from(CameraAit.singleThreadExecutor))
                         .observeOn(AndroidSchedulers.mainThread())
                         .subscribe(wifiChangeCallback(newValue, newWifi));

            }

            // On success, sends the Wi-Fi reset command and reports its result through
            // resultCallback. On failure it reports at once, so the reset is never sent after a
            // failed write.
            private Action1<Boolean> wifiChangeCallback(final String newValue, final String newWifi) {
                return new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        if (success) {
                            CameraAit.sendCommand(CameraAit.buildResetWifiUrl())
                                     .subscribeOn(Schedulers.from(CameraAit.singleThreadExecutor))
                                     .observeOn(AndroidSchedulers.mainThread())
                                     .subscribe(resultCallback(newValue, newWifi));
                        } else {
                            showResultToast(success, getString(R.string.prompt_modify_successed_restart), getString(R.string.prompt_modify_failed));
                        }
                    }
                };
            }

            // The two values are only captured by the closure. The success toast uses the _restart
            // message for the Camera client and the _reconnected message otherwise.
            private Action1<Boolean> resultCallback(final String newValue, final String newWifi) {
                return new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        if (useCameraSdk) {
                            showResultToast(success, getString(R.string.prompt_modify_successed_restart), getString(R.string.prompt_modify_failed));
                        } else {
                            showResultToast(success, getString(R.string.prompt_modify_successed_reconnected), getString(R.string.prompt_modify_failed));
                        }
                    }
                };
            }

        });

        editDialog.show();

        // Input type and prefill are set after show(). The password row masks its text; the name
        // row gets plain text prefilled with wifiName.
        if (viewId == R.id.rl_camera_pwd) {
            // hidden password
            editDialog
                    .getInput()
                    .setInputType(
                            InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD
                                 );
        } else if (viewId == R.id.rl_camera_name) {
            editDialog
                    .getInput()
                    .setInputType(InputType.TYPE_CLASS_TEXT);
            editDialog.getInput().setText("" + wifiName);
        }
        editDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shared by the dialogs: picks one of two messages from the reply and shows it as a short
     * toast.
     */
    private void showResultToast(final Boolean success, String successPrompt, String failurePrompt) {
        if (success) {
            Toast.makeText(SetCameraActivity.this, successPrompt, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(SetCameraActivity.this, failurePrompt, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Yes/no dialog for formatting and reset. On confirm the request starts for the matching
     * client and the dialog closes at once, before the reply; the reply then shows a success or
     * failure toast.
     */
    private void showConfirmDialog(String msg, final int viewId) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this, msg, getString(R.string.sure), getString(R.string.cancel), false, new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel(ConfirmDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(ConfirmDialog dialog) {
                if (viewId == R.id.rl_format_cameraSDCard) {

                    if (useCameraSdk) {
                        // For the Camera client, the format action calls setBeepSwitch(ON). On
                        // success it clears sp_camera_fw_load_enabled and reloads the firmware
                        // version.
                        Camera.setBeepSwitch(Parameter.Switch.ON)
                              .subscribeOn(Schedulers.from(Camera.singleExecutor))
                              .observeOn(AndroidSchedulers.mainThread())
                              .subscribe(new Action1<Boolean>() {
                                  @Override
                                  public void call(Boolean success) {
                                      if (success) {
                                          CameraHelper.saveCameraBoolean(SetCameraActivity.this, "sp_camera_fw_load_enabled", false);
                                          CameraHelper.loadFirmwareVersion(SetCameraActivity.this);
                                      }
                                      showResultToast(success, getString(R.string.prompt_operation_successed), getString(R.string.prompt_operation_failed));
                                  }
                              });
                    } else if (CameraHelper.isCameraAitDevice()) {
                        // The card is checked again at confirm time, since it may have been
                        // removed while the dialog was open.
                        CameraAit.queryTfCard()
                                 .subscribeOn(Schedulers.from(CameraAit.singleThreadExecutor))
                                 .observeOn(AndroidSchedulers.mainThread())
                                 .subscribe(new Action1<Boolean>() {
                                     @Override
                                     public void call(Boolean tfExisted) {
                                         if (tfExisted) {
                                             CameraAit.sendCommand(CameraAit.buildFormatSdUrl())
                                                      .subscribeOn(Schedulers.from(CameraAit.singleThreadExecutor))
                                                      .observeOn(AndroidSchedulers.mainThread())
                                                      .subscribe(new Action1<Boolean>() {
                                                          @Override
                                                          public void call(Boolean success) {
                                                              showResultToast(success, getString(R.string.prompt_operation_successed), getString(R.string.prompt_operation_failed));
                                                          }
                                                      });
                                         } else {
                                             Toast.makeText(ApplicationContext.getAppContext(), R.string.camera_prompt_please_insert_sdcard, Toast.LENGTH_SHORT).show();
                                         }
                                     }
                                 });
                    } else {
                        // Devices that are neither Camera nor CameraAit use
                        // AdasClient.formatSdCard.
                        AdasClient.getInstance().formatSdCard()
                                  .subscribeOn(Schedulers.from(AdasClient.executor))
                                  .observeOn(AndroidSchedulers.mainThread())
                                  .subscribe(new Action1<Boolean>() {
                                      @Override
                                      public void call(Boolean aBoolean) {
                                          showResultToast(aBoolean, getString(R.string.prompt_operation_successed), getString(R.string.prompt_operation_failed));
                                      }
                                  });
                    }
                } else if (viewId == R.id.rl_reset_camera) {

                    // Reset for the Camera client calls Camera.formatSdCard.
                    if (useCameraSdk) {
                        Camera.formatSdCard()
                              .subscribeOn(Schedulers.from(Camera.singleExecutor))
                              .observeOn(AndroidSchedulers.mainThread())
                              .subscribe(new Action1<Boolean>() {
                                  @Override
                                  public void call(Boolean success) {
                                      showResultToast(success, getString(R.string.prompt_operation_successed), getString(R.string.prompt_operation_failed));
                                  }
                              });
                    } else if (CameraHelper.isCameraAitDevice()) {
                        CameraAit.sendCommand(CameraAit.buildFactoryResetUrl())
                                 .subscribeOn(Schedulers.from(CameraAit.singleThreadExecutor))
                                 .observeOn(AndroidSchedulers.mainThread())
                                 .subscribe(new Action1<Boolean>() {
                                     @Override
                                     public void call(Boolean success) {
                                         showResultToast(success, getString(R.string.prompt_operation_successed), getString(R.string.prompt_operation_failed));
                                     }
                                 });
                    } else {
                        // After the reply, whatever its result, the G-sensor and emergency values
                        // go back to their defaults 0 and 2, in both the static fields and
                        // preferences. The next emergency dialog therefore starts from middle.
                        AdasClient.getInstance().resetFactory()
                                  .subscribeOn(Schedulers.from(AdasClient.executor))
                                  .observeOn(AndroidSchedulers.mainThread())
                                  .subscribe(new Action1<Boolean>() {
                                      @Override
                                      public void call(Boolean aBoolean) {
                                          showResultToast(aBoolean, getString(R.string.prompt_operation_successed), getString(R.string.prompt_operation_failed));

                                          gSensorSetting = 0;
                                          emergeSetting = 2;
                                          SettingsPrefs.putInt(context, "sp_adas-setting_gsensor", gSensorSetting);
                                          SettingsPrefs.putInt(context, "sp_adas-setting_gemerge", emergeSetting);
                                      }
                                  });
                    }

                }
                dialog.dismiss();
            }
        });
        confirmDialog.show();
        confirmDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Maps a switch id or row id to its SettingsPrefs key; ids for the same feature share a key,
     * and any other id returns an empty key.
     */
    private String getAdasPrefKey(int viewId) {
        String defaultPrefKey = "";
        switch (viewId) {
            case R.id.sc_adas_enable:
                defaultPrefKey = "sp_adas_setting_adas";
                break;
            case R.id.sc_fcw_enable:
            case R.id.rl_camera_warning_fcw:
                defaultPrefKey = "sp_adas_setting_fcw";
                break;
            case R.id.sc_ldw_enable:
            case R.id.rl_camera_warning_ldw:
                defaultPrefKey = "sp_adas_setting_ldw";
                break;

            case R.id.sc_vehicle_start_enable:
            case R.id.rl_camera_warning_vehicle_start:
                defaultPrefKey = "sp_adas_setting_vehicel";
                break;
        }

        return defaultPrefKey;
    }

    /**
     * Handles the switches that onCreate and setClickListeners attach by hand. The auto-download
     * and auto-trip switches write to sp_camera through one editor, committed at the end. The
     * stop-take-picture switch writes to SettingsPrefs instead. Turning auto trips or
     * stop-take-picture on also logs a MobclickAgent event.
     */
    class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean checked) {
            // A new editor is made for every change; for switches that do not write to it, the
            // final commit has nothing to store.
            SharedPreferences.Editor editor = cameraPrefs.edit();
            if (buttonView == mAutoDownSC) {
                editor.putBoolean("sp_camera_auto_download_pic", checked);
            } else if (buttonView == mStopTakePictureSC) {
                SettingsPrefs.putBoolean(SetCameraActivity.this, "sp_setting_take_pic_when_stop", checked);
                if (checked) {
                    MobclickAgent.onEvent(SetCameraActivity.this, "stopcamera");
                }
            } else if (buttonView == mAutoTripsSC) {
                editor.putBoolean("sp_camera_auto_trips_model", checked);
                if (checked) {
                    MobclickAgent.onEvent(SetCameraActivity.this, "autotrip");
                }
            } else if (buttonView == mVoiceRecordSC) {
                // Also fires when refreshVoiceRecordState sets the state from the device. Only a
                // user press is sent back, and returning here also skips the commit.
                if (!buttonView.isPressed()) {
                    return;
                }
                CameraHelper.checkCameraAndRun(SetCameraActivity.this, false, new Runnable() {
                    @Override
                    public void run() {
                        // set mic
                        Parameter.Switch voiceState = Parameter.Switch.OFF;
                        if (checked) {
                            voiceState = Parameter.Switch.ON;
                        }

                        String voiceStateString = "OFF";
                        if (checked) {
                            voiceStateString = "ON";
                        }

                        // Chooses the client in the same order as elsewhere: Camera, then
                        // CameraAit with an ON or OFF string, and otherwise AdasClient with its
                        // own Switch type.
                        if (CameraHelper.isCameraDevice()) {

                            Camera.setSwitchState(voiceState)
                                  .subscribeOn(Schedulers.from(Camera.singleExecutor))
                                  .observeOn(AndroidSchedulers.mainThread())
                                  .subscribe(new Action1<Boolean>() {
                                      @Override
                                      public void call(Boolean success) {
                                          if (success) {
                                              Toast.makeText(SetCameraActivity.this, R.string.prompt_setting_successed, Toast.LENGTH_SHORT).show();
                                          } else {
                                              Toast.makeText(SetCameraActivity.this, R.string.prompt_setting_failed, Toast.LENGTH_SHORT).show();
                                          }
                                      }
                                  });
                        } else if (CameraHelper.isCameraAitDevice()) {
                            CameraAit.sendCommand(CameraAit.buildSetMicUrl(voiceStateString))
                                     .subscribeOn(Schedulers.from(CameraAit.singleThreadExecutor))
                                     .observeOn(AndroidSchedulers.mainThread())
                                     .subscribe(new Action1<Boolean>() {
                                         @Override
                                         public void call(Boolean success) {
                                             if (success) {
                                                 Toast.makeText(SetCameraActivity.this, R.string.prompt_setting_successed, Toast.LENGTH_SHORT).show();
                                             } else {
                                                 Toast.makeText(SetCameraActivity.this, R.string.prompt_setting_failed, Toast.LENGTH_SHORT).show();
                                             }
                                         }
                                     });
                        } else {
                            com.quademex.adas.constant.Parameter.Switch voiceState2 = checked ? com.quademex.adas.constant.Parameter.Switch.ON : com.quademex.adas.constant.Parameter.Switch.OFF;
                            AdasClient.getInstance().setAudioRecord(voiceState2)
                                      .subscribeOn(Schedulers.from(AdasClient.executor))
                                      .observeOn(AndroidSchedulers.mainThread())
                                      .subscribe(new Action1<Boolean>() {
                                          @Override
                                          public void call(Boolean aBoolean) {
                                              if (aBoolean) {
                                                  Toast.makeText(SetCameraActivity.this, R.string.prompt_setting_successed, Toast.LENGTH_SHORT).show();
                                              } else {
                                                  Toast.makeText(SetCameraActivity.this, R.string.prompt_setting_failed, Toast.LENGTH_SHORT).show();
                                              }
                                          }
                                      });
                        }
                    }
                });

            }
            // commit writes synchronously, so the value is stored before the next change arrives.
            editor.commit();
        }
    }

}
