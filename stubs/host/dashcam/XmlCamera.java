package host.dashcam;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the HTTP/XML dash cam (com.quademex.camera.Camera's device): on 127.0.0.1 it answers
 * "GET /?custom=1&amp;cmd=N[&amp;par=P|&amp;str=S]" with its XML replies, serves the files of its
 * card (A:\CARDV\MOVIE, A:\CARDV\PHOTO) and their thumbnails (cmd 4001), and sends its status
 * notifications as "&lt;Cmd&gt;/&lt;Status&gt;" lines to every phone connected to its notify port.
 * Its settings start from xml/settings.properties; commands change them, its clock and its card.
 */
public class XmlCamera {
    private static final int OK = 0, PAR_ERR = -21, STATE_ERR = -22, NO_FILE = -11, UNKNOWN = -256;
    private static final String[] SETTINGS = {"1002", "2002", "2005", "2007", "2010", "2011", "2015"};
    private static final int[] OPTIONS = {8, 5, 13, 2, 5, 4, 2};

    private final Card card;
    private final ServerSocket http;
    private final ServerSocket notify;
    private final List<Socket> phones = new ArrayList<>();
    private Properties settings;
    private long clockOffset;
    private long recordingSince;
    private int mode = 1;
    private boolean linkDrops;

    public XmlCamera() throws IOException {
        card = new Card("xml");
        settings = card.factorySettings();
        // This stub listens on the loopback address at ports the system picks, and port() and
        // notifyPort() report them, whereas a real camera answers on its own Wi-Fi network
        // address.
        http = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread web = new Thread(this::serveHttp, "xml camera http");
        web.setDaemon(true);
        web.start();
        notify = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "xml camera notify");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return http.getLocalPort();
    }

    public int notifyPort() {
        return notify.getLocalPort();
    }

    public File card() {
        return card.root;
    }

    public synchronized String setting(String key) {
        return settings.getProperty(key);
    }

    /** How many phones listen to its notifications. */
    public synchronized int phones() {
        return phones.size();
    }

    /** The Wi-Fi link drops while it sends its next file: the phone gets half of it, then the connection closes. */
    public synchronized void dropLinkInNextFile() {
        linkDrops = true;
    }

    /** The car's power is cut: the camera stops recording and tells the phone (status 9). */
    public synchronized void powerLost() throws IOException {
        stopRecording();
        tell(9);
    }

    /** The camera powers off (status 6) and drops its phones. */
    public synchronized void powerOff() throws IOException {
        stopRecording();
        tell(6);
        for (Socket s : phones) {
            s.close();
        }
        phones.clear();
    }

    private void accept() {
        try {
            while (true) {
                Socket s = notify.accept();
                synchronized (this) {
                    phones.add(s);
                }
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void tell(int status) {
        String lines = "<Cmd>3020</Cmd>\n<Status>" + status + "</Status>\n";
        for (Socket s : new ArrayList<>(phones)) {
            try {
                OutputStream out = s.getOutputStream();
                out.write(lines.getBytes());
                out.flush();
            } catch (IOException e) {
                phones.remove(s);
            }
        }
    }

    /** Its web server takes the request line as the phone sends it, backslashes too. */
    private void serveHttp() {
        while (true) {
            try (Socket phone = http.accept()) {
                InputStream in = phone.getInputStream();
                String request = line(in);
                while (!line(in).isEmpty()) {
                    // headers
                }
                String target = request.split(" ")[1];
                byte[] body;
                int sent = -1;
                String type = "text/xml";
                synchronized (this) {
                    int mark = target.indexOf('?');
                    String path = mark < 0 ? target : target.substring(0, mark);
                    Map<String, String> q = new HashMap<>();
                    for (String pair : mark < 0 ? new String[0] : target.substring(mark + 1).split("&")) {
                        int eq = pair.indexOf('=');
                        q.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
                    }
                    String cmd = q.get("cmd");
                    File f = card.file(path);
                    if ("4001".equals(cmd) || "2018".equals(cmd) || cmd == null) {
                        boolean found = f != null && f.isFile();
                        body = cmd == null ? (found ? Files.readAllBytes(f.toPath()) : null)
                                : "2018".equals(cmd) || !path.endsWith("JPG") ? Card.view()
                                : found ? Files.readAllBytes(f.toPath()) : xml(cmd, NO_FILE, "");
                        type = cmd == null ? "application/octet-stream" : "image/jpeg";
                        if (cmd == null && found && linkDrops) {
                            linkDrops = false;
                            sent = body.length / 2;
                        }
                    } else {
                        body = command(cmd, q.get("par"), q.get("str"));
                    }
                }
                OutputStream out = phone.getOutputStream();
                out.write(((body == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Type: "
                        + type + "\r\nContent-Length: " + (body == null ? 0 : body.length)
                        + "\r\nConnection: close\r\n\r\n").getBytes());
                if (body != null) {
                    out.write(body, 0, sent < 0 ? body.length : sent);
                }
                out.flush();
            } catch (IOException | RuntimeException e) {
                System.out.println("xml camera: " + e);
            }
        }
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                throw new IOException("request ended");
            }
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    private byte[] command(String cmd, String par, String str) throws IOException {
        int p = par == null ? -1 : Integer.parseInt(par);
        boolean hasCard = "1".equals(settings.getProperty("card"));
        for (int i = 0; i < SETTINGS.length; i++) {
            if (SETTINGS[i].equals(cmd)) {
                if (p < 0 || p >= OPTIONS[i]) {
                    return xml(cmd, PAR_ERR, "");
                }
                settings.setProperty(cmd, par);
                return xml(cmd, OK, "");
            }
        }
        switch (cmd) {
            case "1001": {
                if (mode != 0 || !hasCard) {
                    return xml(cmd, STATE_ERR, "");
                }
                String name = nextName("JPG");
                // This stub makes every photo a copy of the same stored view.jpg, whereas a real
                // camera saves what its lens sees at that moment.
                card.record("/CARDV/PHOTO/" + name, true);
                return xml(cmd, OK, "<File><NAME>" + name + "</NAME><FPATH>A:\\CARDV\\PHOTO\\" + name
                        + "</FPATH></File><FREEPICNUM>" + free() / 2000 + "</FREEPICNUM>");
            }
            case "2001":
                if (p == 1 && recordingSince == 0) {
                    if (mode != 1 || !hasCard) {
                        return xml(cmd, STATE_ERR, "");
                    }
                    recordingSince = now();
                } else if (p == 0) {
                    stopRecording();
                } else if (p != 1) {
                    return xml(cmd, PAR_ERR, "");
                }
                return xml(cmd, OK, "");
            case "2016":
                return xml(cmd, OK, "<Value>" + (recordingSince == 0 ? 0 : Math.max(1, (now() - recordingSince) / 1000))
                        + "</Value>");
            case "2017":
                return xml(cmd, recordingSince != 0 ? OK : 1, "");
            case "3001":
                if (p < 0 || p > 2) {
                    return xml(cmd, PAR_ERR, "");
                }
                if (p != 1) {
                    stopRecording();
                }
                mode = p;
                return xml(cmd, OK, "");
            case "3004":
                settings.setProperty("password", str);
                return xml(cmd, OK, "");
            case "3005":
            case "3006":
                return setClock(cmd, str);
            case "3010":
                if (p != 1 || !hasCard) {
                    return xml(cmd, PAR_ERR, "");
                }
                stopRecording();
                card.format();
                return xml(cmd, OK, "");
            case "3011":
                settings = card.factorySettings();
                return xml(cmd, OK, "");
            case "3012":
                return xml(cmd, OK, "<String>" + settings.getProperty("firmware") + "</String>");
            case "3014": {
                StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n");
                for (String s : SETTINGS) {
                    sb.append("<Cmd>").append(s).append("</Cmd>\n<Status>").append(settings.getProperty(s))
                            .append("</Status>\n");
                }
                return sb.append("</Function>\n").toString().getBytes();
            }
            case "3015":
                return fileList();
            case "3017":
                return xml(cmd, OK, "<Value>" + free() + "</Value>");
            case "3023":
                // the phone before the newest one is dropped, and told so
                while (phones.size() > 1) {
                    Socket old = phones.get(0);
                    tell(7, old);
                    phones.remove(0);
                    old.close();
                }
                return xml(cmd, OK, "");
            case "3024":
                return xml(cmd, OK, "<Value>" + settings.getProperty("card") + "</Value>");
            case "4003": {
                File f = str == null ? null : card.file(str.replaceFirst("^.*:", "").replace('\\', '/'));
                return xml(cmd, f != null && f.isFile() && f.delete() ? OK : NO_FILE, "");
            }
            default:
                return xml(cmd, UNKNOWN, "");
        }
    }

    private void tell(int status, Socket phone) {
        try {
            phone.getOutputStream().write(("<Cmd>3020</Cmd>\n<Status>" + status + "</Status>\n").getBytes());
        } catch (IOException e) {
            // gone already
        }
    }

    private byte[] setClock(String cmd, String str) {
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.US);
        SimpleDateFormat both = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date clock = new Date(now());
        try {
            String value = "3005".equals(cmd) ? str + " " + time.format(clock) : date.format(clock) + " " + str;
            clockOffset = both.parse(value).getTime() - System.currentTimeMillis();
            return xml(cmd, OK, "");
        } catch (ParseException | NullPointerException e) {
            return xml(cmd, PAR_ERR, "");
        }
    }

    private void stopRecording() throws IOException {
        if (recordingSince != 0) {
            String name = new SimpleDateFormat("yyyy_MMdd_HHmmss", Locale.US).format(new Date(recordingSince));
            // This stub writes the clip only when recording stops, and the clip is always the same
            // stored view.mov whatever its length, whereas a real camera saves the footage it
            // films.
            card.record("/CARDV/MOVIE/" + name + "_" + nextNumber() + ".MOV", false);
            recordingSince = 0;
            if (free() <= 0) {
                tell(-11);
            }
        }
    }

    private String nextName(String suffix) {
        return new SimpleDateFormat("yyyy_MMdd_HHmmss", Locale.US).format(new Date(now())) + "_" + nextNumber()
                + "." + suffix;
    }

    private String nextNumber() {
        int last = 0;
        List<File> files = card.list("/CARDV/MOVIE");
        files.addAll(card.list("/CARDV/PHOTO"));
        for (File f : files) {
            String n = f.getName().replaceAll("^.*_(\\d+)\\.\\w+$", "$1");
            last = Math.max(last, n.matches("\\d+") ? Integer.parseInt(n) : 0);
        }
        return String.format(Locale.US, "%03d", last + 1);
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private long free() {
        // This stub works out free space from the capacity setting minus the bytes of the files in
        // its card folder, whereas a real camera reports the space left on its card.
        return Long.parseLong(settings.getProperty("capacity")) - card.used();
    }

    private byte[] fileList() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n");
        SimpleDateFormat in = new SimpleDateFormat("yyyy_MMdd_HHmmss", Locale.US);
        SimpleDateFormat out = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        for (String dir : new String[] {"MOVIE", "PHOTO"}) {
            for (File f : card.list("/CARDV/" + dir)) {
                String time;
                try {
                    time = out.format(in.parse(f.getName().substring(0, 16)));
                } catch (ParseException | StringIndexOutOfBoundsException e) {
                    time = out.format(new Date(f.lastModified()));
                }
                sb.append("<ALLFile><File>\n<NAME>").append(f.getName()).append("</NAME>\n<FPATH>A:\\CARDV\\")
                        .append(dir).append('\\').append(f.getName()).append("</FPATH>\n<SIZE>").append(f.length())
                        .append("</SIZE>\n<TIMECODE>").append(f.lastModified() / 1000).append("</TIMECODE>\n<TIME>")
                        .append(time).append("</TIME>\n<ATTR>32</ATTR>\n</File></ALLFile>\n");
            }
        }
        return sb.append("</LIST>\n").toString().getBytes();
    }

    private static byte[] xml(String cmd, int status, String more) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status
                + "</Status>\n" + more + "\n</Function>\n").getBytes();
    }
}
