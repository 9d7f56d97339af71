package host.dashcam;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for a dash cam's SD card and its factory settings: each device kind has its folder
 * stubs/host/dashcam/KIND with settings.properties and card/ (a few recordings and photos); the
 * device works on a copy of card/ under target/dashcam/KIND, so its recordings, deletes and formats
 * are real and the shipped files stay as they are.
 */
class Card {
    static final File HOME = new File("stubs/host/dashcam");

    final File root;
    private final String kind;

    Card(String kind) throws IOException {
        this.kind = kind;
        root = new File("target/dashcam/" + kind);
        delete(root);
        copy(new File(HOME, kind + "/card"), root);
    }

    /** The device's factory settings. */
    Properties factorySettings() throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(new File(HOME, kind + "/settings.properties"))) {
            p.load(in);
        }
        return p;
    }

    /** A file on the card by its path there ("/DIR/NAME"); null for a path leaving the card. */
    File file(String path) throws IOException {
        File f = new File(root, path);
        return f.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator) ? f : null;
    }

    /** The files of a folder of the card, by name. */
    List<File> list(String dir) {
        File[] files = new File(root, dir).listFiles(File::isFile);
        List<File> list = new ArrayList<>(files == null ? List.of() : Arrays.asList(files));
        list.sort((a, b) -> a.getName().compareTo(b.getName()));
        return list;
    }

    /** Writes what the lens sees as a new photo (JPEG) or a new clip at a path of the card. */
    File record(String path, boolean photo) throws IOException {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.copy(new File(HOME, photo ? "view.jpg" : "view.mov").toPath(), f.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        return f;
    }

    static byte[] view() throws IOException {
        return Files.readAllBytes(new File(HOME, "view.jpg").toPath());
    }

    /** Empties the card, keeping its folders. */
    void format() {
        for (File f : walk(root)) {
            if (f.isFile()) {
                f.delete();
            }
        }
    }

    long used() {
        long used = 0;
        for (File f : walk(root)) {
            used += f.isFile() ? f.length() : 0;
        }
        return used;
    }

    static void reply(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Sends a file of the card, or 404. */
    void serve(HttpExchange exchange, String path) throws IOException {
        File f = file(path);
        if (f == null || !f.isFile()) {
            reply(exchange, 404, "no such file".getBytes(), "text/plain");
        } else {
            reply(exchange, 200, Files.readAllBytes(f.toPath()),
                    f.getName().toUpperCase().endsWith("JPG") ? "image/jpeg" : "video/mp4");
        }
    }

    private static List<File> walk(File dir) {
        List<File> all = new ArrayList<>();
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            all.add(f);
            if (f.isDirectory()) {
                all.addAll(walk(f));
            }
        }
        return all;
    }

    private static void delete(File f) {
        for (File child : walk(f)) {
            if (child.isFile()) {
                child.delete();
            }
        }
    }

    private static void copy(File from, File to) throws IOException {
        to.mkdirs();
        for (File f : from.listFiles()) {
            if (f.isDirectory()) {
                copy(f, new File(to, f.getName()));
            } else {
                Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
