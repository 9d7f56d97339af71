/*
 * Sets home and office through the place search, checks the names and distances shown, then
 * deletes home. Both picks also ask for driving routes and put markers on the AMap map. The test
 * waits until no OkHttp call is running and the home marker exists before counting markers at its
 * position. It then confirms the delete dialog and checks that home's text, stored coordinates and
 * marker are gone while office stays.
 */
package im.autobot.drabefen.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import im.autobot.drabefen.R;
import im.autobot.drabefen.utils.SharedPreferenceUtil;

/** Home and office are set through the place search, shown with their distance from here, and deleted. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest extends SettingsTestBase {

    /**
     * Taps the row to open the search, types the place, waits for results, picks the first one,
     * and waits until the address page with mHomeRL is back.
     */
    private void pick(int row, String place) throws InterruptedException {
        tap(row);
        type(R.id.edit_search, place);
        waitFor(() -> ((ListView) find(R.id.listView_search_history)).getAdapter().getCount() > 0);
        tapRow(R.id.listView_search_history, 0);
        waitFor(() -> find(R.id.mHomeRL) != null);
    }

    /**
     * Counts on-screen markers whose latitude and longitude equal the given point exactly, with
     * ==, so only markers placed from the same coordinates match.
     */
    private static long markersAt(AMap map, LatLng at) {
        return map.getMapScreenMarkers().stream().filter(m -> m.getPosition().latitude == at.latitude
                && m.getPosition().longitude == at.longitude).count();
    }

    @Test
    public void setBothThroughThePlaceSearchThenDeleteHome() throws Exception {
        openSetting(3);
        assertEquals("Home and office", text(R.id.address_title));
        assertEquals(activity.getString(R.string.map_set_home_location), text(R.id.tv_home));

        pick(R.id.mHomeRL, "Library");
        pick(R.id.mOfficeRL, "Futian Station");
        assertEquals("Shenzhen Central Library", text(R.id.tv_home));
        // The distance text includes a trailing space.
        assertEquals("0.7KM ", text(R.id.tv_homeinfo));
        assertEquals("Futian Station", text(R.id.tv_offic));
        assertTrue(text(R.id.tv_officinfo).endsWith("KM "));
        // both picks asked for the driving routes that put the markers on the map
        waitFor(() -> OkHttpUtils.client().dispatcher().runningCallsCount() == 0
                && activity.getMapFragment().homeMarker != null);
        // Lets marker updates posted to the main looper run before the map is read.
        idle(100);
        LatLng home = activity.getMapFragment().homeMarker.getPosition();
        AMap map = ((MapView) activity.findViewById(R.id.amap_mapview)).getMap();
        assertEquals(1, markersAt(map, home));

        tap(R.id.btn_cancel_home);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(activity.getString(R.string.map_set_home_location), text(R.id.tv_home));
        // After the delete, the stored home coordinates are empty or absent; both read back as the
        // default empty string.
        assertEquals("", SharedPreferenceUtil.getString(activity, "location_home_lnglat", ""));
        assertEquals(0, markersAt(map, home));
        assertEquals("Futian Station", text(R.id.tv_offic));
    }
}
