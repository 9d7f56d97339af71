/*
 * Shows the general navigation settings page, where route preferences, a light, night or auto map
 * theme and voice prompt style appear as groups of selectable buttons. Clicks change the buttons'
 * selected state and write string codes to shared preferences; map theme clicks also apply the
 * theme at once through the host MainActivity3, while route and voice choices are only stored and
 * broadcast nothing. onResume reads the stored codes back through the three sync methods so the
 * buttons match the saved values, after hiding two voice buttons when DialogUtils reports
 * unavailability. Which groups are visible also depends on whether the host has a navigation route
 * when the view is built.
 */
package im.autobot.drabefen.fragment.login;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.umeng.analytics.MobclickAgent;

import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.utils.DialogUtils;
import im.autobot.drabefen.utils.SharedPreferenceUtil;
import im.autobot.drabefen.views.CircleSmileView;

public class NaviSettingFragment extends Fragment {
    private ImageButton backButton;
    private CircleSmileView voiceSearchButton;
    private TextView titleView;
    private Button avoidCongestion;
    private Button noHighWay;
    private Button freeWay;
    private Button highWayFirst;
    private Button mapModeLight;
    private Button mapModeNight;
    private Button mapModeAuto;
    private Button voiceAlertLu;
    private Button voiceAlertYan;
    private Button voiceAlertMute;
    private LinearLayout routeOptionLayout;
    private LinearLayout optionLayout;
    /**
     * Host activity cached in onCreateView; listeners, the sync methods and updateOptionVisibility
     * all call through it, so it must be set before any of them run.
     */
    private MainActivity3 activity;

