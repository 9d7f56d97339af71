/*
 * Runs the navigation flows on the main screen of MainActivity3, on top of NaviTestBase, which
 * sets up NaviHost, builds the activity and advances the main looper in 50 ms steps. prepare runs
 * before the activity is built and uses the running test's name to seed a saved home and office or
 * to clear the GPS fix. Tests tap the navi menu, pick grid or list items, type into the search box
 * or send broadcasts. They then let looper time pass with idle, or poll with waitFor where an
 * answer comes from another thread. Finally they check fragments found by tag, view state and the
 * AMap camera, markers and paths.
 */
package im.autobot.drabefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.services.core.PoiItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import host.Gps;
import im.autobot.drabefen.fragment.navi.AmapFragment;
import im.autobot.drabefen.fragment.navi.RouteResultFragment;
import im.autobot.drabefen.fragment.navi.SearchMapFragment;
import im.autobot.drabefen.fragment.navi.SearchPlaceFragment;
import im.autobot.drabefen.fragment.navi.SearchResultFragment;
import im.autobot.drabefen.host.NaviHost;
import im.autobot.drabefen.utils.SharedPreferenceUtil;

/** The map, search, routes, turn-by-turn and home/office, from the main screen. */
public class NaviJobsTest extends NaviTestBase {

    /**
     * Supplies the running method's name so prepare can seed settings for one test before the
     * activity exists.
     */
    @Rule
    public TestName test = new TestName();

