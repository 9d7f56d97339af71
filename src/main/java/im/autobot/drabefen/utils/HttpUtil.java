package im.autobot.drabefen.utils;

import com.a.a.a.b.a;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

/**
 * Shared Gson, caches, JSON media type and a single OkHttp client, which lets requests reuse its
 * connection pool.
 */
public class HttpUtil {

    public static Gson gson = new Gson();
    public static Map<String, Object> objectCache = new HashMap<>();
    public static Map<String, String> stringCache = new HashMap<>();
    public static MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    public static okhttp3.OkHttpClient client = new OkHttpClient.Builder().build();

    /**
     * Song search with the keyword s, type "song" and a limit of 10 results.
     */
    public static void searchSong(a listener, String s) {
        com.a.a.a.a_2.d().a("https://api.music-search.example/music/tencent/search")
                .a("key", "YOUR_API_KEY")
                .a("s", s)
                .a("type", "song")
                .a("limit", "10")
                .a().b(listener);

    }

    public static void getByUrl(a listener, String url) {
        com.a.a.a.a_2.d().a(url).a().b(listener);
    }

    public static void fetchMusicRecommendations(a listener) {
        com.a.a.a.a_2.d().a("http://os.app-server.example/music_rec").a().b(listener);
    }

}
