package host.dashcam;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Stand-in for the CGI dash cam (com.quademex.ait.camera.CameraAit's device): on 127.0.0.1 it
 * answers /cgi-bin/Config.cgi?action=get|set|del|dir|BY2&amp;property=…[&amp;value=…] with its text
 * replies ("0\nOK\n" then key=value lines; an error code otherwise) and its file lists, serves the
 * files of its card (/SD/DCIM, /SD/Picture, /SD/Event) and their thumbnails (/thumb/…), and sends
 * its notifications (CURNAME=, POWER=) as UDP datagrams to the phone's notify port on 127.0.0.1.
 * Its settings start from cgi/settings.properties; commands change them, its clock and its card.
 */
public class CgiCamera {
    private static final String OK = "0\nOK\n", INVALID = "709\n?\n", NO_FILE = "704\n?\n";
    private static final List<String> VIDEORES = Arrays.asList("1080P30fps", "720P60fps", "720P30fps", "VGA");
    private static final List<String> IMAGERES = Arrays.asList("14MP", "12MP", "8MP", "5MP", "3MP", "2MP", "1.2MP", "VGA");
    private static final List<String> EXPOSURES = Arrays.asList("EVN200", "EVN167", "EVN133", "EVN100", "EVN067",
            "EVN033", "EV0", "EVP033", "EVP067", "EVP100", "EVP133", "EVP167", "EVP200");
    private static final List<String> GSENSOR = Arrays.asList("OFF", "LEVEL0", "LEVEL1", "LEVEL2", "LEVEL3", "LEVEL4");

    private final Card card;
    private final HttpServer http;
    private final int phonePort;
    private Properties settings;
    private long clockOffset;
    private long recordingSince;
    private boolean playback;
    private String lastFile;

    /** phonePort: the UDP port on 127.0.0.1 the phone listens to for notifications. */
    public CgiCamera(int phonePort) throws IOException {
        this.phonePort = phonePort;
        card = new Card("cgi");
        settings = card.factorySettings();
        List<File> clips = card.list("/SD/DCIM");
        lastFile = clips.isEmpty() ? null : "/SD/DCIM/" + clips.get(clips.size() - 1).getName();
        // This stub listens on the loopback address at a port the system picks, and port() reports
        // that port, whereas a real camera answers on its own Wi-Fi network address.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public File card() {
        return card.root;
    }

    public synchronized String setting(String key) {
        return settings.getProperty(key);
    }

    /** The camera powers off: it saves what it records and tells the phone its newest file. */
    public synchronized void powerOff() throws IOException {
        stopRecording();
        send("CURNAME=" + lastFile + "\nPOWER=POWEROFF\n");
    }

    private void send(String text) throws IOException {
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] bytes = text.getBytes();
            socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), phonePort));
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/thumb/")) {
            File f = card.file("/SD/" + path.substring("/thumb/".length()));
            // In this stub a clip's thumbnail is always the same stored view.jpg, and a JPG's
            // thumbnail is the whole photo, whereas a real camera makes each thumbnail from the
            // file it belongs to.
            Card.reply(exchange, f != null && f.isFile() ? 200 : 404, f != null && f.getName().endsWith("JPG")
                    ? Files.readAllBytes(f.toPath()) : Card.view(), "image/jpeg");
        } else if (!path.equals("/cgi-bin/Config.cgi")) {
            card.serve(exchange, path);
        } else {
            List<String[]> pairs = new ArrayList<>();
            String action = null;
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
                if (kv[0].equals("action")) {
                    action = value;
                } else if (kv[0].equals("property")) {
                    pairs.add(new String[] {kv.length > 1 ? kv[1] : "", null});
                } else if (kv[0].equals("value") && !pairs.isEmpty()) {
                    pairs.get(pairs.size() - 1)[1] = value;
                } else {
                    pairs.add(new String[] {kv[0], value});
                }
            }
            String reply = "dir".equals(action) ? dir(pairs) : "get".equals(action) ? get(pairs)
                    : "del".equals(action) ? del(pairs.get(0)[0]) : set(pairs);
            Card.reply(exchange, 200, reply.getBytes(), "text/plain");
        }
    }

    private String get(List<String[]> pairs) {
        StringBuilder sb = new StringBuilder(OK);
        for (String[] p : pairs) {
            String key = p[0];
            if (key.equals("Camera.Preview.MJPEG.status.*")) {
                sb.append("Camera.Preview.MJPEG.status.record=").append(recordingSince != 0 ? "Recording" : "Standby")
                        .append("\nCamera.Preview.MJPEG.status.mode=").append(playback ? "Playback" : "Videomode")
                        .append('\n');
            } else if (key.equals("Camera.Menu.ApkTFStatus")) {
                sb.append(key).append('=').append(settings.getProperty("card")).append('\n');
            } else if (key.equals("Camera.Menu.ApkStorageStatus")) {
                // This stub works out storage from the capacity setting minus the bytes of the
                // files in its card folder, whereas a real camera reports the space on its SD
                // card.
                long total = Long.parseLong(settings.getProperty("capacity"));
                long free = total - card.used();
                sb.append(key).append('=').append(total >> 20).append("MB ").append(free * 9 / 10 >> 10).append("KB ")
                        .append(free / 10 >> 10).append("KB\n");
            } else if (key.equals("Camera.Menu.*")) {
                for (String k : new String[] {"Videores", "Imageres", "EV", "GSensor", "ApkGetMic", "SoundIndicator",
                        "FWversion"}) {
                    sb.append("Camera.Menu.").append(k).append('=').append(settings.getProperty(k)).append('\n');
                }
            } else if (settings.getProperty(key) != null) {
                sb.append(key).append('=').append(settings.getProperty(key)).append('\n');
            } else {
                return INVALID;
            }
        }
        return sb.toString();
    }

    private String set(List<String[]> pairs) throws IOException {
        for (String[] p : pairs) {
            String key = p[0], value = p[1];
            if (value == null) {
                return INVALID;
            }
            switch (key) {
                case "Video":
                    if (value.equals("record")) {
                        if (recordingSince != 0) {
                            stopRecording();
                        } else if (!"Normal".equals(settings.getProperty("card")) || playback) {
                            return INVALID;
                        } else {
                            recordingSince = now();
                        }
                    } else if (value.equals("capture") && "Normal".equals(settings.getProperty("card"))) {
                        lastFile = name("/SD/Picture/", now(), "JPG");
                        // This stub makes every photo a copy of the same stored view.jpg, whereas
                        // a real camera saves what its lens sees at that moment.
                        card.record(lastFile, true);
                        send("CURNAME=" + lastFile + "\n");
                    } else {
                        return INVALID;
                    }
                    break;
                case "Playback":
                    playback = value.equals("enter");
                    if (playback) {
                        stopRecording();
                    }
                    break;
                case "TimeSettings":
                    try {
                        clockOffset = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss$", Locale.US).parse(value).getTime()
                                - System.currentTimeMillis();
                    } catch (ParseException e) {
                        return INVALID;
                    }
                    break;
                case "SD0":
                    stopRecording();
                    card.format();
                    break;
                case "FactoryReset":
                    settings = card.factorySettings();
                    break;
                case "ApkSetMic":
                    settings.setProperty("ApkGetMic", value);
                    break;
                case "Net.WIFI_AP.SSID":
                case "Net.WIFI_AP.CryptoKey":
                    settings.setProperty(key, value);
                    break;
                case "Net.Dev.1.Type":
                case "Net":
                    break;
                case "Videores":
                case "Imageres":
                case "Exposure":
                case "GSensor": {
                    List<String> options = key.equals("Videores") ? VIDEORES : key.equals("Imageres") ? IMAGERES
                            : key.equals("Exposure") ? EXPOSURES : GSENSOR;
                    if (!options.contains(value)) {
                        return INVALID;
                    }
                    settings.setProperty(key.equals("Exposure") ? "EV" : key, value);
                    break;
                }
                default:
                    return INVALID;
            }
        }
        return OK;
    }

    private String del(String property) throws IOException {
        File f = card.file(property.replace('$', '/'));
        return f != null && f.isFile() && f.delete() ? OK : NO_FILE;
    }

    private String dir(List<String[]> pairs) {
        String folder = "DCIM";
        for (String[] p : pairs) {
            folder = p[0].equals("DCIM") || p[0].equals("Picture") || p[0].equals("Event") ? p[0] : folder;
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + folder + ">\n");
        List<File> files = card.list("/SD/" + folder);
        SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        for (int i = files.size() - 1; i >= 0; i--) {
            File f = files.get(i);
            sb.append("<file>\n<name>/SD/").append(folder).append('/').append(f.getName()).append("</name>\n<format>")
                    .append(f.getName().endsWith("JPG") ? "jpeg" : "mov").append("</format>\n<size>").append(f.length())
                    .append("</size>\n<attr>RW</attr>\n<time>").append(out.format(new Date(time(f)))).append("</time>\n</file>\n");
        }
        return sb.append("<amount>").append(files.size()).append("</amount>\n</").append(folder).append(">\n").toString();
    }

    /** A file's time from its name (FILEyyMMdd-HHmmss…), else its date on the card. */
    private static long time(File f) {
        try {
            return new SimpleDateFormat("yyMMdd-HHmmss", Locale.US).parse(f.getName().substring(4, 17)).getTime();
        } catch (ParseException | StringIndexOutOfBoundsException e) {
            return f.lastModified();
        }
    }

    private void stopRecording() throws IOException {
        if (recordingSince != 0) {
            lastFile = name("/SD/DCIM/", recordingSince, "MOV");
            // This stub writes the clip only when recording stops, and the clip is always the same
            // stored view.mov whatever its length, whereas a real camera saves the footage it
            // films.
            card.record(lastFile, false);
            recordingSince = 0;
        }
    }

    /** A new file's path: named by its time, a second later if that name is taken. */
    private String name(String dir, long time, String suffix) throws IOException {
        String path;
        for (long t = time; card.file(path = dir + "FILE" + new SimpleDateFormat("yyMMdd-HHmmss", Locale.US)
                .format(new Date(t)) + "F." + suffix).exists(); t += 1000) {
            // taken
        }
        return path;
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }
}
