/*
 * Shows the in-navigation settings panel, where route preferences, map orientation and voice
 * prompt style appear as groups of selectable buttons. Each click changes the buttons' selected
 * state, writes a string code to shared preferences through SharedPreferenceUtil, and then sends a
 * broadcast Intent whose action names the setting group. onResume reads the same preference keys
 * back through the three sync methods, so the stored strings are the only state shared between the
 * click handlers and the sync methods. onCreateView must run first, because the sync methods use
 * the button fields it assigns. The back button removes the fragment from the pop container and
 * asks the hosting MainActivity3 to restore its views.
 */
package im.autobot.drabefen.fragment.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.umeng.analytics.MobclickAgent;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.utils.SharedPreferenceUtil;
import im.autobot.drabefen.views.CircleSmileView;

public class NaviRunningSettingFragment extends Fragment {
    private ImageButton backButton;
    private CircleSmileView voiceSearchButton;
    private Button avoidCongestion;
    private Button noHighWay;
    private Button freeWay;
    private Button highWayFirst;
    private Button mapNaviNorth;
    private Button mapNaviCar;
    private Button voiceAlertLu;
    private Button voiceAlertYan;
    private Button voiceAlertMute;
    private LinearLayout routeOptionLayout;
    /**
     * Host activity, cached in onCreateView and used by every listener and sync method for
     * preferences, broadcasts and panel control; it is null until onCreateView has run.
     */
    private MainActivity3 activity;

