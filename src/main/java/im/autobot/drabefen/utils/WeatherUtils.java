package im.autobot.drabefen.utils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import im.autobot.drabefen.R;
import im.autobot.drabefen.common.AppConfig;

/**
 * The map web services the screens ask directly, and the pictures of the navigation's turns.
 */
public class WeatherUtils {

    /**
     * Asks the driving-route service for the routes from origin to destination, each "longitude,latitude".
     * The answer is {"status":"1","route":{"paths":[{"distance":metres,"duration":seconds}]}}.
     */
    public static void requestDrivingRoute(String origin, String destination, Callback callback) {
        OkHttpUtils.get()
                .url(AppConfig.drivingRouteUrl)
                .addParams("origin", origin)
                .addParams("destination", destination)
                .addParams("key", "YOUR_AMAP_KEY")
                .build()
                .execute(callback);
    }

    /** The picture of the navigation's next action (AMap icon type: 2 left, 3 right, 15 arrive, else straight on). */
    public static int getTurnIconRes(int iconType) {
        switch (iconType) {
            case 2:
                return R.drawable.ic_turn_left;
            case 3:
                return R.drawable.ic_turn_right;
            case 15:
                return R.drawable.ic_turn_arrive;
            default:
                return R.drawable.ic_turn_straight;
        }
    }
}
