/*
 * Stand-in for the two map web services navigation calls (servers that can't be had here), on 127.0.0.1,
 * answering from the map data (host.MapData):
 *   GET /telematics/v3/local?location=LNG,LAT&keyWord=K&radius=M  places holding K within M metres, nearest first:
 *       {"status":"Success","pointList":[{"name","address","location":{"lng","lat"}}]}
 *   GET /v3/direction/driving?origin=LNG,LAT&destination=LNG,LAT  the fastest drive route:
 *       {"status":"1","route":{"paths":[{"distance":"M","duration":"S"}]}}  ("status":"0" when none)
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaceServer {
    private static HttpServer server;

    /** Starts the server once; its base address, e.g. http://127.0.0.1:PORT. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/telematics/v3/local", PlaceServer::places);
            server.createContext("/v3/direction/driving", PlaceServer::driving);
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void places(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        String[] location = q.getOrDefault("location", "0,0").split(",");
        double[] center = {Double.parseDouble(location[1]), Double.parseDouble(location[0])};
        int radius = Integer.parseInt(q.getOrDefault("radius", "0"));
        JSONArray list = new JSONArray();
        try {
            for (MapData.Place p : MapData.search(q.get("keyWord"), center, radius)) {
                list.put(new JSONObject().put("name", p.name).put("address", p.address)
                        .put("location", new JSONObject().put("lng", p.lng).put("lat", p.lat)));
            }
            reply(exchange, new JSONObject().put("status", "Success").put("pointList", list));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    private static void driving(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        String[] o = q.getOrDefault("origin", "0,0").split(","), d = q.getOrDefault("destination", "0,0").split(",");
        List<MapData.Route> routes = MapData.plan(new double[]{Double.parseDouble(o[1]), Double.parseDouble(o[0])},
                new double[]{Double.parseDouble(d[1]), Double.parseDouble(d[0])}, false, false, false, false, false);
        try {
            JSONArray paths = new JSONArray();
            for (MapData.Route r : routes) {
                paths.put(new JSONObject().put("distance", String.valueOf(r.length)).put("duration", String.valueOf(r.time)));
            }
            reply(exchange, new JSONObject().put("status", routes.isEmpty() ? "0" : "1")
                    .put("route", new JSONObject().put("paths", paths)));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static void reply(HttpExchange exchange, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
