package im.autobot.drabefen.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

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

    /** The picture of a weather condition code: 100 sunny, 101-2xx clouds, 3xx rain, 4xx snow, else fog. */
    public static int getWeatherIconRes(int code) {
        if (code == 100) {
            return R.drawable.weather_sunny;
        } else if (code < 300) {
            return R.drawable.weather_cloudy;
        } else if (code < 400) {
            return R.drawable.weather_rain;
        }
        return code < 500 ? R.drawable.weather_snow : R.drawable.weather_fog;
    }

    /** Shows the sky of a weather condition code (sun or clouds) and, beside it, what falls. */
    public static void setWeatherIcons(Context context, int code, ImageView sky, ImageView fall) {
        sky.setImageResource(code == 100 ? R.drawable.weather_sunny : R.drawable.weather_cloudy);
        fall.setImageResource(getWeatherIconRes(code));
        fall.setVisibility(code >= 300 ? View.VISIBLE : View.GONE);
    }

    /** A wind direction as the forecast gives it in Chinese ("东南风") on the compass ("SE"); else as it is. */
    public static String toCompassDirection(String direction) {
        String compass = (direction.contains("北") ? "N" : direction.contains("南") ? "S" : "")
                + (direction.contains("东") ? "E" : direction.contains("西") ? "W" : "");
        return compass.isEmpty() ? direction : compass;
    }
}
