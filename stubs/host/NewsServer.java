/*
 * Stand-in for the news service that NewsApi asks (a server that can't be had here): a small HTTP server on
 * 127.0.0.1 answering from its own stories, news.json next to this file, each with its spoken audio.
 *   GET /auth?app_key=K                  {"data":{"token":T}}: a new access token
 *   GET /news/recommend?token=T          {"data":{"data":[story...]}}: every story, newest first
 *   GET /news/search?keyword=W&token=T   the stories whose title, summary or tags hold W
 *   GET /audio/ID.wav                    the story read out (a short tone)
 * A story is {news_id,title,summary,image,audio,catalog_name,catalog_id,tags,source,duration (s),human_time}.
 * A request without a token it gave answers 401.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class NewsServer {
    private final List<JSONObject> stories = new ArrayList<>();
    private final Set<String> tokens = new HashSet<>();
    private final HttpServer server;
    private final String base;

    /** Starts a server on a free port of 127.0.0.1; its address is base(). */
    public NewsServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        JSONArray list = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/host/news.json")), StandardCharsets.UTF_8));
        for (int i = 0; i < list.length(); i++) {
            JSONObject story = list.getJSONObject(i);
            story.put("image", base + "/image/" + story.getString("news_id") + ".png");
            story.put("audio", base + "/audio/" + story.getString("news_id") + ".wav");
            stories.add(story);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public String base() {
        return base;
    }

    /** Each story's audio address and its length in ms. */
    public Map<String, Integer> audioDurations() throws Exception {
        Map<String, Integer> durations = new HashMap<>();
        for (JSONObject story : stories) {
            durations.put(story.getString("audio"), story.getInt("duration") * 1000);
        }
        return durations;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = MusicServer.query(exchange.getRequestURI().getRawQuery());
        int code = 200;
        byte[] body;
        try {
            if (path.startsWith("/audio/")) {
                body = MusicServer.tone();
            } else if (path.equals("/auth") && !query.getOrDefault("app_key", "").isEmpty()) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                body = json(new JSONObject().put("token", token));
            } else if (!tokens.contains(query.get("token"))) {
                code = 401;
                body = "{\"message\":\"invalid token\"}".getBytes(StandardCharsets.UTF_8);
            } else {
                String keyword = path.equals("/news/search") ? query.getOrDefault("keyword", "").toLowerCase(Locale.ROOT) : "";
                JSONArray found = new JSONArray();
                for (JSONObject story : stories) {
                    String text = (story.getString("title") + " " + story.getString("summary") + " "
                            + story.getString("tags")).toLowerCase(Locale.ROOT);
                    if (text.contains(keyword)) {
                        found.put(story);
                    }
                }
                body = json(new JSONObject().put("data", found));
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        MusicServer.send(exchange, code, path.startsWith("/audio/") ? "audio/wav" : "application/json", body);
    }

    private static byte[] json(JSONObject data) throws Exception {
        return new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8);
    }
}
