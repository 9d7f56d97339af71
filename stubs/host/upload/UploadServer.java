package host.upload;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the video-upload server (upload_video.php): on 127.0.0.1 it takes a multipart upload,
 * keeps the file in its folder and answers {"status":0,"url":...} with the address where it serves the
 * video again (GET /video/NAME); an upload without a file answers status 1.
 */
public class UploadServer {
    public static final String PATH = "/example/video/upload_video.php";

    private final HttpServer server;
    private final File dir;

    public UploadServer(File dir) throws IOException {
        this.dir = dir;
        dir.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::upload);
        server.createContext("/video/", this::video);
        server.start();
    }

    /** The upload address, to put in AppConfig.uploadVideoUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    private void upload(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String reply = "{\"status\":1}";
        int b = type.indexOf("boundary=");
        // the bytes as ISO-8859-1 text keep one char per byte, so indexes are byte offsets
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int name = text.indexOf("filename=\"");
        if (b >= 0 && name >= 0) {
            String boundary = "\r\n--" + type.substring(b + 9);
            String fileName = new File(text.substring(name + 10, text.indexOf('"', name + 10))).getName();
            int start = text.indexOf("\r\n\r\n", name) + 4;
            int end = text.indexOf(boundary, start);
            File file = new File(dir, fileName);
            Files.write(file.toPath(), java.util.Arrays.copyOfRange(body, start, end));
            reply = "{\"status\":0,\"url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/video/" + fileName + "\"}";
            System.out.println("upload server: received " + fileName + " (" + file.length() + " bytes)");
        }
        send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
    }

    private void video(HttpExchange exchange) throws IOException {
        File file = new File(dir, new File(exchange.getRequestURI().getPath()).getName());
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
