package im.autobot.drabefen.common;

/**
 * The app's settings: the addresses of the servers it talks to and the folders it keeps files in. The
 * start and the tests point the addresses at the stand-ins on this machine.
 */
public class AppConfig {
    // -- head unit --
    /** The folder CrashHandler writes its crash logs in. */
    public static String CRASH_LOG_DIR =
            android.os.Environment.getExternalStorageDirectory() + "/autobot_os_crash/log/";

    // -- navigation --
    /** Place search around a point (SearchPlaceFragment). */
    public static String placeSearchUrl = "http://api.map.baidu.com/telematics/v3/local";
    /** Driving routes between two points (WeatherUtils.requestDrivingRoute). */
    public static String drivingRouteUrl = "https://restapi.amap.com/v3/direction/driving";

    // -- music --
    /** The song search (HttpUtil.searchSong) and the music charts (HttpUtil.fetchMusicRecommendations). */
    public static String musicSearchUrl = "https://api.music-search.example/music/tencent/search";
    public static String musicChartUrl = "http://os.app-server.example/music_rec";

    // -- settings --
    /** The account server behind LoginApi; the method goes into its query. */
    public static String ACCOUNT_URL = "http://203.0.113.10:8889/api/service.cfc";
    /** Where FeedBackFragment posts the user's feedback. */
    public static String FEEDBACK_URL = "http://203.0.113.10:8889/api/service.cfc?method=userFeedBack";

    // -- voice --
    /** The weather forecast the voice page asks, by city or by "longitude,latitude". */
    public static String weatherUrl = "https://free-api.heweather.com/s6/weather/forecast";
    /** The news service (NewsApi): recommended stories, stories on a keyword, its access token. */
    public static String newsUrl = "http://news.app-server.example";
    private static final String APP_ID = "drabefen-car";
    private static String token;

    public static String getAppId() {
        return APP_ID;
    }

    /** The news service's access token, renewed when a request fails. */
    public static void setToken(String newToken) {
        token = newToken;
    }

    public static String getToken() {
        return token;
    }

    // -- dash cam --
    /** The dash cam's folders on the phone; each ends in '/'. */
    public static String pictureDir;
    public static String movieDir;
    public static String cacheDir;
    public static String downloadedPictureThumbDir;
    public static String downloadedMovieThumbDir;
    public static String undownloadedPictureThumbDir;
    public static String undownloadedMovieThumbDir;
    /** The video-upload server. */
    public static String uploadVideoUrl = "http://203.0.113.10:8080/example/video/upload_video.php";

    static {
        setCameraRoot(android.os.Environment.getExternalStorageDirectory() + "/AutoBot/");
    }

    /** Puts the dash cam's folders under root (ending in '/'). */
    public static void setCameraRoot(String root) {
        pictureDir = root + "picture/";
        movieDir = root + "movie/";
        cacheDir = root + "cache/";
        downloadedPictureThumbDir = root + "thumb/picture/";
        downloadedMovieThumbDir = root + "thumb/movie/";
        undownloadedPictureThumbDir = root + "thumb/camera_picture/";
        undownloadedMovieThumbDir = root + "thumb/camera_movie/";
    }

}