    @Override
    protected void prepare() {
        // Home and office are stored as "lat,lng" strings; the test expects home to show a time
        // and distance and office to show the far-location text.
        if (test.getMethodName().equals("mapFollowsTheCarAndShowsHomeAndOffice")) {
            setting("location_home_lnglat", "22.6095,114.0290");
            setting("location_company_lnglat", "23.1066,113.3245");
        }
        // A contains match, so every test whose name has this phrase gets a saved home and no GPS
        // fix.
        if (test.getMethodName().contains("BeforeTheFirstFix")) {
            setting("location_home_address", "Shenzhen Central Library");
            setting("location_home_lnglat", "22.547,114.055");
            try {
                // the car starts where its GPS has no fix yet (a car park)
                java.lang.reflect.Field position = Gps.class.getDeclaredField("position");
                position.setAccessible(true);
                position.set(null, null);
            } catch (ReflectiveOperationException e) {
                // A missing field stops the test at once rather than letting it run with a fix.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Returns null when no fragment has the tag, which several assertions rely on.
     */
    private Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void mapFollowsTheCarAndShowsHomeAndOffice() throws Exception {
        // The camera starts centred on the host's start latitude.
        LatLng target = map().getCameraPosition().target;
        assertEquals(NaviHost.LAT, target.latitude, 1e-6);
        // A new fix; after a second of looper time the camera has followed it to its latitude.
        Gps.set(22.5500, 114.0600, 10);
        idle(1000);
        assertEquals(22.5500, map().getCameraPosition().target.latitude, 1e-6);

        TextView home = view(R.id.text_home_route);
        TextView office = view(R.id.text_company_route);
        // The route labels depend on answers from other threads, so this polls with waitFor
        // instead of a fixed idle.
        waitFor(() -> home.getVisibility() == View.VISIBLE && office.getVisibility() == View.VISIBLE);
        // Expects a minute count and then a distance with exactly one decimal, for example "Home …
        // 12 min … 3.4 km".
        assertTrue(home.getText().toString().matches("Home .*\\d min .*\\d\\.\\d km"));
        assertTrue(office.getText().toString().contains(activity.getString(R.string.map_far_location)));
    }

    @Test
    public void categorySearchListsNumberedResultsAndMarksThem() throws Exception {
        view(R.id.menu_navi).performClick();
        idle(200);
        assertTrue(fragment("AmapSearchFragment") instanceof SearchMapFragment);
        // Grid item 2 starts a category search; 2.5 s of looper time lets the results arrive.
        tapItem(R.id.search_object_gridView, 2);
        idle(2500);

        SearchResultFragment results = (SearchResultFragment) fragment("AmapSearchResultFragment");
        // Five results, the first row numbered "1", and each shown on the map by a marker whose
        // object is a PoiItem.
        assertEquals(5, results.getPoiItems().size());
        ListView list = view(R.id.listView_search_result);
        // getView builds row 0 straight from the adapter, so no layout pass is needed to read its
        // number.
        assertEquals("1", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text_nav_result_num)).getText());
        int marked = 0;
        for (Marker marker : map().getMapScreenMarkers()) {
            marked += marker.getObject() instanceof PoiItem ? 1 : 0;
        }
        assertEquals(5, marked);

        // Tapping row 1 centres the camera on that result's latitude.
        tapItem(R.id.listView_search_result, 1);
        PoiItem picked = results.getPoiItems().get(1);
        assertEquals(picked.getLatLonPoint().getLatitude(), map().getCameraPosition().target.latitude, 1e-6);
    }

    @Test
    public void aCategoryPickedJustBeforeTheAppGoesToTheBackgroundStillShowsItsResults() throws Exception {
        view(R.id.menu_navi).performClick();
        idle(200);
        tapItem(R.id.search_object_gridView, 2);
        // the driver switches to another app at once, before the search page closes
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause and stop come right after the tap, so the search answers while the activity is
        // stopped.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        idle(2500);
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
        idle(500);

        // After the return, the search page is gone and the results page still holds all five
        // results.
        assertNull(fragment("AmapSearchFragment"));
        assertEquals(5, ((SearchResultFragment) fragment("AmapSearchResultFragment")).getPoiItems().size());
    }

    @Test
    public void homeRouteBeforeTheFirstFixWaitsForThePosition() throws Exception {
        view(R.id.menu_navi).performClick();
        idle(200);
        tapItem(R.id.search_object_gridView, 0);
        // With no fix, picking home shows the no-location toast and opens no route page.
        assertEquals(activity.getString(R.string.amap_location_network_unvaliable), ShadowToast.getTextOfLatestToast());
        assertNull(fragment("AmapRouteResultFragment"));

        // A fix at the host's start point; 2.5 s lets it reach the app before home is picked
        // again.
        Gps.set(NaviHost.LAT, NaviHost.LNG, 0);
        idle(2500);
        view(R.id.menu_navi).performClick();
        idle(200);
        tapItem(R.id.search_object_gridView, 0);
        idle(1000);
        assertNotNull(fragment("AmapRouteResultFragment"));
    }

    @Test
    public void typedTipRoutesWithPreferencesAndLongPressRoutesThere() throws Exception {
        // The no-highway setting is made before planning, so every path below must carry the "City
        // roads" label.
        setting("sp_setting_no_high_way", "1");
        view(R.id.menu_navi).performClick();
        idle(200);
        ((EditText) view(R.id.edit_search)).setText("Museum");
        // Lets the input tips for the typed text arrive before the first one is tapped.
        idle(300);
        tapItem(R.id.listView_input_hint, 0);
        idle(1000);
        RecyclerView routes = view(R.id.recyclerView_route_result);
        assertEquals(2, routes.getAdapter().getItemCount());
        for (Integer id : AMapNavi.getInstance(activity).getNaviPaths().keySet()) {
            assertEquals("City roads", AMapNavi.getInstance(activity).getNaviPaths().get(id).getLabels());
        }
        // The picked tip is also saved at the front of the search history string.
        assertTrue(SharedPreferenceUtil.getString(activity, "location_history_address", "").startsWith("Shenzhen Museum"));

        // Selecting the second card makes its path, looked up by that route's id, the current path
        // in AMapNavi.
        routes.findViewHolderForAdapterPosition(1).itemView.performClick();
        int second = ((RouteResultFragment<?>) fragment("AmapRouteResultFragment")).getRoutes().get(1).getRouteId();
        assertSame(AMapNavi.getInstance(activity).getNaviPaths().get(second), AMapNavi.getInstance(activity).getNaviPath());

        view(R.id.backBtn).performClick();
        idle(200);
        // A down event with no up, held for 1.5 s of looper time, acts as a long press; it plans a
        // route to that point and leaves a click marker.
        view(R.id.amap_mapview).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        idle(1500);
        assertNotNull(fragment("AmapRouteResultFragment"));
        assertNotNull(((AmapFragment) fragment("MainAMap")).getClickMarker());
    }

    @Test
    public void navigationGuidesSpeaksTakesSettingsAndEndsOnTheMap() throws Exception {
        // Plans a route straight to a point; the route panel with its start button appears within
        // a second.
        activity.planRouteTo(22.5445, 114.0585);
        idle(1000);
        assertNotNull(view(R.id.btn_start_navi));
        idle(8000); // the route panel's countdown starts navigation
        // Once navigation starts, the main map fragment is hidden.
        assertTrue(fragment("MainAMap").isHidden());
        // Thread.sleep lets wall-clock time pass, which idle alone does not.
        Thread.sleep(2100);
        idle(3000);

        assertEquals(View.VISIBLE, view(R.id.navi_bar).getVisibility());
        assertFalse(((TextView) view(R.id.tx_lane_info_distance)).getText().toString().isEmpty());
        assertTrue(((TextView) view(R.id.navi_eta)).getText().toString().startsWith("Arrival"));
        // The first line logged under SpeechSynthesizer announces the start.
        assertTrue(ShadowLog.getLogsForTag("SpeechSynthesizer").get(0).msg.contains("Navigation starts"));

        // A NAVI_VIEW broadcast with value "1" sets the navi view's mode to 1.
        activity.sendBroadcast(new Intent("NAVI_VIEW").putExtra("value", "1"));
        idle(100);
        assertEquals(1, ((AMapNaviView) view(R.id.navi_mapview)).getNaviMode());
        setting("sp_setting_no_high_way", "1");
        // A strategy change with no-highway now on plans again, and the new path is a "City roads"
        // one.
        activity.sendBroadcast(new Intent("NAVI_STRAGEMENT").putExtra("value", "0"));
        idle(500);
        assertEquals("City roads", AMapNavi.getInstance(activity).getNaviPath().getLabels());

        // Ten minutes of looper time runs the trip to its end: the navigation fragment is removed,
        // the map is shown again and the bar is hidden.
        idle(600000);
        assertNull(fragment("NavFragment"));
        assertFalse(fragment("MainAMap").isHidden());
        assertEquals(View.GONE, view(R.id.navi_bar).getVisibility());
    }

    @Test
    public void homeIsSetByTypingAPlaceAndPickingIt() throws Exception {
        view(R.id.menu_navi).performClick();
        idle(200);
        // Without a saved home, grid item 0 opens the place picker instead of a route.
        tapItem(R.id.search_object_gridView, 0);
        idle(2500);
        assertTrue(fragment("AmapSearchPlaceFragment") instanceof SearchPlaceFragment);
        ((EditText) view(R.id.edit_search)).setText("Library");
        ListView list = view(R.id.listView_search_history);
        // Typing "Library" must narrow the list to a single row before it is picked.
        waitFor(() -> list.getAdapter().getCount() == 1);
        tapItem(R.id.listView_search_history, 0);

        // Picking the place stores both its address and its "lat,lng" under the home keys, and the
        // map then shows a home route and marker.
        assertEquals("Shenzhen Central Library", SharedPreferenceUtil.getString(activity, "location_home_address", ""));
        assertEquals("22.547,114.055", SharedPreferenceUtil.getString(activity, "location_home_lnglat", ""));
        waitFor(() -> view(R.id.text_home_route).getVisibility() == View.VISIBLE);
        assertNotNull(((AmapFragment) fragment("MainAMap")).homeMarker);
    }
}
