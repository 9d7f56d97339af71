package im.autobot.drabefen.common;

/**
 * The app's settings: the addresses of the servers it talks to and the folders it keeps files in. The
 * start and the tests point the addresses at the stand-ins on this machine.
 */
public class AppConfig {
    // -- navigation --
    /** Place search around a point (SearchPlaceFragment). */
    public static String placeSearchUrl = "http://api.map.baidu.com/telematics/v3/local";
    /** Driving routes between two points (WeatherUtils.requestDrivingRoute). */
    public static String drivingRouteUrl = "https://restapi.amap.com/v3/direction/driving";

    // -- music --

    // -- settings --
    /** The account server behind LoginApi; the method goes into its query. */
    public static String ACCOUNT_URL = "http://203.0.113.10:8889/api/service.cfc";
    /** Where FeedBackFragment posts the user's feedback. */
    public static String FEEDBACK_URL = "http://203.0.113.10:8889/api/service.cfc?method=userFeedBack";

    // -- voice --

    // -- dash cam --

}