    /**
     * Sets no arguments Bundle, so everything shown comes from shared preferences when the view is
     * built and resumed.
     */
    public static NaviRunningSettingFragment newInstance() {
        NaviRunningSettingFragment naviRunning = new NaviRunningSettingFragment();
        return naviRunning;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle bundle) {

        Log.d("ContentValues", "onCreateView");

        // The cast throws ClassCastException if the fragment is attached to any other activity,
        // since hidePopPanel, startVoiceSearch and the other calls below are MainActivity3
        // methods.
        activity = (MainActivity3) getActivity();

        View v = inflater.inflate(R.layout.fragment_running_navi_setting, container, false);

        // Reads "AMap" when nothing is stored; the checks below ignore case, so "here" or "MAPBOX"
        // hide the controls as well.
        String mapSource = SharedPreferenceUtil.getString(activity, "sp_setting_map_source",
                "AMap");

        voiceAlertLu = v.findViewById(R.id.map_voice_alert_lu);
        routeOptionLayout = v.findViewById(R.id.route_option);
        // For these two sources the whole route option group and the voiceAlertLu button are
        // hidden, but their listeners are still attached and their stored values are still synced
        // on resume.
        if (mapSource.equalsIgnoreCase("Here") ||
                mapSource.equalsIgnoreCase("MapBox")) {
            routeOptionLayout.setVisibility(View.GONE);
            voiceAlertLu.setVisibility(View.GONE);
        }
        backButton = v.findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                // Looks the fragment up in the R.id.pop container rather than using this, so it
                // removes whatever sits there; the cast throws if a fragment of another type
                // occupies it.
                NaviRunningSettingFragment naviSettingFragment =(NaviRunningSettingFragment) fragmentManager.findFragmentById(R.id.pop);
                fragmentManager.beginTransaction()
                        .remove(naviSettingFragment)
                        .commit();
                // The popup panel is always hidden, but default views come back only when the menu
                // is closed, so an open menu stays in front.
                activity.hidePopPanel();
                if (!activity.isMenuOpen()) {
                    activity.showDefaultViews();
                }
            }
        });
        voiceSearchButton = v.findViewById(R.id.btn_search_voice);
        voiceSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                activity.startVoiceSearch();
            }
        });

        avoidCongestion = v.findViewById(R.id.avoid_congestion);
        avoidCongestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's current selected state decides the direction of the toggle: "1" is
                // written when it becomes selected and "0" when it is cleared.
                if (avoidCongestion.isSelected()) {
                    avoidCongestion.setSelected(false);
                    SharedPreferenceUtil.putString(activity, "sp_setting_avoid_congest", "0");
                } else {
                    avoidCongestion.setSelected(true);
                    SharedPreferenceUtil.putString(activity, "sp_setting_avoid_congest", "1");
                }
                // The value sent is "0" whichever route option changed, so the broadcast only
                // signals that route options changed; the new settings exist only in the
                // preferences written just before it.
                sendNaviEvent("NAVI_STRAGEMENT", "0");
            }
        });
        noHighWay = v.findViewById(R.id.no_high_way);
        noHighWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noHighWay.isSelected()) {
                    noHighWay.setSelected(false);
                    SharedPreferenceUtil.putString(activity, "sp_setting_no_high_way", "0");
                } else {
                    // Selecting no-highway also clears highway-first, on screen and in
                    // preferences, so the two are not both stored as "1"; avoid-congestion is
                    // independent of all three.
                    highWayFirst.setSelected(false);
                    noHighWay.setSelected(true);
                    SharedPreferenceUtil.putString(activity, "sp_setting_high_way", "0");
                    SharedPreferenceUtil.putString(activity, "sp_setting_no_high_way", "1");
                }
                sendNaviEvent("NAVI_STRAGEMENT", "0");
            }
        });
        freeWay = v.findViewById(R.id.free_way);
        freeWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (freeWay.isSelected()) {
                    freeWay.setSelected(false);
                    SharedPreferenceUtil.putString(activity, "sp_setting_free_way", "0");
                } else {
                    // Free-way clears highway-first in the same way as no-highway, but free-way
                    // and no-highway can both be selected together.
                    highWayFirst.setSelected(false);
                    freeWay.setSelected(true);
                    SharedPreferenceUtil.putString(activity, "sp_setting_high_way", "0");
                    SharedPreferenceUtil.putString(activity, "sp_setting_free_way", "1");
                }
                sendNaviEvent("NAVI_STRAGEMENT", "0");
            }
        });
        highWayFirst = v.findViewById(R.id.high_way_first);
        highWayFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (highWayFirst.isSelected()) {
                    highWayFirst.setSelected(false);
                    SharedPreferenceUtil.putString(activity, "sp_setting_high_way", "0");
                } else {
                    // Highway-first excludes both other road options. Example: with no_high_way
                    // and free_way both "1", one tap here writes free_way "0", no_high_way "0",
                    // high_way "1"; a second tap only clears high_way to "0".
                    noHighWay.setSelected(false);
                    freeWay.setSelected(false);
                    highWayFirst.setSelected(true);
                    SharedPreferenceUtil.putString(activity, "sp_setting_free_way", "0");
                    SharedPreferenceUtil.putString(activity, "sp_setting_no_high_way", "0");
                    SharedPreferenceUtil.putString(activity, "sp_setting_high_way", "1");
                }
                sendNaviEvent("NAVI_STRAGEMENT", "0");
            }
        });

        mapNaviNorth = v.findViewById(R.id.map_navi_view_north);
        mapNaviNorth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The orientation buttons act as a radio pair: tapping the one already selected
                // does nothing and sends no broadcast, and neither can be cleared directly. North
                // stores and sends "1", car-up "2".
                if (!mapNaviNorth.isSelected()) {
                    mapNaviCar.setSelected(false);
                    mapNaviNorth.setSelected(true);
                    SharedPreferenceUtil.putString(activity, "sp_setting_navi_view", "1");
                    sendNaviEvent("NAVI_VIEW", "1");
                }
            }
        });
        mapNaviCar = v.findViewById(R.id.map_navi_view_car);
        mapNaviCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mapNaviCar.isSelected()) {
                    mapNaviCar.setSelected(true);
                    mapNaviNorth.setSelected(false);
                    SharedPreferenceUtil.putString(activity, "sp_setting_navi_view", "2");
                    sendNaviEvent("NAVI_VIEW", "2");
                }
            }
        });

        // This listener refers to voiceAlertYan and voiceAlertMute, which are assigned further
        // down; that works because clicks arrive only after onCreateView has returned.
        voiceAlertLu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three voice buttons share the key sp_setting_road_lu: voiceAlertLu writes
                // "1", voiceAlertYan "0", voiceAlertMute "2", and the same code goes out as the
                // NAVI_BROADCAST value.
                if (!voiceAlertLu.isSelected()) {
                    voiceAlertLu.setSelected(true);
                    voiceAlertYan.setSelected(false);
                    voiceAlertMute.setSelected(false);
                    SharedPreferenceUtil.putString(activity, "sp_setting_road_lu", "1");
                    sendNaviEvent("NAVI_BROADCAST", "1");
                }
            }
        });
        voiceAlertYan = v.findViewById(R.id.map_voice_alert_yan);
        voiceAlertYan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!voiceAlertYan.isSelected()) {
                    voiceAlertLu.setSelected(false);
                    voiceAlertYan.setSelected(true);
                    voiceAlertMute.setSelected(false);
                    SharedPreferenceUtil.putString(activity, "sp_setting_road_lu", "0");
                    sendNaviEvent("NAVI_BROADCAST", "0");
                }
            }
        });
        voiceAlertMute = v.findViewById(R.id.map_voice_alert_mute);
        voiceAlertMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!voiceAlertMute.isSelected()) {
                    voiceAlertLu.setSelected(false);
                    voiceAlertYan.setSelected(false);
                    voiceAlertMute.setSelected(true);
                    SharedPreferenceUtil.putString(getContext(), "sp_setting_road_lu", "2");
                    sendNaviEvent("NAVI_BROADCAST", "2");
                }
            }
        });

        // A clickable root consumes touches, so taps on empty parts of the panel do not fall
        // through to views beneath it.
        v.setClickable(true);
        return v;
    }

    @Override
    public void onDestroy() {
        Log.d("ContentValues", "onDestroy");
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so the analytics page time
        // covers the resumed period.
        MobclickAgent.onPageStart("NaviSetRunningFragment");
        // Every group is reread on each resume, so values written elsewhere while paused show up
        // here; the sync methods only set selected state and write nothing.
        syncRouteOptions();
        syncNaviView();
        syncBroadcast();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NaviSetRunningFragment");
    }

    public void syncNaviView() {
        // A missing key reads as "2" and selects car-up; a stored value that is neither "1" nor
        // "2" leaves both buttons as they were.
        if (SharedPreferenceUtil.getString(activity, "sp_setting_navi_view", "2")
                .equalsIgnoreCase("1")) {
            mapNaviNorth.setSelected(true);
            mapNaviCar.setSelected(false);
        } else if (SharedPreferenceUtil.getString(activity, "sp_setting_navi_view", "2")
                .equalsIgnoreCase("2")) {
            mapNaviNorth.setSelected(false);
            mapNaviCar.setSelected(true);
        }
    }
    public void syncRouteOptions() {
        // Each flag is selected for any stored value except "0", and a missing key reads as "0".
        // The exclusion enforced by the click handlers is not rechecked, so a stored combination
        // is shown as it is.
        if (SharedPreferenceUtil.getString(activity, "sp_setting_avoid_congest", "0")
                .equalsIgnoreCase("0")) {
            avoidCongestion.setSelected(false);
        } else {
            avoidCongestion.setSelected(true);
        }
        if (SharedPreferenceUtil.getString(activity, "sp_setting_no_high_way", "0")
                .equalsIgnoreCase("0")) {
            noHighWay.setSelected(false);
        } else {
            noHighWay.setSelected(true);
        }
        if (SharedPreferenceUtil.getString(activity, "sp_setting_free_way", "0")
                .equalsIgnoreCase("0")) {
            freeWay.setSelected(false);
        } else {
            freeWay.setSelected(true);
        }
        if (SharedPreferenceUtil.getString(activity, "sp_setting_high_way", "0")
                .equalsIgnoreCase("0")) {
            highWayFirst.setSelected(false);
        } else {
            highWayFirst.setSelected(true);
        }
    }

    public void syncBroadcast() {
        // A missing key reads as "1" and selects voiceAlertLu, so the second lookup runs only when
        // a value is stored and its default never applies; "2" selects mute, and any other value,
        // such as the "0" from voiceAlertYan, selects voiceAlertYan.
        if (SharedPreferenceUtil.getString(activity, "sp_setting_road_lu", "1")
                .equalsIgnoreCase("1")) {
            voiceAlertLu.setSelected(true);
            voiceAlertYan.setSelected(false);
            voiceAlertMute.setSelected(false);
        } else if (SharedPreferenceUtil.getString(activity, "sp_setting_road_lu", "2")
                .equalsIgnoreCase("2")){
            voiceAlertLu.setSelected(false);
            voiceAlertYan.setSelected(false);
            voiceAlertMute.setSelected(true);
        } else {
            voiceAlertLu.setSelected(false);
            voiceAlertYan.setSelected(true);
            voiceAlertMute.setSelected(false);
        }
    }

    /**
     * Builds an implicit Intent whose action is the setting group name and whose "value" extra is
     * the code, and sends it with Context.sendBroadcast through the host activity; nothing reports
     * whether any receiver got it.
     */
    public void sendNaviEvent(String broadCastKey, String broadCastValue) {
        Intent intent = new Intent();
        intent.setAction(broadCastKey);
        intent.putExtra("value", broadCastValue);
        activity.sendBroadcast(intent);
    }

}
