/*
 * Sends GET requests through OkHttpUtils and hands each response to a Callback from the caller, so
 * results arrive later and these methods keep no request state. Song search adds query parameters
 * to the configured search URL. The chart request and the arbitrary-URL request send no
 * parameters.
 */
package im.autobot.drabefen.utils;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import im.autobot.drabefen.common.AppConfig;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

public class HttpUtil {

    public static Gson gson = new Gson();
    public static Map<String, Object> objectCache = new HashMap<>();
    public static Map<String, String> stringCache = new HashMap<>();
    public static MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    public static okhttp3.OkHttpClient client = new OkHttpClient.Builder().build();

    public static void searchSong(Callback listener, String s) {
        // Sends s with type song and limit 10, so the service is asked for up to ten song matches;
        // execute returns at once and listener receives the response.
        OkHttpUtils.get().url(AppConfig.musicSearchUrl)
                .addParams("key", "YOUR_API_KEY")
                .addParams("s", s)
                .addParams("type", "song")
                .addParams("limit", "10")
                .build().execute(listener);

    }

    /**
     * The url is used exactly as given, with nothing added to it.
     */
    public static void getByUrl(Callback listener, String url) {
        OkHttpUtils.get().url(url).build().execute(listener);
    }

    public static void fetchMusicRecommendations(Callback listener) {
        OkHttpUtils.get().url(AppConfig.musicChartUrl).build().execute(listener);
    }

}
