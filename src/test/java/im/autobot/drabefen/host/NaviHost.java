package im.autobot.drabefen.host;

import com.amap.api.navi.AMapNavi;

import java.io.IOException;
import java.lang.reflect.Field;

import host.Gps;
import host.PlaceServer;
import im.autobot.drabefen.common.AppConfig;
import im.autobot.drabefen.utils.SharedPreferenceUtil;

/**
 * Navigation's part of the host: the car stands in Futian, Shenzhen, and the map web services answer from
 * this machine. Also run before each navigation test, with a fresh engine and fresh settings.
 */
public class NaviHost {
    public static final double LAT = 22.5410;
    public static final double LNG = 114.0579;

    public static void setUp() throws IOException, ReflectiveOperationException {
        AMapNavi.getInstance(null).destroy();
        Field prefs = SharedPreferenceUtil.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        Gps.set(LAT, LNG, 0);
        String server = PlaceServer.start();
        AppConfig.placeSearchUrl = server + "/telematics/v3/local";
        AppConfig.drivingRouteUrl = server + "/v3/direction/driving";
    }
}
