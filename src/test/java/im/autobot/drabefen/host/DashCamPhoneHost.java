/*
 * Prepares the phone side for dash-cam tests. It wipes target/dashcam-phone, makes it the camera
 * root and writes two fake clips, registering each one's size, length and middle frame with
 * Robolectric's media retriever. It copies a stub JPEG in as two photos, points the upload URL at
 * one shared upload server, and binds the app's download service so bindService with its intent
 * reaches one created instance. clip and photo read AppConfig's folders, so start calls them only
 * after setting the camera root.
 */
package im.autobot.drabefen.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;


import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import host.upload.UploadServer;
import im.autobot.cheche.camera.DownloadFileService;
import im.autobot.drabefen.common.AppConfig;

/**
 * The phone's side of the dash cam: its folders (under target/dashcam-phone) with the clips and photos
 * the user downloaded before, the app's download service running as the system would run it, and the
 * video-upload server on 127.0.0.1.
 */
public class DashCamPhoneHost {
    private static UploadServer upload;

    public static UploadServer start() throws IOException {
        File root = new File("target/dashcam-phone").getAbsoluteFile();
        // Removing the old tree first means each start leaves just these four files, whatever
        // earlier runs wrote there.
        delete(root);
        AppConfig.setCameraRoot(root + "/");
        clip("2024_0501_080000_101.mp4", 10);
        clip("2024_0501_081000_102.mp4", 6);
        photo("2024_0501_080500_103.JPG");
        photo("2024_0502_070000_104.JPG");
        // The server is kept in a static field, so it is made once per test JVM and later starts
        // reuse it.
        if (upload == null) {
            upload = new UploadServer(new File("target/upload").getAbsoluteFile());
        }
        AppConfig.uploadVideoUrl = upload.url();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, DownloadFileService.class);
        DownloadFileService service = Robolectric.buildService(DownloadFileService.class, intent).create().get();
        // Registering the created service's binder for this intent lets the app's bindService
        // calls get it without the system starting anything.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                service.onBind(intent));
        return upload;
    }

    /**
     * A clip of so many seconds at the player's rate; the media retriever knows its size, length and
     * middle frame, which the thumbnailer reads.
     */
    private static void clip(String name, int seconds) throws IOException {
        // One thousand bytes per second: the 6-second clip is 6000 bytes of the letter v.
        byte[] data = new byte[seconds * 1000];
        Arrays.fill(data, (byte) 'v');
        new File(AppConfig.movieDir).mkdirs();
        String path = new File(AppConfig.movieDir, name).getAbsolutePath();
        Files.write(new File(path).toPath(), data);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "36");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, seconds * 1000 + "");
        // The frame time is in microseconds, worked out as a long: 6 s gives 3,000,000, the middle
        // of a 6000 ms clip.
        ShadowMediaMetadataRetriever.addFrame(path, seconds * 1000_000L / 2, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
    }

    private static void photo(String name) throws IOException {
        new File(AppConfig.pictureDir).mkdirs();
        Files.copy(new File("stubs/host/dashcam/view.jpg").toPath(), new File(AppConfig.pictureDir, name).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    private static void delete(File f) {
        File[] files = f.listFiles();
        // listFiles gives null for a plain file or a missing path, which counts as no children, so
        // a missing root is not an error.
        for (File child : files == null ? new File[0] : files) {
            delete(child);
        }
        f.delete();
    }
}