    public static NaviSettingFragment newInstance() {
        NaviSettingFragment navi = new NaviSettingFragment();
        return navi;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle bundle) {

        Log.d("ContentValues", "onCreateView");
        // The cast throws ClassCastException for any other host activity, since hidePopPanel,
        // setMapTheme, getNaviRoute and adjustView are MainActivity3 methods.
        activity = (MainActivity3) getActivity();

        View v = inflater.inflate(R.layout.fragment_setting_navi, container, false);

        SharedPreferenceUtil.getString(activity, "sp_setting_map_source", "AMap");

        // Both views are looked up early because updateOptionVisibility, called near the end of
        // onCreateView, may hide them.
        voiceAlertLu = v.findViewById(R.id.map_voice_alert_lu);
        routeOptionLayout = v.findViewById(R.id.route_option);
        backButton = v.findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                // Finds the fragment through the activity's support fragment manager in the
                // R.id.pop container and removes it; the cast throws if a fragment of another type
                // sits there.
                NaviSettingFragment naviSettingFragment =(NaviSettingFragment) fragmentManager.findFragmentById(R.id.pop);
                fragmentManager.beginTransaction()
                        .remove(naviSettingFragment)
                        .commit();

                // The popup panel is always hidden, but default views are restored only when the
                // menu is closed.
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

        titleView = v.findViewById(R.id.navi_setting_title);
        // The title is the entry of setting_list_item whose row opens this page.
        String[] naviSettingTitle = getResources().getStringArray(R.array.setting_list_item);
        // Index 1 needs the array to hold at least two entries; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        String settingTitle = naviSettingTitle[1];
        titleView.setText(settingTitle);

        avoidCongestion = v.findViewById(R.id.avoid_congestion);
        avoidCongestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes "1" when the button becomes selected and "0" when it is cleared; unlike
                // the in-navigation panel, no broadcast follows, so only later readers of the
                // preference see the change.
                if (avoidCongestion.isSelected()) {
                    avoidCongestion.setSelected(false);
                    SharedPreferenceUtil.putString(activity, "sp_setting_avoid_congest", "0");
                } else {
                    avoidCongestion.setSelected(true);
                    SharedPreferenceUtil.putString(activity, "sp_setting_avoid_congest", "1");
                }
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
                    // Selecting no-highway clears highway-first on screen and in preferences;
                    // free-way and no-highway may both stay selected.
                    highWayFirst.setSelected(false);
                    noHighWay.setSelected(true);
                    SharedPreferenceUtil.putString(activity, "sp_setting_high_way", "0");
                    SharedPreferenceUtil.putString(activity, "sp_setting_no_high_way", "1");
                }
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
                    // Free-way clears highway-first the same way, leaving no-highway and
                    // avoid-congestion untouched.
                    highWayFirst.setSelected(false);
                    freeWay.setSelected(true);
                    SharedPreferenceUtil.putString(activity, "sp_setting_high_way", "0");
                    SharedPreferenceUtil.putString(activity, "sp_setting_free_way", "1");
                }
            }
        });
        highWayFirst = v.findViewById(R.id.high_way_first);
        highWayFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highway-first excludes both other road options. Example: with no_high_way "1"
                // and free_way "1", one tap writes free_way "0", no_high_way "0", high_way "1".
                if (highWayFirst.isSelected()) {
                    highWayFirst.setSelected(false);
                    SharedPreferenceUtil.putString(activity, "sp_setting_high_way", "0");
                } else {
                    noHighWay.setSelected(false);
                    freeWay.setSelected(false);
                    highWayFirst.setSelected(true);
                    SharedPreferenceUtil.putString(activity, "sp_setting_free_way", "0");
                    SharedPreferenceUtil.putString(activity, "sp_setting_no_high_way", "0");
                    SharedPreferenceUtil.putString(activity, "sp_setting_high_way", "1");
                }
            }
        });

        mapModeLight = v.findViewById(R.id.map_mode_light);
        mapModeLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three theme buttons form a radio group where tapping the selected one does
                // nothing. Stored codes and setMapTheme arguments differ: light stores "1" and
                // passes 1, night stores "2" but passes 0, auto stores "3" and passes 3;
                // syncMapMode reads the stored code, never the theme argument.
                if (!mapModeLight.isSelected()) {
                    mapModeLight.setSelected(true);
                    mapModeAuto.setSelected(false);
                    mapModeNight.setSelected(false);
                    SharedPreferenceUtil.putString(activity, "sp_setting_map_auto", "1");
                    // The theme is applied immediately rather than when the page closes.
                    activity.setMapTheme(1);
                }
            }
        });

        mapModeNight = v.findViewById(R.id.map_mode_night);
        mapModeNight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mapModeNight.isSelected()) {
                    mapModeNight.setSelected(true);
                    mapModeLight.setSelected(false);
                    mapModeAuto.setSelected(false);
                    SharedPreferenceUtil.putString(activity, "sp_setting_map_auto", "2");
                    // Night passes 0 to setMapTheme even though "2" is what gets stored.
                    activity.setMapTheme(0);
                }
            }
        });
        mapModeAuto = v.findViewById(R.id.map_mode_auto);
        mapModeAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mapModeAuto.isSelected()) {
                    mapModeLight.setSelected(false);
                    mapModeNight.setSelected(false);
                    mapModeAuto.setSelected(true);
                    SharedPreferenceUtil.putString(activity, "sp_setting_map_auto", "3");
                    activity.setMapTheme(3);
                }
            }
        });


        voiceAlertLu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voice buttons share the key sp_setting_road_lu: voiceAlertLu writes "1",
                // voiceAlertYan "0", voiceAlertMute "2". Repeated taps on the selected button
                // write nothing.
                if (!voiceAlertLu.isSelected()) {
                    voiceAlertLu.setSelected(true);
                    voiceAlertYan.setSelected(false);
                    voiceAlertMute.setSelected(false);
                    SharedPreferenceUtil.putString(activity, "sp_setting_road_lu", "1");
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
                }
            }
        });

        // optionLayout is the only group that updateOptionVisibility can make visible.
        optionLayout = v.findViewById(R.id.navigation_option);

        // Runs once per view creation, so a route that starts or ends while the page is open
        // changes nothing here until the view is rebuilt.
        updateOptionVisibility();

        // A clickable root consumes touches, so taps on empty parts of the page do not reach views
        // beneath it.
        v.setClickable(true);

        RelativeLayout rl = v.findViewById(R.id.rl);
        activity.adjustView(rl);

        return v;
    }

    /**
     * With a route, only optionLayout is forced visible and the other groups keep their layout
     * visibility; without one, the route options and voiceAlertLu are hidden while optionLayout
     * keeps whatever the layout gave it. Nothing here makes a hidden view visible again.
     */
    private void updateOptionVisibility() {

        if (activity.getNaviRoute() != null) {
            optionLayout.setVisibility(View.VISIBLE);
        } else {
            routeOptionLayout.setVisibility(View.GONE);
            voiceAlertLu.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        Log.d("ContentValues", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume under the same page name, so the analytics page time
        // covers the resumed period.
        MobclickAgent.onPageEnd("NaviSetFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NaviSetFragment");

        // Checked on every resume, but hidden buttons are never shown again within this view;
        // voiceAlertMute stays visible, and the stored choice is still synced below even when it
        // is a hidden button.
        if (!DialogUtils.isAvailable(getContext())) {
            voiceAlertYan.setVisibility(View.GONE);
            voiceAlertLu.setVisibility(View.GONE);
        }
        syncRouteOptions();
        syncMapMode();
        syncRoadSettings();
    }

    public void syncRoadSettings() {
        // A missing key reads as "1" and selects voiceAlertLu, even when that button is hidden;
        // "2" selects mute, and any other value, including the "0" from voiceAlertYan, selects
        // voiceAlertYan.
        if (SharedPreferenceUtil.getString(activity, "sp_setting_road_lu", "1")
                .equalsIgnoreCase("1")) {
            voiceAlertLu.setSelected(true);
            voiceAlertYan.setSelected(false);
            voiceAlertMute.setSelected(false);
        } else if (SharedPreferenceUtil.getString(activity, "sp_setting_road_lu", "1")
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

    public void syncMapMode() {
        // A missing key reads as "3"; "1" selects light, "2" night, and any other stored value
        // falls through to auto. Only the buttons change here; setMapTheme is not called.
        if (SharedPreferenceUtil.getString(activity, "sp_setting_map_auto", "3")
                .equalsIgnoreCase("1")) {
            mapModeLight.setSelected(true);
            mapModeNight.setSelected(false);
            mapModeAuto.setSelected(false);
        } else if (SharedPreferenceUtil.getString(activity, "sp_setting_map_auto", "3")
                .equalsIgnoreCase("2")) {
            mapModeLight.setSelected(false);
            mapModeNight.setSelected(true);
            mapModeAuto.setSelected(false);
        } else {
            mapModeLight.setSelected(false);
            mapModeNight.setSelected(false);
            mapModeAuto.setSelected(true);
        }

    }

    /**
     * With no stored values no option shows as selected, as the route planning reads them. Any
     * value other than "0" counts as selected.
     */
    public void syncRouteOptions() {
        // The exclusion between highway-first and the other road options is enforced only on
        // click, so whatever combination is stored is shown as it is.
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
}
