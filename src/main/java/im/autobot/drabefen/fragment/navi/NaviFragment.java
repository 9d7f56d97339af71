/*
 * Runs the in-car navigation screen: it hosts an AMap navigation view, starts guidance after a
 * short loading pause, and forwards the engine's and the view's callbacks to the hosting
 * MainActivity3. onAttach keeps the activity. onCreateView builds the view options from shared
 * preferences, takes the AMapNavi instance, registers this fragment as its listener and starts
 * aimless mode and then navigation. Later callbacks push turn, distance, ETA and traffic data into
 * the activity, speak guidance text, and switch between the junction image and the lane strip.
 * While resumed, a local broadcast receiver changes the view mode, the voice mode or reroutes to
 * the end point. onDestroy detaches from the engine and destroys it.
 */
package im.autobot.drabefen.fragment.navi;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AMapTrafficStatus;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.DriveWayView;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.umeng.analytics.MobclickAgent;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.fragment.login.NaviRunningSettingFragment;
import im.autobot.drabefen.utils.DensityUtils;
import im.autobot.drabefen.utils.DialogUtils;
import im.autobot.drabefen.utils.LanguageUtils;
import im.autobot.drabefen.utils.SharedPreferenceUtil;
import im.autobot.drabefen.utils.SpeechUtil;
import im.autobot.drabefen.utils.TimeFormatUtil;
import im.autobot.drabefen.utils.ToastUtil;
import im.autobot.drabefen.utils.WeatherUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class NaviFragment extends Fragment implements AMapNaviListener, AMapNaviViewListener {
    private final List<NaviLatLng> naviPoints = new ArrayList<>();
    private final List<NaviLatLng> naviPointsCopy = new ArrayList<>();
    private MainActivity3 activity;
    private AMapNaviView naviView;
    private AMap aMap;
    private AMapNavi naviManager;
    /**
     * Starts true and is overwritten by every onLockMap callback; isMapLocked exposes it to other
     * code.
     */
    private boolean mapLocked = true;
    private List<NaviLatLng> waypoints = new ArrayList<>();
    private List<NaviLatLng> routeLatLngs = new ArrayList<>();
    private List<NaviLatLng> emulatorPoints = new ArrayList<>();
    private NaviReceiver receiver;
    /**
     * Collects guidance text that arrives while the speech engine is already talking, instead of
     * speaking it over the current phrase.
     */
    String spokenText = "";
    /**
     * Each focus change reported by the system is stored in audioFocusState; the switch branches
     * themselves take no action.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.e("onAudioFocusChange", "focusChange======" + focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                    break;
                }
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    break;
                default:
                    break;
            }

            audioFocusState = focusChange;
        }
    };
    private ImageView crossImage;
    private RelativeLayout navButtonLayout;
    private ImageView laneIcon;
    private TextView laneDistanceText;
    private DriveWayView driveWayView;
    private TextView laneText;
    private long checkTime;
    private long startTime;
    private Dialog loadingDialog;
    private int audioFocusState;
    /**
     * When set, the next run of countdownTask sends message 2 and stops instead of counting down;
     * message 1 resets it to false after the zero-count click.
     */
    private boolean countdownDone = false;
    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Reads the field, not msg.arg1; by the time the message is handled,
                    // countdownTask has already decremented it. With countdown at 1 the task sends
                    // the tick and drops it to 0, so this branch clicks confirm on that tick.
                    if (countdown == 0) {
                        activity.confirmButton.performClick();
                        countdownHandler.removeCallbacks(countdownTask);
                        countdownDone = false;
                    }
                    Log.e("handleMessage", countdown + "");
                    break;
                case 2:
                    countdownDone = true;
                    Log.e("handleMessage", msg.what + "");
                    activity.confirmButton.performClick();
                    break;
            }
        }
    };
    /**
     * Seconds left before the map is confirmed after it is unlocked; onLockMap(false) resets it to
     * 12 before each new countdown.
     */
    private int countdown = 12;
    /**
     * Ticks once per second by reposting itself with a 1000 ms delay. Starting at 12, the first
     * run sends a tick and leaves 11; the twelfth run, about 11 s later, leaves 0 and the confirm
     * click fires; the following run finds 0 and stops reposting.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (countdownDone) {
                Message message = new Message();
                message.what = 2;
                message.arg1 = countdown;
                countdownHandler.sendMessage(message);
                countdownHandler.removeCallbacks(this);
            } else {
                if (countdown >= 1) {
                    Message message = new Message();
                    message.what = 1;
                    message.arg1 = countdown;
                    countdownHandler.sendMessage(message);
                    countdown--;
                    countdownHandler.postDelayed(this, 1000);
                } else {
                    countdownHandler.removeCallbacks(this);
                }

            }
        }
    };
    private ImageButton naviSetButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be MainActivity3, since many callbacks use its fields and methods; any
        // other host fails here with a ClassCastException.
        activity = (MainActivity3) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reference point for startNaviAfterDelay, which keeps the loading dialog up for at least
        // 2000 ms from this moment.
        startTime = System.currentTimeMillis();
        // Creates the loading dialog on first creation and reshows an existing hidden one when the
        // view is rebuilt. onCreateView runs on the UI thread, so runOnUiThread executes the
        // creation at once and the dialog exists before startNaviAfterDelay is called.
        if (loadingDialog == null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog = DialogUtils.showLoadingDialog(getActivity(), "Loading...");
                }
            });

        } else {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }

        }

        View view = inflater.inflate(R.layout.fragment_navi, container, false);
        naviView = view.findViewById(R.id.navi_mapview);
        // The navigation view needs the fragment lifecycle forwarded to it; onResume, onPause and
        // onDestroy below pass on the matching calls.
        naviView.onCreate(savedInstanceState);
        naviView.setAMapNaviViewListener(this);
        // The options come from the user's saved settings, so night mode, traffic updates and
        // camera alerts are in place before the map is first drawn.
        naviView.setViewOptions(buildViewOptions());
        aMap = naviView.getMap();
        initMap();

        // The same engine instance is stopped and destroyed in onDestroy, after this fragment has
        // been removed as its listener.
        naviManager = AMapNavi.getInstance(activity);
        naviManager.addAMapNaviListener(this);
        // Aimless mode runs first; startNaviAfterDelay then starts real navigation once the
        // loading pause has passed.
        naviManager.startAimlessMode(1);
        startNaviAfterDelay();
        // When the fragment is opened with the VOICE flag, the dialog is dismissed and navigation
        // starts at once rather than waiting for the delayed start.
        if (getArguments() != null && getArguments().getBoolean("VOICE")) {
            loadingDialog.dismiss();
            naviManager.startNavi(1);
        }


        // Runs on every layout pass and gives the junction image and lane image a rectangle of
        // half the view. For a 1920x1080 landscape view, half is 960, so the junction rect is
        // (0,0,960,1080) and the lane rect is (0,0,1080,960); an undefined orientation passes null
        // for both.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect cross, lane;
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    int width = view.getWidth();
                    int height = view.getHeight();
                    int half = width / 2;
                    cross = new Rect(0, 0, half, height);
                    lane = new Rect(0, 0, height, half);
                } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    int width = view.getWidth();
                    int height = view.getHeight();
                    int half = height / 2;
                    cross = new Rect(0, 0, half, width);
                    lane = new Rect(0, 0, width, half);
                } else {
                    cross = null;
                    lane = null;
                }
                naviView.getViewOptions().setCrossLocation(cross, lane);
            }
        });
        crossImage = view.findViewById(R.id.myZoomInIntersectionView);
        driveWayView = view.findViewById(R.id.laneInfoView);

        navButtonLayout = view.findViewById(R.id.rl_btn_nav_fragment);
        laneIcon = view.findViewById(R.id.icon_lane_info);
        laneDistanceText = view.findViewById(R.id.tx_lane_info_distance);
        laneText = view.findViewById(R.id.tx_lane_info);
        ImageButton cancelButton = view.findViewById(R.id.btn_cancel_nav);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling goes through the activity's exit button, so leaving navigation is
                // handled the same way as every other exit path.
                activity.exitButton.performClick();
            }
        });

        naviSetButton = view.findViewById(R.id.btn_navi_set);
        naviSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The running-settings panel is added over the navigation screen into the
                // activity's pop container rather than replacing this fragment.
                NaviRunningSettingFragment fragment = NaviRunningSettingFragment.newInstance();
                activity.getSupportFragmentManager().beginTransaction().add(R.id.pop, fragment, "NaviSetRunningFragment").commit();
            }
        });

        RelativeLayout rl = view.findViewById(R.id.rl);
        // Lets the activity reposition the button row and the top container for the current
        // screen; onConfigurationChanged calls it again after the rotation layout is rebuilt.
        activity.adjustView(navButtonLayout);
        activity.adjustView(rl);
        return view;
    }

    /**
     * Maps the string codes sent with the NAVI_VIEW broadcast: "1" selects view mode 1, "2" mode
     * 0, and "3" shows the route overview. Any other value changes nothing.
     */
    public void setNaviMode(String naviMode) {
        if (naviMode.equalsIgnoreCase("1")) {
            naviView.setNaviMode(1);

        } else if (naviMode.equalsIgnoreCase("2")) {
            naviView.setNaviMode(0);
        } else if (naviMode.equalsIgnoreCase("3")) {
            naviView.displayOverview();
        }

    }

    private void initMap() {
        naviView.setTrafficLine(true);
        // The saved view setting defaults to "2", so mode 0 is used unless the user chose "1".
        if (SharedPreferenceUtil.getString(activity, "sp_setting_navi_view", "2").equalsIgnoreCase("1")) {
            naviView.setNaviMode(1);
        } else {
            naviView.setNaviMode(0);
        }
        naviView.getMap().setTrafficEnabled(false);
        // A tap on the map hides and then reshows the activity's menus.
        naviView.getMap().setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                Log.e("onMapClick", "===");
                activity.hideMenus();
                activity.showMenus();
            }
        });
    }

    /**
     * Fixed options are set first, then three preferences decide night mode, live traffic updates
     * and camera alerts.
     */
    private AMapNaviViewOptions buildViewOptions() {
        AMapNaviViewOptions options = new AMapNaviViewOptions();
        options.setAutoNaviViewNightMode(true);
        // Only a starting value; the sp_setting_road_yan check near the end decides the final
        // camera setting.
        options.setCameraInfoUpdateEnabled(false);
        options.setCameraBubbleShow(true);
        options.setCompassEnabled(true);
        options.setRealCrossDisplayShow(true);
        options.setModeCrossDisplayShow(true);
        options.setLaneInfoShow(false);
        options.setAfterRouteAutoGray(true);
        // "1" forces day, "2" forces night, and any other value, including the default "3",
        // follows the clock.
        String mapModel = SharedPreferenceUtil.getString(activity, "sp_setting_map_auto", "3");
        if (mapModel.equalsIgnoreCase("1")) {
            options.setNaviNight(false);
        } else if (mapModel.equalsIgnoreCase("2")) {
            options.setNaviNight(true);
        } else {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // Hours 19 to 23 and 0 to 7 count as night, so 07:59 is still night and 08:00 through
            // 18:59 is day.
            if (hour >= 19 || hour <= 7) {
                if (!options.isNaviNight()) {
                    options.setNaviNight(true);
                }
            } else {
                if (options.isNaviNight()) {
                    options.setNaviNight(false);
                }
            }

        }

        options.setRealCrossDisplayShow(true);
        options.setRouteListButtonShow(true);
        options.setSettingMenuEnabled(false);
        options.setTrafficBarEnabled(false);
        options.setTrafficLayerEnabled(true);
        options.setTrafficLine(true);
        options.setLayoutVisible(false);
        // The same sp_setting_road_lu preference also chooses the broadcast mode in onStartNavi
        // and gates speech in onGetNavigationText.
        if ("1".equalsIgnoreCase(SharedPreferenceUtil.getString(getContext(), "sp_setting_road_lu", "1"))) {
            options.setTrafficInfoUpdateEnabled(true);
        } else {
            options.setTrafficInfoUpdateEnabled(false);
        }

        if ("1".equalsIgnoreCase(SharedPreferenceUtil.getString(getContext(), "sp_setting_road_yan", "1"))) {
            options.setCameraInfoUpdateEnabled(true);
        } else {
            options.setCameraInfoUpdateEnabled(false);
        }
        return options;
    }

    /**
     * Keeps the loading dialog up for at least 2000 ms. If 150 ms have passed since onCreateView
     * began, a Timer starts navigation after 1850 ms; if 2000 ms or more have passed, the dialog
     * is dismissed and navigation starts at once.
     */
    private void startNaviAfterDelay() {
        checkTime = System.currentTimeMillis();
        if (checkTime - startTime < 2000) {
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    // The dialog field is set when onCreateView starts, so a null here means no
                    // dialog was created and the delayed start is skipped.
                    if (loadingDialog == null) {
                        return;
                    }
                    loadingDialog.dismiss();
                    naviManager.startNavi(1);
                }
            }, 2000 - (checkTime - startTime));
        } else {
            loadingDialog.dismiss();
            naviManager.startNavi(1);
        }
    }

    /**
     * Uses the last position stored by onLocationChange and keeps the current zoom level.
     */
    public void centerCamera() {
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(activity.getCurrentLat(), activity.getCurrentLng()), aMap.getCameraPosition().zoom));
    }

    @Override
    public void onStartNavi(int i) {
        activity.setNaviActive(true);
        activity.updateNaviUi();
        // Preference "1", the default, selects broadcast mode 2 and anything else mode 1; the
        // NAVI_BROADCAST receiver uses the same mapping.
        if (SharedPreferenceUtil.getString(activity, "sp_setting_road_lu", "1").equalsIgnoreCase("1")) {
            naviManager.setBroadcastMode(2);
        } else {
            naviManager.setBroadcastMode(1);
        }
        // Every new route opens on the overview before the user switches to a following view.
        naviView.displayOverview();
    }

    @Override
    public void onTrafficStatusUpdate() {
    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
        // The coordinates are copied into the activity, where centerCamera and other activity code
        // read the current position.
        SoftReference<AMapNaviLocation> location = new SoftReference<>(aMapNaviLocation);
        activity.setCurrentLat(location.get().getCoord().getLatitude());
        activity.setCurrentLng(location.get().getCoord().getLongitude());
        // Checks night mode again on every location update, using the same rules as
        // buildViewOptions. In automatic mode the map can therefore switch between day and night
        // during a trip, and a settings change takes effect on the next update.
        String mapModel = SharedPreferenceUtil.getString(activity, "sp_setting_map_auto", "3");
        AMapNaviViewOptions options = naviView.getViewOptions();
        if (mapModel.equalsIgnoreCase("3")) {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (hour >= 19 || hour <= 7) {
                if (!options.isNaviNight()) {
                    options.setNaviNight(true);
                }
            } else {
                if (options.isNaviNight()) {
                    options.setNaviNight(false);
                }
            }

        } else if (mapModel.equalsIgnoreCase("2")) {
            if (!options.isNaviNight()) {
                options.setNaviNight(true);
            }
        } else if (mapModel.equalsIgnoreCase("1") && options.isNaviNight()) {
            options.setNaviNight(false);
        }
        naviView.setViewOptions(options);
    }

    @Override
    public void onGetNavigationText(int i, String s) {
    }

    @Override
    public void onGetNavigationText(String s) {
        Log.e("NaviFragment", s);
        // While the voice fragment is shown, guidance stays silent so it does not compete with
        // voice interaction.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("VoiceFragment");
        if (fragment != null) {
            return;
        }
        // A road setting of "2" mutes guidance speech; every other value lets it play.
        if (!SharedPreferenceUtil.getString(getContext(), "sp_setting_road_lu", "1").equalsIgnoreCase("2")) {
            // Only one phrase is spoken at a time; text arriving meanwhile goes to the else
            // branch.
            if (!SpeechUtil.isSpeaking()) {
                requestAudioFocus();
                SpeechUtil.speak(s, new SynthesizerListener() {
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
                        {
                            // Focus taken in requestAudioFocus is given back when the phrase
                            // finishes, so other audio can recover its normal volume.
                            AudioManager manager = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                            if (manager != null) {
                                manager.abandonAudioFocus(audioFocusListener);

                            }
                        }
                    }

                    @Override
                    public void onEvent(int i, int i1, int i2, Bundle bundle) {

                    }
                });
            } else {
                // The text is appended without a separator.
                spokenText += s;
            }


        }
    }

    /**
     * Asks for transient focus on the music stream and allows others to keep playing at a lower
     * volume. The result is only logged, so speech starts even if the request is refused.
     */
    public void requestAudioFocus() {
        AudioManager audioManager = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)) {
                Log.v("onGetNavigationText", "Request Audio Focus Succeed");
            } else {
                Log.v("onGetNavigationText", "Request Audio Focus Failed");
            }
        }
    }

    @Override
    public void onInitNaviFailure() {
        Log.e("NaviFragment", "onInitNaviFailure");
        // The flag is set before the click, so it is already true when the exit button's click
        // handler runs; the arrival and end-of-emulation paths below use the same order.
        activity.exitFlag = true;
        activity.exitButton.performClick();
    }

    @Override
    public void onInitNaviSuccess() {
        Log.e("NaviFragment", "onInitNaviSuccess");
        activity.updateNaviUi();
    }

    @Override
    public void onEndEmulatorNavi() {
        activity.exitFlag = true;
        activity.exitButton.performClick();
        activity.showMapControls();
    }

    @Override
    public void onArriveDestination() {
        activity.exitFlag = true;
        activity.exitButton.performClick();
        activity.showMapControls();
        activity.hideMenus();
    }

    @Override
    public void onCalculateRouteFailure(int code) {
        Log.e("NaviFragment", "onCalculateRouteFailure");
        // The activity's loading state is cleared and navigation is exited before the toast, so
        // the message appears after leaving the navigation screen.
        activity.dismissLoading();
        activity.exitButton.performClick();
        // Each known code shows its own long toast; codes not listed show nothing.
        switch (code) {
            case -1: {
                ToastUtil.showLongToast(activity, "路径计算失败，在导航过程中调用calculateDriveRoute方法导致的失败，导航过程中只能用reCalculate方法进行路径计算。");
            }
            break;
            case 1: {
                ToastUtil.showLongToast(activity, "路径计算成功");
                Log.e("NaviActivity", "路径计算成功");
            }
            break;
            case 2: {
                ToastUtil.showLongToast(activity, "网络超时或网络失败,请检查网络是否通畅，如网络没问题,查看Logcat输出是否出现鉴权错误信息，如有，说明SHA1与KEY不对应导致");
                break;
            }
            case 3: {
                ToastUtil.showLongToast(activity, "路径规划起点经纬度不合法,请选择国内坐标点，确保经纬度格式正常。");
                break;
            }
            case 4: {
                ToastUtil.showLongToast(activity, "协议解析错误,请稍后再试");
                break;
            }
            case 5: {
                ToastUtil.showLongToast(activity, "路径规划终点经纬度不合法,请选择国内坐标点，确保经纬度格式正常");
                break;
            }
            case 6: {
                ToastUtil.showLongToast(activity, "路径规划起点经纬度不合法,请选择国内坐标点，确保经纬度格式正常");
                break;
            }
            case 7: {
                ToastUtil.showLongToast(activity, "算路服务端编码失败");
                break;
            }
            case 10: {
                ToastUtil.showLongToast(activity, "起点附近没有找到可行道路,请对起点进行调整");
                break;
            }
            case 11: {
                ToastUtil.showLongToast(activity, "终点附近没有找到可行道路,请对终点进行调整");
                break;
            }
            case 12: {
                ToastUtil.showLongToast(activity, "途经点附近没有找到可行道路,请对途经点进行调整");
                break;
            }
            case 13: {
                ToastUtil.showLongToast(activity, "key鉴权失败，请仔细检查key绑定的sha1值与apk签名sha1值是否对应，或通过;高频问题查找相关解决办法");
                break;
            }
            case 14: {
                ToastUtil.showLongToast(activity, "请求的服务不存在,请稍后再试");
                break;
            }
            case 15: {
                ToastUtil.showLongToast(activity, "请求服务响应错误,请检查网络状况，稍后再试");
                break;
            }
            case 16: {
                ToastUtil.showLongToast(activity, "无权限访问此服务,请稍后再试");
                break;
            }
            case 17: {
                ToastUtil.showLongToast(activity, "请求超出配额");
                break;
            }
            case 18: {
                ToastUtil.showLongToast(activity, "请求参数非法,请检查传入参数是否符合要求。");
                break;
            }
            case 19: {
                ToastUtil.showLongToast(activity, "未知错误");
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void onCalculateRouteSuccess(int[] routeIds) {
        Log.e("NaviFragment", "onCalculateRouteSuccess");
        // The new arrival time is now plus the route's total time in seconds. If the old ETA was
        // 10:30 and the new route ends at 10:27, savedTime is 180000 ms, above the one-minute
        // threshold, so the saved 180 s is added to the spoken announcement.
        long eta = System.currentTimeMillis() + naviManager.getNaviPath().getAllTime() * 1000;
        long savedTime = activity.getEta() - eta;
        String etaText = TimeFormatUtil.formatDate(eta, "HH:mm");
        // Mention the saved time only when the new route arrives more than a minute earlier
        if (activity.getEta() > 0L && savedTime > 60000L) {
            String savedText = TimeFormatUtil.formatDurationText(activity, savedTime / 1000L);
            SpeechUtil.speak(String.format(activity.getString(R.string.voice_navi_recal), etaText)
                    + String.format(activity.getString(R.string.voice_navi_cut_time), savedText));
        } else {
            SpeechUtil.speak(String.format(activity.getString(R.string.voice_navi_recal), etaText));
        }
        // Refreshes the activity's navigation panels after the announcement has been queued.
        activity.updateNaviUi();
    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onArrivedWayPoint(int i) {
    }

    @Override
    public void onGpsOpenStatus(boolean b) {

    }

    @Override
    public void onNaviInfoUpdate(final NaviInfo naviInfo) {
        String unit = "";
        String curDistance = "";
        String remainingDistance = "";
        // Distance to the next turn: 1500 m becomes "1.5" with the kilometre unit, 350 m becomes
        // "350" with the metre unit, and 20 m or less becomes a fixed text with an empty unit.
        if (naviInfo.getCurStepRetainDistance() >= 1000) {
            curDistance = String.format(Locale.getDefault(), "%.1f", naviInfo.getCurStepRetainDistance() / 1000f);
            unit = activity.getString(R.string.kilo_meter);
        } else if (naviInfo.getCurStepRetainDistance() < 1000 && naviInfo.getCurStepRetainDistance() > 20) {
            curDistance = String.format(Locale.getDefault(), "%d", naviInfo.getCurStepRetainDistance());
            unit = activity.getString(R.string.amap_meter);
        } else {
            curDistance = "现在";
        }
        // Remaining route distance carries its unit inside the string; 2300 m gives "2.3" km, 450
        // m gives "450.0" m, and 0 leaves the string empty.
        if (naviInfo.getPathRetainDistance() >= 1000) {
            remainingDistance = String.format(Locale.getDefault(), "%.1f公里", naviInfo.getPathRetainDistance() / 1000f);
        } else if (naviInfo.getPathRetainDistance() < 1000 && naviInfo.getPathRetainDistance() > 0) {
            remainingDistance = String.format(Locale.getDefault(), "%.1f米", naviInfo.getPathRetainDistance() / 1f);
        }
        String tmpRemainTime = "";
        // A remaining time of zero or less shows the arrived text instead of a duration.
        if (naviInfo.getPathRetainTime() > 0) {
            tmpRemainTime = TimeFormatUtil.formatDurationText(activity, naviInfo.getPathRetainTime());
        } else {
            tmpRemainTime = activity.getString(R.string.map_navi_arrived);
        }
        // This ETA is stored on the activity, and onCalculateRouteSuccess compares a recalculated
        // route against it to announce time saved.
        long eta = System.currentTimeMillis() + naviInfo.getPathRetainTime() * 1000;
        String etaText = TimeFormatUtil.formatDate(eta, "HH:mm");
        activity.setEta(eta);
        activity.updateNaviInfo(WeatherUtils.getTurnIconRes(naviInfo.getIconType()),
                naviInfo.getNextRoadName(),
                curDistance + "",
                unit,
                remainingDistance,
                tmpRemainTime,
                etaText,
                naviInfo.currentSpeed
        );

        // The whole route length and the distance still to go are passed with the traffic statuses
        // to the activity's traffic display.
        int totalDistance = naviManager.getNaviPath().getAllLength();
        List<AMapTrafficStatus> trafficStatus = naviManager.getTrafficStatuses(0, 0);
        activity.updateTraffic(trafficStatus, totalDistance, naviInfo.getPathRetainDistance());

        // The fragment's own lane panel repeats the turn icon, the distance with its unit, and the
        // next road name.
        laneIcon.setImageResource(WeatherUtils.getTurnIconRes(naviInfo.getIconType()));
        laneDistanceText.setText(curDistance + unit);
        laneText.setText(naviInfo.getNextRoadName());
    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {
    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {
        // The junction image and the lane strip are never shown together; while a junction is
        // displayed, the map controls and the button row are also shown.
        crossImage.setImageBitmap(aMapNaviCross.getBitmap());
        crossImage.setVisibility(View.VISIBLE);
        activity.showMapControls();
        navButtonLayout.setVisibility(View.VISIBLE);
        driveWayView.setVisibility(View.GONE);
    }

    @Override
    public void hideCross() {
        // Restores the driving layout: the junction image and button row are hidden and the lane
        // strip returns.
        crossImage.setVisibility(View.GONE);
        activity.hideMapControls();
        navButtonLayout.setVisibility(View.GONE);
        driveWayView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {
        // Only makes the strip visible; its picture is loaded by the single-argument showLaneInfo.
        driveWayView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideModeCross() {
        activity.hideMapControls();
        navButtonLayout.setVisibility(View.GONE);
        driveWayView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {
        activity.showMapControls();
        navButtonLayout.setVisibility(View.VISIBLE);
        driveWayView.setVisibility(View.GONE);
    }

    @Override
    public void hideLaneInfo() {
        driveWayView.setVisibility(View.GONE);
    }

    @Override
    public void onPlayRing(int i) {
        // Codes 1, 100, 101 and 102 play the device's default notification sound; 0 and any other
        // code stay silent.
        switch (i) {
            case 0:
                break;
            case 1:
                Uri uri0 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r0 = RingtoneManager.getRingtone(activity.getApplicationContext(), uri0);
                // 播放设备默认通知声音
                r0.play();
                break;
            case 100:
                Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(activity.getApplicationContext(), uri);
                // 播放设备默认通知声音
                r.play();
                break;
            case 101: {
                Uri uri1 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r1 = RingtoneManager.getRingtone(activity.getApplicationContext(), uri1);
                // 播放设备默认通知声音
                r1.play();
            }
            break;
            case 102: {
                Uri uri1 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r1 = RingtoneManager.getRingtone(activity.getApplicationContext(), uri1);
                // 播放设备默认通知声音
                r1.play();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {

    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {
        ToastUtil.showLongToast(activity, "" + (aMapCalcRouteResult.getErrorCode() + aMapCalcRouteResult.getCalcRouteType()));
    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {
        Log.e("onCalculateRouteSuccess", aMapNaviRouteNotifyData.getReason());
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {
    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {

    }

    @Override
    public void onLockMap(boolean isLock) {
        Log.e("onLockMap", isLock + "");
        // Unlocking the map hides the overlays and restarts the countdown from 12. Any countdown
        // already running is removed first, so repeated unlocks never run two countdowns at once.
        if (!isLock) {
            activity.hideMapControls();
            navButtonLayout.setVisibility(View.GONE);
            driveWayView.setVisibility(View.VISIBLE);
            countdownHandler.removeCallbacks(countdownTask);
            countdown = 12;
            countdownHandler.post(countdownTask);
        } else {
            // Relocking cancels the pending countdown, so the confirm click never fires once the
            // map is locked again.
            countdownHandler.removeCallbacks(countdownTask);
        }
        mapLocked = isLock;
    }

    @Override
    public void onNaviViewLoaded() {

    }

    @Override
    public void onMapTypeChanged(int i) {

    }

    @Override
    public void onNaviViewShowMode(int i) {

    }

    @Override
    public void onNaviTurnClick() {

    }

    @Override
    public void onNextRoadClick() {

    }

    @Override
    public void onScanViewButtonClick() {

    }

    @Override
    public void onNaviSetting() {

    }

    @Override
    public void onNaviCancel() {

    }

    @Override
    public void onNaviMapMode(int i) {

    }

    @Override
    public boolean onNaviBackClick() {
        return false;
    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    @Override
    public void notifyParallelRoad(int i) {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {
        driveWayView.setVisibility(View.VISIBLE);
        driveWayView.loadDriveWayBitmap(aMapLaneInfo);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NaviFragment");
        naviView.onResume();
        // A new receiver is created on each resume for the three actions handled by NaviReceiver;
        // onDestroy unregisters the one stored last.
        receiver = new NaviReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("NAVI_VIEW");
        filter.addAction("NAVI_STRAGEMENT");
        filter.addAction("NAVI_BROADCAST");
        // Registered as not exported, so only broadcasts from this app reach it.
        ContextCompat.registerReceiver(activity, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NaviFragment");
        naviView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        naviView.onDestroy();
        // The fragment stops listening before navigation is stopped and the engine destroyed, so
        // no callback reaches it during teardown.
        naviManager.removeAMapNaviListener(this);
        naviManager.stopNavi();
        naviManager.destroy();
        activity.unregisterReceiver(receiver);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Reapplies the app language because a configuration change can reset the resources to the
        // system locale.
        LanguageUtils.applyLanguage(activity);
        // In landscape the button row is limited to the dimension width, the junction image takes
        // a 290 dp wide column at full height, and the lane strip and settings button are moved to
        // fixed margins.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout.LayoutParams laneTextParams = new RelativeLayout.LayoutParams(
                    DensityUtils.dp2px(activity, activity.getResources().getDimension(R.dimen.map_navi_hint_manuer_width)),
                    DensityUtils.dp2px(activity, 40));
            laneTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            navButtonLayout.setLayoutParams(laneTextParams);
            navButtonLayout.requestLayout();

            RelativeLayout.LayoutParams crossParams = new RelativeLayout.LayoutParams(
                    DensityUtils.dp2px(activity, 290),
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            crossImage.setLayoutParams(crossParams);
            crossImage.setScaleType(ImageView.ScaleType.FIT_XY);
            crossImage.requestLayout();

            RelativeLayout.LayoutParams laneInfoViewParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            laneInfoViewParams.topMargin = DensityUtils.dp2px(activity, 140);
            laneInfoViewParams.leftMargin = DensityUtils.dp2px(activity, 400);
            laneInfoViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            driveWayView.setLayoutParams(laneInfoViewParams);
            driveWayView.requestLayout();

            RelativeLayout.LayoutParams naviSetParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            naviSetParams.leftMargin = DensityUtils.dp2px(activity, 75);
            naviSetParams.bottomMargin = DensityUtils.dp2px(activity, 10);
            naviSetParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
            naviSetParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            naviSetButton.setLayoutParams(naviSetParams);
            naviSetButton.requestLayout();
        } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the button row spans the full width, the junction image becomes a 290 dp
            // tall band, and the lane strip is centred 150 dp from the top.
            RelativeLayout.LayoutParams laneTextParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtils.dp2px(activity, 40));
            laneTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            navButtonLayout.setLayoutParams(laneTextParams);
            navButtonLayout.requestLayout();

            RelativeLayout.LayoutParams crossParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtils.dp2px(activity, 290)
            );
            crossImage.setLayoutParams(crossParams);
            crossImage.setScaleType(ImageView.ScaleType.FIT_XY);
            crossImage.requestLayout();

            RelativeLayout.LayoutParams laneInfoViewParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            laneInfoViewParams.topMargin = DensityUtils.dp2px(activity, 150);
            laneInfoViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            driveWayView.setLayoutParams(laneInfoViewParams);
            driveWayView.requestLayout();

            RelativeLayout.LayoutParams naviSetParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            naviSetParams.leftMargin = DensityUtils.dp2px(activity, 10);
            naviSetParams.bottomMargin = DensityUtils.dp2px(activity, 80);
            naviSetParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
            naviSetParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            naviSetButton.setLayoutParams(naviSetParams);
            naviSetButton.requestLayout();
        }
        // Resets to the driving layout after rotation, so no junction image sized for the old
        // orientation stays visible.
        hideCross();
        activity.adjustView(navButtonLayout);
    }

    public AMapNaviView getNaviView() {
        return naviView;
    }

    public boolean isMapLocked() {
        return mapLocked;
    }

    public void showEndPoint() {
        // Takes the end point of the current path and asks the main map fragment, found by the tag
        // MainAMap, to calculate a route to it again; that fragment must be present.
        NaviLatLng naviLatLng = naviManager.getNaviPath().getEndPoint();
        AmapFragment fragment = (AmapFragment) activity.getSupportFragmentManager().findFragmentByTag("MainAMap");
        fragment.calculateRouteToPoint(naviLatLng);
    }

    /**
     * Handles the three actions registered in onResume: NAVI_VIEW changes the view mode,
     * NAVI_STRAGEMENT recalculates a route to the end point, and NAVI_BROADCAST changes the voice
     * mode.
     */
    class NaviReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("recalRoute", action);
            if (action != null && action.equalsIgnoreCase("NAVI_VIEW")) {
                String naviMode = intent.getStringExtra("value");
                if (naviMode != null) {
                    setNaviMode(naviMode);
                }
            } else if (action != null && action.equalsIgnoreCase("NAVI_STRAGEMENT")) {
                showEndPoint();
            } else if (action != null && action.equalsIgnoreCase("NAVI_BROADCAST")) {
                String voiceMode = intent.getStringExtra("value");
                if (voiceMode == null) {
                    return;
                }
                // "1" selects broadcast mode 2 and any other non-null value mode 1, matching
                // onStartNavi.
                if (voiceMode.equalsIgnoreCase("1")) {
                    naviManager.setBroadcastMode(2);
                } else {
                    naviManager.setBroadcastMode(1);
                }
            }
        }
    }


}
