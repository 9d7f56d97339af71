package host.dashcam;

import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the ADAS box (com.quademex.adas.AdasClient's device): on 127.0.0.1 it answers its
 * binary TCP commands (packets of an 8-byte header 0x55 0xAA group code u32-length, the payload,
 * and a 4-byte tail; numbers little-endian) and serves the files of its card (/video/cycle,
 * /video/event, /image, named TIME_TYPE_INDEX.mp4|jpg) over HTTP; its live stream's RTSP port
 * takes the player's connection. Its settings start from adas/settings.properties; commands
 * change them, its clock and its card.
 */
public class AdasBox {
    private static final String[] PATHS = {"/video/cycle", "/video/event", "/image"};
    private static final String[] TYPES = {"_cycle", "_event", "_image", "_small"};
    private static final Pattern NAME = Pattern.compile(
            "(\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d)(_cycle|_event|_image|_small)_(\\d{5})\\.(mp4|jpg)");
    private static final int OK = 0, RANGE = 0x2, UNSUPPORTED = 0x40;

    private final Card card;
    private final HttpServer http;
    private final ServerSocket commands;
    private final ServerSocket stream;
    private Properties settings;
    private long clockOffset;
    private long recordingSince = System.currentTimeMillis();
    private byte session;
    private boolean externalPower = true;

    public AdasBox() throws IOException {
        card = new Card("adas");
        settings = card.factorySettings();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            synchronized (this) {
                card.serve(exchange, exchange.getRequestURI().getPath());
            }
        });
        http.start();
        commands = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "adas box");
        accept.setDaemon(true);
        accept.start();
        stream = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread live = new Thread(this::stream, "adas box stream");
        live.setDaemon(true);
        live.start();
    }

    public int port() {
        return commands.getLocalPort();
    }

    public int filePort() {
        return http.getAddress().getPort();
    }

    public int rtspPort() {
        return stream.getLocalPort();
    }

    public File card() {
        return card.root;
    }

    public synchronized String setting(String key) {
        return settings.getProperty(key);
    }

    /** The car's power is cut: the box stops recording and takes a parking picture. */
    public synchronized void powerLost() throws IOException {
        externalPower = false;
        recordingSince = 0;
        photo();
    }

    /** The car's power is back: the box records again. */
    public synchronized void powerBack() {
        if (!externalPower) {
            externalPower = true;
            recordingSince = System.currentTimeMillis();
        }
    }

    private void accept() {
        try {
            while (true) {
                Socket phone = commands.accept();
                Thread t = new Thread(() -> serve(phone), "adas box phone");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void stream() {
        try {
            while (true) {
                // Each connection is closed as soon as it is accepted, with nothing sent, so this
                // stub serves no video; a real RTSP stream's server answers the player's requests
                // and sends the video.
                stream.accept().close();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void serve(Socket phone) {
        try (Socket s = phone) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] header = new byte[8];
                in.readFully(header);
                ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                if (h.get(0) != 0x55 || h.get(1) != (byte) 0xAA) {
                    return;
                }
                byte[] data = new byte[h.getInt(4)];
                in.readFully(data);
                in.readFully(new byte[4]);
                byte[] reply;
                synchronized (this) {
                    reply = command(h.get(2), h.get(3), ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
                }
                out.write(packet(h.get(2), h.get(3), reply));
                out.flush();
            }
        } catch (IOException e) {
            // the phone went away
        }
    }

    private byte[] command(byte group, byte code, ByteBuffer data) throws IOException {
        switch (group * 256 + code) {
            case 16: { // 0,16: the phone's time, answered with the box's status
                Date time;
                try {
                    time = new SimpleDateFormat("yyyy-M-d H:m:s", Locale.US).parse(data.getShort(4) + "-"
                            + data.getShort(6) + "-" + data.getShort(8) + " " + data.getShort(10) + ":"
                            + data.getShort(12) + ":" + data.getShort(14));
                    clockOffset = time.getTime() - System.currentTimeMillis();
                } catch (ParseException e) {
                    return error(RANGE);
                }
                return status();
            }
            case 2 * 256 + 17: { // take a photo
                int index = photo();
                return buffer(6).putInt(OK).putShort((short) index).array();
            }
            case 16 * 256 + 2:
                return files(data.get(0), data.get(1), data.getShort(2) & 0xFFFF);
            case 16 * 256 + 33: {
                int index = data.getShort(0) & 0xFFFF;
                for (File f : all()) {
                    if (index(f) == index) {
                        return error(f.delete() ? OK : RANGE);
                    }
                }
                return error(RANGE);
            }
            case 17 * 256 + 1:
                return buffer(100).put(fixed(settings.getProperty("ssid"), 50))
                        .put(fixed(settings.getProperty("password"), 50)).array();
            case 17 * 256 + 17:
                return bytes(settings.getProperty("gsensor"));
            case 17 * 256 + 32:
                return buffer(20).put(fixed(settings.getProperty("software"), 10))
                        .put(fixed(settings.getProperty("hardware"), 10)).array();
            case 18 * 256 + 2:
                return set("audio", data, 1);
            case 18 * 256 + 3:
                return set("hdr", data, 1);
            case 18 * 256 + 5:
                settings.setProperty("ssid", new String(data.array(), 0, 50).trim());
                settings.setProperty("password", new String(data.array(), 50, 50).trim());
                return error(OK);
            case 18 * 256 + 16:
                return set("sounds", data, 6);
            case 18 * 256 + 17:
                return set("gsensor", data, 2);
            case 18 * 256 + 18:
                return set("adas", data, 5);
            case 18 * 256 + 32:
                card.format();
                return error(OK);
            case 18 * 256 + 33:
                settings = card.factorySettings();
                return error(OK);
            default:
                if (group == 1) { // set the camera UI; the code is the phone's session
                    session = code;
                    return error(OK);
                }
                return error(UNSUPPORTED);
        }
    }

    private byte[] status() {
        ByteBuffer b = buffer(21).put(session).put((byte) (recordingSince != 0 ? 2 : 0)).put((byte) 0).put((byte) 40)
                .putShort((short) (recordingSince == 0 ? 0 : (System.currentTimeMillis() - recordingSince) / 1000))
                .putShort((short) 0).put(Byte.parseByte(settings.getProperty("audio")))
                .put(bytes(settings.getProperty("sounds"))[0]).put(Byte.parseByte(settings.getProperty("hdr")))
                .put((byte) (bytes(settings.getProperty("adas"))[0] == 1 ? 2 : 1));
        return b.put(new byte[] {0, 0, 0, 0, 0, 0, (byte) (externalPower ? 0 : 1), 0, 0})
                .array();
    }

    private byte[] set(String key, ByteBuffer data, int length) {
        if (data.capacity() != length) {
            return error(RANGE);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(i > 0 ? "," : "").append(data.get(i));
        }
        settings.setProperty(key, sb.toString());
        return error(OK);
    }

    private byte[] files(int path, int type, int start) {
        List<File> list = new ArrayList<>();
        for (File f : all()) {
            Matcher m = NAME.matcher(f.getName());
            m.matches();
            if ((path == 3 || f.getParent().endsWith(PATHS[path].substring(1).replace('/', File.separatorChar)))
                    && (type == 4 || m.group(2).equals(TYPES[type])) && index(f) >= start) {
                list.add(f);
            }
        }
        list.sort((a, b) -> index(b) - index(a));
        ByteBuffer b = buffer(4 + 16 * list.size()).putInt(list.size());
        for (File f : list) {
            Matcher m = NAME.matcher(f.getName());
            m.matches();
            int p = 0;
            while (!f.getParent().endsWith(PATHS[p].substring(1).replace('/', File.separatorChar))) {
                p++;
            }
            b.putShort((short) index(f)).put((byte) p).put((byte) List.of(TYPES).indexOf(m.group(2)))
                    .put((byte) (m.group(4).equals("mp4") ? 0 : 1)).put(new byte[3]).putInt((int) f.length())
                    .putInt((int) (time(m.group(1)) / 1000));
        }
        return b.array();
    }

    /** The card's files that have a box's name. */
    private List<File> all() {
        List<File> all = new ArrayList<>();
        for (String p : PATHS) {
            for (File f : card.list(p)) {
                if (NAME.matcher(f.getName()).matches()) {
                    all.add(f);
                }
            }
        }
        return all;
    }

    private int photo() throws IOException {
        int index = 0;
        for (File f : all()) {
            index = Math.max(index, index(f));
        }
        card.record("/image/" + format().format(new Date(System.currentTimeMillis() + clockOffset)) + "_image_"
                + String.format(Locale.US, "%05d", index + 1) + ".jpg", true);
        return index + 1;
    }

    private static int index(File f) {
        Matcher m = NAME.matcher(f.getName());
        return m.matches() ? Integer.parseInt(m.group(3)) : -1;
    }

    private static long time(String text) {
        try {
            return format().parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** File names carry the time in GMT. */
    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    private static byte[] bytes(String list) {
        String[] parts = list.split(",");
        byte[] b = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            b[i] = Byte.parseByte(parts[i]);
        }
        return b;
    }

    private static byte[] fixed(String text, int length) {
        byte[] b = new byte[length];
        System.arraycopy(text.getBytes(), 0, b, 0, Math.min(length, text.length()));
        return b;
    }

    private static ByteBuffer buffer(int length) {
        return ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] error(int code) {
        return buffer(4).putInt(code).array();
    }

    private static byte[] packet(byte group, byte code, byte[] data) {
        int sum = 0;
        for (byte b : data) {
            sum += b & 0xFF;
        }
        return buffer(12 + data.length).put((byte) 0x55).put((byte) 0xAA).put(group).put(code).putInt(data.length)
                .put(data).putInt(sum).array();
    }
}
