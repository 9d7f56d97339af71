/*
 * Stand-in for the account server behind LoginApi (service.cfc, not reachable here): a small HTTP server
 * on 127.0.0.1 with its own user store, loaded from accounts.json next to this file; users registered
 * while it runs are kept in memory. It answers the form posts ?method=loginuser|reg|updateprofile
 * (phone, pwd) with the JSON the app reads: {"status", "message", "data": {"phone", "_id": {"$oid"}}};
 * status 200 ok, 404 unknown number or wrong password, 400 number already registered.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class AccountServer {
    private final Map<String, String[]> users = new HashMap<>(); // phone -> {id, pwd}
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    /** Starts on a free port of 127.0.0.1 and returns the service's URL. */
    public String start() throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/server/accounts.json"))) {
            for (JsonElement e : new Gson().fromJson(in, JsonArray.class)) {
                JsonObject user = e.getAsJsonObject();
                users.put(user.get("phone").getAsString(),
                        new String[] {user.get("_id").getAsString(), user.get("pwd").getAsString()});
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/service.cfc", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/service.cfc";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String method = parse(exchange.getRequestURI().getRawQuery()).getOrDefault("method", "");
        String phone = form.getOrDefault("phone", "");
        String pwd = form.getOrDefault("pwd", "");
        JsonObject reply;
        synchronized (users) {
            String[] user = users.get(phone);
            if ("loginuser".equals(method)) {
                reply = user != null && user[1].equals(pwd) ? ok(phone, user[0], "logged in")
                        : status(404, "not registered or wrong password");
            } else if ("reg".equals(method)) {
                if (user != null) {
                    reply = status(400, "already registered");
                } else {
                    String id = String.format("%024x", new java.math.BigInteger(96, random));
                    users.put(phone, new String[] {id, pwd});
                    reply = ok(phone, id, "registered");
                }
            } else if ("updateprofile".equals(method)) {
                if (user == null) {
                    reply = status(404, "not registered");
                } else {
                    user[1] = pwd;
                    reply = ok(phone, user[0], "password changed");
                }
            } else {
                reply = status(500, "unknown method " + method);
            }
        }
        System.out.println("account server: " + method + " " + phone + " -> " + reply.get("status"));
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject status(int status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        return reply;
    }

    private static JsonObject ok(String phone, String id, String message) {
        JsonObject reply = status(200, message);
        JsonObject data = new JsonObject();
        data.addProperty("phone", phone);
        JsonObject oid = new JsonObject();
        oid.addProperty("$oid", id);
        data.add("_id", oid);
        reply.add("data", data);
        return reply;
    }

    static Map<String, String> parse(String query) {
        Map<String, String> values = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return values;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }
}
