/*
 * Stand-in for the feedback service (service.cfc?method=userFeedBack, not reachable here): a small HTTP
 * server on 127.0.0.1 that takes FeedBackFragment's post (multipart, or a plain form without a picture),
 * keeps each feedback's fields (content, contact, platform) and picture ("screenshot") in the order
 * received, and answers {"SUCCESS": true} when there is a text, else {"SUCCESS": false}.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackServer {
    /** One feedback as received: its text fields, and the picture's bytes under "screenshot" if any. */
    public static class Feedback {
        public final Map<String, String> fields = new HashMap<>();
        public byte[] screenshot;
    }

    private final List<Feedback> received = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    /** Starts on a free port of 127.0.0.1 and returns the feedback URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/service.cfc", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/service.cfc?method=userFeedBack";
    }

    public void stop() {
        server.stop(0);
    }

    public List<Feedback> received() {
        return received;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Feedback feedback = new Feedback();
        Matcher boundary = Pattern.compile("boundary=(\\S+)").matcher(type == null ? "" : type);
        if (boundary.find()) {
            for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (split < 0 || !name.find() || name.start() > split) {
                    continue;
                }
                String value = part.substring(split + 4, part.length() - 2);
                if (part.substring(0, split).contains("filename=")) {
                    feedback.screenshot = value.getBytes(StandardCharsets.ISO_8859_1);
                } else {
                    feedback.fields.put(name.group(1),
                            new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else {
            feedback.fields.putAll(AccountServer.parse(new String(body.getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8)));
        }
        boolean success = !feedback.fields.getOrDefault("content", "").isEmpty();
        if (success) {
            received.add(feedback);
        }
        System.out.println("feedback server: " + feedback.fields + (feedback.screenshot == null ? ""
                : ", screenshot of " + feedback.screenshot.length + " bytes") + " -> SUCCESS " + success);
        byte[] reply = ("{\"SUCCESS\": " + success + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }
}
