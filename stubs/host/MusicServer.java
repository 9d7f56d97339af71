/*
 * Stand-in for the song-search and music-chart servers (servers that can't be had here): a small HTTP
 * server on 127.0.0.1 answering from its own song list, songs.json next to this file.
 *   GET /music/tencent/search?s=WORDS&limit=N  {"code":200,"data":[song...]}: songs whose name or singer holds WORDS
 *   GET /music_rec                             {"qq":{"Body":[song...]},"kugou":{...},"net":{...}}: each
 *                                              chart is every song, most played on that service first
 * A song is {"name","singer","time" (s),"pic","url"}; the server also serves the songs' audio (/song/N.wav,
 * a short tone) and covers: any other path is a picture, one solid colour per path.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class MusicServer {
    private static MusicServer running;
    private final HttpServer server;
    private final List<JSONObject> songs = new ArrayList<>();
    private final String base;

    /** Starts the server once; later calls give the one running. */
    public static synchronized MusicServer start() throws Exception {
        if (running == null) {
            running = new MusicServer();
        }
        return running;
    }

    private MusicServer() throws Exception {
        JSONArray list = new JSONArray(new String(Files.readAllBytes(new File("stubs/host/songs.json").toPath()),
                StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        for (int i = 0; i < list.length(); i++) {
            JSONObject song = list.getJSONObject(i);
            song.put("pic", base + "/cover/song" + song.getInt("id") + ".png");
            song.put("url", base + "/song/" + song.getInt("id") + ".wav");
            songs.add(song);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    /** http://127.0.0.1:PORT */
    public String base() {
        return base;
    }

    /** Each song's audio address and its length in ms. */
    public Map<String, Integer> songDurations() throws Exception {
        Map<String, Integer> durations = new LinkedHashMap<>();
        for (JSONObject song : songs) {
            durations.put(song.getString("url"), song.getInt("time") * 1000);
        }
        return durations;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/music/tencent/search")) {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                String words = query.getOrDefault("s", "").toLowerCase();
                int limit = Integer.parseInt(query.getOrDefault("limit", "10"));
                JSONArray found = new JSONArray();
                for (JSONObject song : songs) {
                    if (found.length() < limit && !words.isEmpty()
                            && (song.getString("name") + " " + song.getString("singer")).toLowerCase().contains(words)) {
                        found.put(song);
                    }
                }
                send(exchange, 200, "application/json", new JSONObject().put("code", 200).put("data", found).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/music_rec")) {
                JSONObject charts = new JSONObject();
                for (String chart : new String[]{"qq", "kugou", "net"}) {
                    List<JSONObject> ranked = new ArrayList<>(songs);
                    ranked.sort(Comparator.comparingInt((JSONObject s) -> s.optInt(chart)).reversed());
                    charts.put(chart, new JSONObject().put("Body", new JSONArray(ranked)));
                }
                send(exchange, 200, "application/json", charts.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/song/")) {
                send(exchange, 200, "audio/wav", tone());
            } else {
                send(exchange, 200, "image/png", picture(path));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A 64x64 picture in one colour taken from the path. */
    private static byte[] picture(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.7f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** One second of a 440 Hz tone, 8 kHz 8-bit mono WAV. */
    public static byte[] tone() {
        int n = 8000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeAscii(out, "RIFF");
        writeInt(out, 36 + n, 4);
        writeAscii(out, "WAVEfmt ");
        writeInt(out, 16, 4);
        writeInt(out, 1, 2);
        writeInt(out, 1, 2);
        writeInt(out, 8000, 4);
        writeInt(out, 8000, 4);
        writeInt(out, 1, 2);
        writeInt(out, 8, 2);
        writeAscii(out, "data");
        writeInt(out, n, 4);
        for (int i = 0; i < n; i++) {
            out.write((int) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / 8000.0)));
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String text) {
        out.write(text.getBytes(StandardCharsets.US_ASCII), 0, text.length());
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((value >> (8 * i)) & 0xff);
        }
    }
}
