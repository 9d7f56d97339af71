/*
 * Robolectric tests of the navigation settings page, driven by the user-like taps of
 * SettingsTestBase. One test opens the page from the settings list before any route exists and
 * then again from the navigation screen. The other opens it only during navigation. Both check
 * which option views are selected, the string values stored in shared preferences, and the effect
 * on the AMap map, the navi view and the planned route's labels. navigateAndOpenSettings depends
 * on the base setup having already idled the app past the splash.
 */
package im.autobot.drabefen.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import im.autobot.drabefen.R;
import im.autobot.drabefen.utils.SharedPreferenceUtil;

/** Route preferences, map theme and voice alerts, set before and while navigating, and what they mean to the navigation. */
@RunWith(RobolectricTestRunner.class)
public class NaviSettingsTest extends SettingsTestBase {

    /**
     * Returns null for a key that was never written, so comparing it with "0" fails rather than
     * passing on an absent value.
     */
    private String setting(String key) {
        return SharedPreferenceUtil.getString(activity, key, null);
    }

    /**
     * Goes through find, so it reads the topmost visible view with that id and falls back to the
     * activity's first match only when none is visible.
     */
    private boolean selected(int id) {
        return find(id).isSelected();
    }

    /** Searches the museum, routes there and starts navigating, then opens the navigation screen's settings. */
    private void navigateAndOpenSettings() throws InterruptedException {
        tap(R.id.menu_navi);
        type(R.id.edit_search, "Museum");
        idle(300);
        tapRow(R.id.listView_input_hint, 0);
        idle(1000);
        tap(R.id.btn_start_navi);
        // idle advances only the main looper's clock, while the sleep lets real time pass so work
        // on other threads can answer before the looper runs again.
        Thread.sleep(2100);
        idle(3000);
        tap(R.id.btn_navi_set);
    }

    @Test
    public void themeAndVoiceBeforeRouteAndViewWhileNavigating() throws Exception {
        openSetting(1);
        assertEquals("Navigation settings", text(R.id.navi_setting_title));
        // Before any route, the route options block is hidden, so only map mode and voice alert
        // can be changed on this path.
        assertEquals(View.GONE, activity.findViewById(R.id.navigation_option).getVisibility());
        assertTrue(selected(R.id.map_mode_auto));
        tap(R.id.map_mode_night);
        tap(R.id.map_voice_alert_mute);
        // Night mode is stored as the string "2", the same value the "night mode" voice command is
        // expected to write.
        assertEquals("2", setting("sp_setting_map_auto"));
        assertEquals(AMap.MAP_TYPE_NIGHT, ((MapView) activity.findViewById(R.id.amap_mapview)).getMap().getMapType());
        tap(R.id.backBtn);

        navigateAndOpenSettings();
        // With the voice alert muted beforehand, starting navigation must leave no line at all
        // under the synthesizer's log tag.
        assertTrue(ShadowLog.getLogsForTag("SpeechSynthesizer").isEmpty());
        // The mute chosen before routing also shows as selected in the settings opened during
        // navigation.
        assertTrue(selected(R.id.map_voice_alert_mute));
        assertTrue(selected(R.id.map_navi_view_car));
        tap(R.id.map_navi_view_north);
        // The car-up view is the default here, and tapping north-up must change the navi view's
        // mode to 1 at once.
        assertEquals(1, ((AMapNaviView) activity.findViewById(R.id.navi_mapview)).getNaviMode());
        tap(R.id.no_high_way);
        // Gives the replanned route time to arrive before its labels are read.
        idle(500);
        assertEquals("1", setting("sp_setting_no_high_way"));
        assertEquals("City roads", AMapNavi.getInstance(activity).getNaviPath().getLabels());
    }

    @Test
    public void routeOptionsMeanOnThePageWhatTheRoutePlanningReads() throws Exception {
        navigateAndOpenSettings();
        // When opened during navigation, all four route preferences start unselected.
        for (int id : new int[] {R.id.avoid_congestion, R.id.no_high_way, R.id.free_way, R.id.high_way_first}) {
            assertFalse(selected(id));
        }
        tap(R.id.no_high_way);
        tap(R.id.free_way);
        // Three taps in a row: selecting highway-first is expected to clear both no-highway and
        // free-way, on screen and in storage as "0".
        tap(R.id.high_way_first);
        idle(500);
        assertFalse(selected(R.id.no_high_way) || selected(R.id.free_way));
        assertEquals("0", setting("sp_setting_no_high_way"));
        assertEquals("0", setting("sp_setting_free_way"));
        assertEquals("1", setting("sp_setting_high_way"));
        assertEquals("Expressway", AMapNavi.getInstance(activity).getNaviPath().getLabels());
    }
}
