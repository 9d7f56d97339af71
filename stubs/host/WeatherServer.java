/*
 * Stand-in for the weather forecast service (HeWeather's s6 forecast, a server that can't be had here): a
 * small HTTP server on 127.0.0.1 answering from its own data, weather.json next to this file: for each city
 * its names, place and position, and the forecast of today and the next days.
 *   GET /s6/weather/forecast?location=CITY|LON,LAT&lang=cn|en&key=K
 *   {"HeWeather6":[{"status":"ok","basic":{"location","parent_city","admin_area","cnty"},
 *                   "daily_forecast":[{"date":"yyyy-MM-dd","cond_code_d","cond_txt_d","tmp_max","tmp_min","wind_dir"}]}]}
 * A position gives the nearest city; a name it doesn't know gives the status "unknown location", no key
 * "invalid key".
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
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

public class WeatherServer {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final JSONObject data;
    private final HttpServer server;

    /** Starts a server on a free port of 127.0.0.1; its forecast address is url(). */
    public WeatherServer() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/host/weather.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/s6/weather/forecast", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/s6/weather/forecast";
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = MusicServer.query(exchange.getRequestURI().getRawQuery());
        byte[] reply;
        try {
            reply = new JSONObject().put("HeWeather6", new JSONArray().put(forecast(query))).toString()
                    .getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IOException(e);
        }
        MusicServer.send(exchange, 200, "application/json; charset=utf-8", reply);
    }

    private JSONObject forecast(Map<String, String> query) throws Exception {
        if (query.getOrDefault("key", "").isEmpty()) {
            return new JSONObject().put("status", "invalid key");
        }
        JSONObject city = find(query.getOrDefault("location", "").trim().toLowerCase(Locale.ROOT));
        if (city == null) {
            return new JSONObject().put("status", "unknown location");
        }
        String lang = "en".equals(query.get("lang")) ? "en" : "cn";
        JSONArray days = new JSONArray();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        for (int i = 0; i < city.getJSONArray("days").length(); i++) {
            JSONArray day = city.getJSONArray("days").getJSONArray(i);
            days.put(new JSONObject().put("date", format.format(System.currentTimeMillis() + i * DAY))
                    .put("cond_code_d", day.getString(0))
                    .put("cond_txt_d", data.getJSONObject("conditions").getJSONObject(day.getString(0)).getString(lang))
                    .put("tmp_max", String.valueOf(day.getInt(1))).put("tmp_min", String.valueOf(day.getInt(2)))
                    .put("wind_dir", data.getJSONObject("winds").getJSONObject(day.getString(3)).getString(lang)));
        }
        JSONObject basic = new JSONObject();
        for (String key : new String[]{"location", "parent_city", "admin_area", "cnty"}) {
            basic.put(key, city.getString(key));
        }
        return new JSONObject().put("status", "ok").put("basic", basic).put("daily_forecast", days);
    }

    /** The city of that name, or the nearest to "longitude,latitude"; null if none. */
    private JSONObject find(String location) throws Exception {
        JSONArray cities = data.getJSONArray("cities");
        String[] position = location.split(",");
        boolean byPosition = location.matches("-?[\\d.]+,-?[\\d.]+");
        JSONObject found = null;
        double nearest = Double.MAX_VALUE;
        for (int i = 0; i < cities.length(); i++) {
            JSONObject city = cities.getJSONObject(i);
            if (byPosition) {
                double distance = Math.hypot(city.getDouble("lon") - Double.parseDouble(position[0]),
                        city.getDouble("lat") - Double.parseDouble(position[1]));
                if (distance < nearest) {
                    nearest = distance;
                    found = city;
                }
            } else if (city.getJSONArray("names").toString().contains("\"" + location + "\"")) {
                return city;
            }
        }
        return found;
    }
}
