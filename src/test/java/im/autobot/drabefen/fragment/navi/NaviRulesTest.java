/*
 * Exercises navigation rules on the activity NaviTestBase provides. For the route strategy, the
 * preference keys are reset and set, a route is calculated to one fixed point, and the map
 * fragment's strategy field is read after 500 ms. The other tests check TimeFormatUtil's texts and
 * the nearby label for a close home. They also check that a place search fills one page of eight
 * results, whose PoiItem markers carry numbered icons in result order, sorted by whole kilometres.
 * The last checks that the saved history keeps eight distinct places, newest first.
 */
package im.autobot.drabefen.fragment.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import im.autobot.drabefen.NaviTestBase;
import im.autobot.drabefen.R;
import im.autobot.drabefen.host.NaviHost;
import im.autobot.drabefen.utils.SharedPreferenceUtil;
import im.autobot.drabefen.utils.TimeFormatUtil;

/** The rules navigation rests on: route settings, formats, result pages, marker numbers, history. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NaviRulesTest extends NaviTestBase {
    /**
     * strategyWith resets every one of these keys, so no choice carries over from an earlier call.
     */
    private static final String[] ROUTE_KEYS = {"sp_setting_avoid_congest", "sp_setting_no_high_way",
            "sp_setting_free_way", "sp_setting_high_way"};

    private int strategyWith(String... on) {
        for (String key : ROUTE_KEYS) {
            setting(key, "0");
        }
        for (String key : on) {
            setting(key, "1");
        }
        AmapFragment map = activity.getMapFragment();
        map.calculateRoute(new NaviLatLng(22.5470, 114.0550));
        idle(500);
        return map.strategy;
    }

    @Test
    public void routeSettingsChooseTheStrategy() {
        // No key on gives 10 and each key alone gives its own code; no_high_way together with
        // free_way gives 16, not either single code.
        assertEquals(10, strategyWith());
        assertEquals(12, strategyWith("sp_setting_avoid_congest"));
        assertEquals(13, strategyWith("sp_setting_no_high_way"));
        assertEquals(14, strategyWith("sp_setting_free_way"));
        assertEquals(19, strategyWith("sp_setting_high_way"));
        assertEquals(16, strategyWith("sp_setting_no_high_way", "sp_setting_free_way"));
    }

    @Test
    public void durationsAndNearbyPlacesAreWrittenForTheDriver() throws Exception {
        // Zero gives the padded form, and under a minute keeps seconds. 119 s drops its 59 s to 1
        // min, while 5430 s (90.5 min) is written 1 h 31 min.
        assertEquals("00 h 00 min", TimeFormatUtil.formatDurationText(activity, 0));
        assertEquals("45 s", TimeFormatUtil.formatDurationText(activity, 45));
        assertEquals("1 min", TimeFormatUtil.formatDurationText(activity, 119));
        assertEquals("1 h 31 min", TimeFormatUtil.formatDurationText(activity, 5430));

        // 0.002 degrees of latitude is about 220 m north of the car, and the label must then read
        // Home, four spaces, then the nearby string.
        setting("location_home_lnglat", (NaviHost.LAT + 0.002) + "," + NaviHost.LNG);
        activity.getMapFragment().showHomeAndCompany();
        TextView home = activity.findViewById(R.id.text_home_route);
        waitFor(() -> home.getVisibility() == View.VISIBLE);
        assertEquals("Home    " + activity.getString(R.string.map_nearby_location), home.getText().toString());
    }

    @Test
    public void resultsComeEightToAPageNumberedByDistance() {
        activity.searchPlace("road", false);
        idle(1000);
        SearchResultFragment results = (SearchResultFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("AmapSearchResultFragment");
        assertEquals(8, results.getPoiItems().size());

        List<Marker> numbered = new ArrayList<>();
        for (Marker marker : map().getMapScreenMarkers()) {
            // Only markers holding a PoiItem are the numbered result markers; other screen markers
            // are skipped.
            if (marker.getObject() instanceof PoiItem) {
                numbered.add(marker);
            }
        }
        assertEquals(8, numbered.size());
        LatLng here = new LatLng(NaviHost.LAT, NaviHost.LNG);
        for (int i = 0; i < numbered.size(); i++) {
            PoiItem item = (PoiItem) numbered.get(i).getObject();
            assertEquals(results.getPoiItems().get(i), item);
            Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), activity.getResources()
                    .getIdentifier("ic_location_point" + (i + 1), "drawable", activity.getPackageName()));
            // The class's native graphics mode gives both the decoded drawable and the marker
            // bitmap real pixels, which sameAs compares.
            assertTrue(icon.sameAs(numbered.get(i).getIcon().getBitmap()));
            if (i > 0) {
                PoiItem before = (PoiItem) numbered.get(i - 1).getObject();
                // Distances are floored to whole kilometres, so order within one kilometre is
                // free: 1200 m and 1900 m both give 1 and may come either way.
                assertTrue((int) (distance(here, before) / 1000) <= (int) (distance(here, item) / 1000));
            }
        }
    }

    private static float distance(LatLng from, PoiItem item) {
        return AMapUtils.calculateLineDistance(from,
                new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude()));
    }

    @Test
    public void historyKeepsTheEightNewestDistinctPlaces() {
        for (int i = 1; i <= 10; i++) {
            // Place i sits at latitude 22.5 + i/100, so Place 9 is at 22.59 and Place 10 at 22.6.
            SharedPreferenceUtil.saveHistory(activity, new PoiItem("", new LatLonPoint(22.5 + i / 100.0, 114), "Place " + i, ""));
        }
        // Saving Place 9 again with the same name and point must move it to the front rather than
        // add a second entry. With ten places plus this one, Place 1 and Place 2 fall out of the
        // eight kept.
        SharedPreferenceUtil.saveHistory(activity, new PoiItem("", new LatLonPoint(22.59, 114), "Place 9", ""));
        assertEquals("Place 9;Place 10;Place 8;Place 7;Place 6;Place 5;Place 4;Place 3",
                SharedPreferenceUtil.getString(activity, "location_history_address", ""));
        // The stored points follow the same order, and the int longitude 114 becomes the double
        // 114.0 in the text.
        assertTrue(SharedPreferenceUtil.getString(activity, "location_history_lnglat", "").startsWith("22.59,114.0;22.6,114.0;"));
    }
}
