/*
 * Stand-in for the language-understanding server the voice page posts the recognised words to
 * (AppConfig.getNluUrl()): a small HTTP server on 127.0.0.1 that works the action and its value out of
 * the sentence by the rules of its data file (nlu-rules.tsv beside it), keeps each user's last intent for
 * follow-ups ("next", "the second one": button_ACTION with the last intent), and gives hints when no rule
 * matches. It answers as the real one: {"reply":[{"action","value","pinyin"?,"last_intent"?}],
 * "protent":[{"hint"}]?}.
 */
package host;

import com.github.promeg.pinyinhelper.Pinyin;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NluServer {
    private static final String RULES = "stubs/host/nlu-rules.tsv";
    private static final List<String> NUMBERS = List.of("", "first", "second", "third", "fourth", "fifth",
            "sixth", "seventh", "eighth", "ninth", "tenth");
    private static final String CHINESE_NUMBERS = " 一二三四五六七八九十";
    private static final List<String> DAYS = List.of("today", "tomorrow", "the day after tomorrow", "今天", "明天", "后天");
    private static final int HINTS = 4;

    private final List<String[]> rules = new ArrayList<>();
    private final List<String> hints = new ArrayList<>();
    /** Each user's last intent: {action, value}. */
    private final Map<String, String[]> lastIntents = new HashMap<>();
    private HttpServer server;
    private int nextHint;

    /** Starts the server on a free port of 127.0.0.1 and returns its address. */
    public String start() throws IOException {
        for (String line : Files.readAllLines(Paths.get(RULES), StandardCharsets.UTF_8)) {
            String[] columns = line.split("\t", -1);
            if (columns[0].equals("hint")) {
                hints.add(columns[1]);
            } else if (columns[0].equals("rule") || columns[0].equals("follow")) {
                rules.add(columns);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/nlu/message", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/nlu/message";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = MusicServer.query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String message = form.getOrDefault("message", "");
        byte[] reply;
        try {
            reply = understand(form.getOrDefault("fromid", ""), message).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        System.out.println("nlu: \"" + message + "\" -> " + new String(reply, StandardCharsets.UTF_8));
        MusicServer.send(exchange, 200, "application/json; charset=utf-8", reply);
    }

    synchronized JSONObject understand(String user, String message) throws JSONException {
        String sentence = message.trim().toLowerCase(Locale.ROOT).replaceAll("[.!。！，,]+$", "");
        String[] last = lastIntents.get(user);
        JSONObject result = new JSONObject();
        JSONArray reply = new JSONArray();
        for (String[] rule : rules) {
            Matcher matcher = Pattern.compile(rule[2]).matcher(sentence);
            if (!matcher.find()) {
                continue;
            }
            String value = value(rule[3], matcher);
            JSONObject intent = new JSONObject();
            if (rule[0].equals("follow")) {
                if (last == null && !value.matches("\\d+")) {
                    continue;
                }
                String action = last == null ? "common_number" : "button_" + followed(last[0]);
                intent.put("action", action).put("value", value);
                if (last != null) {
                    intent.put("last_intent", new JSONArray().put(new JSONObject().put("action", last[0]).put("value", last[1])));
                }
            } else {
                intent.put("action", rule[1]).put("value", value);
                if (rule.length > 4 && rule[4].equals("pinyin")) {
                    intent.put("pinyin", Pinyin.toPinyin(value, ""));
                }
                lastIntents.put(user, new String[] {rule[1], value});
            }
            result.put("reply", reply.put(intent));
            return result;
        }
        JSONArray protent = new JSONArray();
        for (int i = 0; i < HINTS && i < hints.size(); i++) {
            protent.put(new JSONObject().put("hint", hints.get((nextHint + i) % hints.size())));
        }
        nextHint = (nextHint + HINTS) % Math.max(1, hints.size());
        return result.put("reply", reply).put("protent", protent);
    }

    /**
     * The action a follow-up goes with: a nearby search, or a route from here to a searched place, pages as
     * a place search; news as read_news.
     */
    private static String followed(String action) {
        if (action.startsWith("nearby") || action.equals("navigationto")) {
            return "navigations";
        }
        return action.equals("search_news") ? "read_news" : action;
    }

    /** A day word as the date it names (yyyy-MM-dd); "" for none. */
    static String date(String day) {
        int offset = DAYS.indexOf(day);
        if (offset < 0) {
            return day;
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(System.currentTimeMillis() + offset % 3 * 86400000L);
    }

    private static String value(String template, Matcher matcher) {
        if (template.startsWith("#$")) {
            String word = matcher.group(Integer.parseInt(template.substring(2)));
            int number = NUMBERS.indexOf(word);
            if (number < 0 && word.length() == 1 && CHINESE_NUMBERS.indexOf(word.charAt(0)) > 0) {
                number = CHINESE_NUMBERS.indexOf(word.charAt(0));
            }
            return number > 0 ? String.valueOf(number) : word;
        }
        String value = template.replace("%time%", new SimpleDateFormat("H:mm", Locale.ENGLISH).format(new Date()))
                .replace("%date%", new SimpleDateFormat("EEEE, MMMM d", Locale.ENGLISH).format(new Date()));
        for (int group = matcher.groupCount(); group > 0; group--) {
            String found = matcher.group(group) == null ? "" : matcher.group(group).trim();
            value = value.replace("@$" + group, date(found)).replace("$" + group, found);
        }
        return value;
    }
}
