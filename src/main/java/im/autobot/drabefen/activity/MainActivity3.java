package im.autobot.drabefen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapTrafficStatus;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.PoiItem;

import java.util.List;

import im.autobot.cheche.camera.CameraIndexActivity;
import im.autobot.drabefen.R;
import im.autobot.drabefen.fragment.PushFragment;
import im.autobot.drabefen.fragment.SplashFragment;
import im.autobot.drabefen.fragment.call.PhoneFragment;
import im.autobot.drabefen.fragment.login.SettingsFragment;
import im.autobot.drabefen.fragment.voice.VoiceFaceFragment;
import im.autobot.drabefen.fragment.navi.AmapFragment;
import im.autobot.drabefen.fragment.navi.NaviFragment;
import im.autobot.drabefen.fragment.navi.SearchMapFragment;
import im.autobot.drabefen.utils.DeviceUtils;
import im.autobot.drabefen.utils.DialogUtils;
import im.autobot.drabefen.views.TrafficView;
import im.autobot.drabefen.fragment.audio.MusicFragment;

/**
 * The app's only activity: the map fills the screen, the menu sits on its left, and each part of the
 * app opens in the panel container {@code R.id.pop}. The splash covers everything at start.
 */
public class MainActivity3 extends AppCompatActivity {
    private View mainContent;
    private View splashContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);
        mainContent = findViewById(R.id.main_content);
        splashContainer = findViewById(R.id.splash_container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.splash_container, SplashFragment.newInstance(), "SplashFragment").commit();
        } else {
            onSplashDismissed();
            showMainContent();
        }
        // -- navigation --
        initNavigation(savedInstanceState);

        // -- music --
        findViewById(R.id.menu_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                if (fm.findFragmentByTag("MusicFragment") == null) {
                    fm.beginTransaction().add(R.id.pop, MusicFragment.newInstance(), "MusicFragment").commit();
                }
            }
        });

        // -- phone --
        findViewById(R.id.menu_phone).setOnClickListener(v -> getSupportFragmentManager().beginTransaction()
                .replace(R.id.pop, PhoneFragment.newInstance(), "PhoneFragment").commit());

        // -- settings --
        findViewById(R.id.menu_settings).setVisibility(View.VISIBLE);
        findViewById(R.id.menu_settings).setOnClickListener(v -> openSettings());

        // -- dash cam --
        findViewById(R.id.menu_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity3.this, CameraIndexActivity.class));
            }
        });

        // -- voice --
        View voiceButton = findViewById(R.id.btn_voice);
        voiceButton.setVisibility(View.VISIBLE);
        voiceButton.setOnClickListener(v -> startVoiceSearch());
        // the back key on the voice page closes it as its own back button does
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Fragment voice = getSupportFragmentManager().findFragmentByTag("VoiceFragment");
                if (voice != null && voice.getView() != null) {
                    voice.getView().findViewById(R.id.backBtn).performClick();
                } else {
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                    setEnabled(true);
                }
            }
        });

    }

    public void onSplashDismissed() {
        splashContainer.setVisibility(View.GONE);
    }

    public void showMainContent() {
        mainContent.setVisibility(View.VISIBLE);
    }

    // -- navigation members --
    /** Set before menuButton is clicked to close the menu. */
    public boolean closingMenu;
    /** Opens and closes the main menu. */
    public View menuButton;
    /** Set before panelToggleButton is clicked by the code rather than the user. */
    public boolean panelClickByCode;
    /** Opens and closes the panel (R.id.pop). */
    public View panelToggleButton;
    /** Set before exitButton is clicked when navigation ends by itself. */
    public boolean exitFlag;
    /** Leaves navigation for the map. */
    public View exitButton;
    /** Locks the navigation view on the car again. */
    public View confirmButton;
    private View popPanel;
    private View mainMenu;
    private View mapControls;
    private View naviBar;
    private View naviMenus;
    private TextView cityText;
    private TextView homeRouteText;
    private TextView companyRouteText;
    private TextView naviRemainText;
    private TextView naviEtaText;
    private TrafficView trafficView;
    private String cityCode = "";
    private String adCode = "";
    private double currentLat;
    private double currentLng;
    private long eta;
    private boolean naviActive;
    private boolean voiceNavigation;

    private void initNavigation(Bundle savedInstanceState) {
        popPanel = findViewById(R.id.pop);
        mainMenu = findViewById(R.id.main_menu);
        mapControls = findViewById(R.id.map_controls);
        naviBar = findViewById(R.id.navi_bar);
        naviMenus = findViewById(R.id.navi_menus);
        cityText = findViewById(R.id.text_city);
        homeRouteText = findViewById(R.id.text_home_route);
        companyRouteText = findViewById(R.id.text_company_route);
        naviRemainText = findViewById(R.id.navi_remain);
        naviEtaText = findViewById(R.id.navi_eta);
        trafficView = findViewById(R.id.navi_traffic);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_amap_container, new AmapFragment(), "MainAMap").commit();
        }
        View naviMenuButton = findViewById(R.id.menu_navi);
        naviMenuButton.setVisibility(View.VISIBLE);
        naviMenuButton.setOnClickListener(v -> {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.pop, SearchMapFragment.newInstance(), "AmapSearchFragment").commit();
            showPopPanel();
        });
        findViewById(R.id.map_locate).setOnClickListener(v -> getMapFragment().zoomToCurrent(false));
        menuButton = new View(this);
        menuButton.setOnClickListener(v -> {
            mainMenu.setVisibility(isMenuOpen() ? View.GONE : View.VISIBLE);
            closingMenu = false;
        });
        panelToggleButton = new View(this);
        panelToggleButton.setOnClickListener(v -> {
            popPanel.setVisibility(isPanelOpen() ? View.GONE : View.VISIBLE);
            panelClickByCode = false;
        });
        exitButton = findViewById(R.id.navi_exit);
        exitButton.setOnClickListener(v -> {
            FragmentManager fm = getSupportFragmentManager();
            for (String tag : new String[]{"NaviSetRunningFragment", "NavFragment"}) {
                Fragment fragment = fm.findFragmentByTag(tag);
                if (fragment != null) {
                    fm.beginTransaction().remove(fragment).commitNow();
                }
            }
            fm.beginTransaction().show(getMapFragment()).commitNow();
            exitFlag = false;
            setNaviActive(false);
            updateNaviUi();
            clearRoutes();
            resetMapView();
            showDefaultViews();
        });
        confirmButton = findViewById(R.id.navi_confirm);
        confirmButton.setOnClickListener(v -> {
            NaviFragment navi = (NaviFragment) getSupportFragmentManager().findFragmentByTag("NavFragment");
            if (navi != null) {
                navi.getNaviView().recoverLockMode();
                navi.centerCamera();
            }
        });
    }

    /** The map; the other parts reach navigation through it. */
    public AmapFragment getMapFragment() {
        return (AmapFragment) getSupportFragmentManager().findFragmentByTag("MainAMap");
    }

    /** The car's position from the last fix, or null before the first. */
    public LatLng getCurrentLocation() {
        AmapFragment map = getMapFragment();
        return map == null ? null : map.getCurrentLatLng();
    }

    /** The route being driven, or null when not navigating. */
    public AMapNaviPath getNaviRoute() {
        return naviActive ? AMapNavi.getInstance(this).getNaviPath() : null;
    }

    /** 0 night, 1 day, 3 by the clock. */
    public void setMapTheme(int theme) {
        getMapFragment().setMapTypeMode(theme);
    }

    public double getCurrentLat() {
        return currentLat;
    }

    public double getCurrentLng() {
        return currentLng;
    }

    public void setCurrentLat(double lat) {
        currentLat = lat;
    }

    public void setCurrentLng(double lng) {
        currentLng = lng;
    }

    public void setCityName(String cityName) {
        cityText.setText(cityName);
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    /** The main screen shows no weather, and nothing turns sp_ifttt_weather on. */
    public void requestWeather(String location) {
    }

    public void searchPlace(String keyword, boolean isCategory) {
        getMapFragment().searchPoiNearby(keyword, cityCode, isCategory);
    }

    /** Plans routes from here to the point; the route panel follows. */
    public void planRouteTo(double lat, double lng) {
        getMapFragment().calculateRoute(new NaviLatLng(lat, lng));
    }

    public void selectPoi(PoiItem item) {
        getMapFragment().moveCameraToPoi(item);
    }

    /** Shows the route at this position of the route list (0 to 2). */
    public void selectRoute(int position) {
        getMapFragment().setRouteIndexMode(position);
    }

    public void setVoiceNavigation(boolean voiceNavigation) {
        this.voiceNavigation = voiceNavigation;
    }

    public void showPopPanel() {
        popPanel.setVisibility(View.VISIBLE);
    }

    public void hidePopPanel() {
        popPanel.setVisibility(View.GONE);
    }

    public boolean isPanelOpen() {
        return popPanel.getVisibility() == View.VISIBLE;
    }

    /** Opens the panel over the given percentage of the screen's width, the map beside it. */
    public void openPanel(int percent) {
        popPanel.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels * percent / 100;
        popPanel.requestLayout();
        showPopPanel();
    }

    /** Empties the panel and shows the plain map. */
    public void resetPanels() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment;
        while ((fragment = fm.findFragmentById(R.id.pop)) != null) {
            fm.beginTransaction().remove(fragment).commitNow();
        }
        showDefaultViews();
    }

    /** Closes the result and route panels. */
    public void closeSearchResult() {
        FragmentManager fm = getSupportFragmentManager();
        for (String tag : new String[]{"AmapSearchResultFragment", "AmapRouteResultFragment"}) {
            Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment != null) {
                fm.beginTransaction().remove(fragment).commitNow();
            }
        }
    }

    /** Takes the search's markers off the map. */
    public void clearSearchResult() {
        getMapFragment().clearPoiMarkers();
        getMapFragment().setResultShown(false);
    }

    public void clearRoutes() {
        getMapFragment().clearRouteOverlays();
        getMapFragment().clearMap();
        getMapFragment().setResultShown(false);
    }

    /** Follows the car again. */
    public void resetMapView() {
        getMapFragment().zoomToCurrent(false);
    }

    /** The plain map: the menu and the map's controls, no panel. */
    public void showDefaultViews() {
        popPanel.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        hidePopPanel();
        mainMenu.setVisibility(View.VISIBLE);
        setControlsVisible(true);
    }

    public void onSearchResultShown() {
        setControlsVisible(false);
    }

    public void onSearchResultHidden() {
        setControlsVisible(true);
    }

    public void setControlsVisible(boolean visible) {
        mapControls.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showMapControls() {
        setControlsVisible(true);
    }

    public void hideMapControls() {
        setControlsVisible(false);
    }

    public boolean isMenuOpen() {
        return mainMenu.getVisibility() == View.VISIBLE;
    }

    /** The buttons on the navigation screen. */
    public void showMenus() {
        naviMenus.setVisibility(naviActive ? View.VISIBLE : View.GONE);
    }

    public void hideMenus() {
        naviMenus.setVisibility(View.GONE);
    }

    /** Keeps the content clear of a notch in the screen. */
    public void adjustView(RelativeLayout root) {
        boolean notch = DeviceUtils.queryHuaweiFlag(this) || DeviceUtils.queryVivoFlag(this)
                || DeviceUtils.queryOppoFlag(this) || DeviceUtils.queryXiaomiFlag();
        DeviceUtils.adaptLayout(this, notch, notch ? 1 : 0, root);
    }

    public void dismissLoading() {
        DialogUtils.dismissDialog(getMapFragment().loadingDialog);
    }

    public void showHomeRoute(boolean show, String duration, String distance) {
        homeRouteText.setText(getString(R.string.home) + "  " + duration + "  " + distance);
        homeRouteText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showCompanyRoute(boolean show, String duration, String distance) {
        companyRouteText.setText(getString(R.string.office) + "  " + duration + "  " + distance);
        companyRouteText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setNaviActive(boolean active) {
        naviActive = active;
    }

    /** Shows the navigation's bar and buttons while navigating, the map's controls otherwise. */
    public void updateNaviUi() {
        naviBar.setVisibility(naviActive ? View.VISIBLE : View.GONE);
        naviMenus.setVisibility(naviActive ? View.VISIBLE : View.GONE);
        setControlsVisible(!naviActive);
    }

    /** The turn, its distance and the next road show on the navigation screen itself. */
    public void updateNaviInfo(int turnIconRes, String nextRoad, String stepDistance, String unit,
                               String remainingDistance, String remainingTime, String eta, int speed) {
        naviRemainText.setText(remainingDistance + "  " + remainingTime);
        naviEtaText.setText(getString(R.string.navi_eta, eta, speed));
    }

    public void updateTraffic(List<AMapTrafficStatus> statuses, int totalLength, int remainingDistance) {
        trafficView.setTrafficData(statuses, totalLength, remainingDistance);
    }

    public long getEta() {
        return eta;
    }

    public void setEta(long eta) {
        this.eta = eta;
    }


    // -- music members --
    /** Where the car is; null while no position is known. */
    public AMapLocation getLocation() {
        return getMapFragment().getLastLocation();
    }

    /** Back on the main screen from a music page: the map and the menu show again. */
    public void restoreMainPage() {
        showMainContent();
    }

    /** The music menu closed to the home screen: the home panel of recent plays, albums and charts. */
    public void onBackToHome() {
        if (getSupportFragmentManager().findFragmentByTag("PushFragment") == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.pop, PushFragment.newInstance(), "PushFragment").commit();
        }
    }

    /** A music page opened over the main screen, which stays as it is under it. */
    public void onAudioPageOpened() {
    }

    /** The music button shows whether music plays. */
    public void setPlaying(boolean playing) {
        findViewById(R.id.menu_music).setSelected(playing);
    }

    /** What the next voice search is for (340: from the FM page). */
    public void setVoiceSearchType(int type) {
        voiceSearchType = type;
    }

    private int voiceSearchType;

    // -- phone members --
    /** The phone hub has left the panel: the main screen shows again. */
    public void restoreMainView() {
        showMainContent();
    }

    public void refreshMainView() {
        mainContent.requestLayout();
    }

    // -- settings members --

    /** Opens the settings list in the panel, in place of what it shows. */
    public void openSettings() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.pop, SettingsFragment.newInstance(), "SettingFragment").commit();
        showPopPanel();
    }

    /** Lets a removal from the panel take effect, so that hasPopFragment tells what is left. */
    public void onPopFragmentRemoved() {
        getSupportFragmentManager().executePendingTransactions();
    }

    public boolean hasPopFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.pop) != null;
    }

    /** Shows the menu beside the panel. */
    public void openDrawer() {
        findViewById(R.id.main_menu).setVisibility(View.VISIBLE);
    }

    /** Whether the car has a network connection. */
    public boolean isConnected() {
        return DialogUtils.isAvailable(this);
    }

    /** Asks the system to look for a network to join. */
    public void startSearch() {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /** Lays the window out again after a page changed the system bars. */
    public void refreshSystemUi() {
        getWindow().getDecorView().requestApplyInsets();
    }

    /** Shows the logged-in user's (masked) phone in the settings list, if it is open. */
    public void showUserPhone(String phone) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.pop);
        if (fragment instanceof SettingsFragment && fragment.getView() != null) {
            ((SettingsFragment) fragment).updateUserItem(phone);
        }
    }

    // -- dash cam members --

    // -- voice members --
    /** Whether a route is being driven: the voice commands for the navigation screen act only then. */
    public boolean isNavigating() {
        return naviActive;
    }

    /** Opens the voice page in the panel, under the tag the other parts look it up by. */
    public void startVoiceSearch() {
        showPopPanel();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.pop, VoiceFaceFragment.newInstance(), "VoiceFragment").commit();
    }

    /** The voice page is open: it takes the whole screen, the menu hides. */
    public void enterVoiceMode() {
        findViewById(R.id.main_menu).setVisibility(View.GONE);
    }

    /** The voice page has closed: the main screen shows with its menu. */
    public void exitVoiceMode() {
        findViewById(R.id.main_menu).setVisibility(View.VISIBLE);
    }

}
