/*
 * Tests file rules on the phone and the camera without going through the screens. The first rule
 * is the day a file name gives, as CameraFileLister.getDateKey reads it. The second is how
 * listPhotoFiles groups the photo grid by day, newest first. The rest is the order of
 * DownloadFileService's queue, with skips and cancels, and what the service announces as it works.
 * The download tests join an XML camera and collect the service's broadcasts of started names. The
 * queue counts as done when the empty name arrives.
 */
package im.autobot.cheche.camera;

import static im.autobot.cheche.camera.DashCamUser.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quademex.camera.response.FileInfo2;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.dashcam.XmlCamera;
import im.autobot.drabefen.common.AppConfig;
import im.autobot.drabefen.host.DashCamHost;
import im.autobot.drabefen.host.DashCamPhoneHost;

/** File names to dates and the photo grid's day groups; the download queue's order. */
@RunWith(RobolectricTestRunner.class)
public class PhoneFilesRulesTest {
    /**
     * Each test starts the phone host, so AppConfig's folders hold the phone's own clips and
     * photos.
     */
    @Before
    public void phone() throws Exception {
        DashCamPhoneHost.start();
    }

    /**
     * Builds a queue entry from a name and a camera path in the A:\ form, to be saved under
     * AppConfig.movieDir.
     */
    private static FileInfo file(String name, String path) {
        FileInfo info = new FileInfo();
        info.file = new FileInfo2();
        info.file.setName(name);
        info.file.setFpath(path);
        info.downloadDir = AppConfig.movieDir;
        return info;
    }

    @Test
    public void namesGiveTheirDay() {
        // Four name forms give the same day, 20170503; a name with no date gives null.
        assertEquals("20170503", CameraFileLister.getDateKey("2017-05-03_1200_image_1.jpg"));
        assertEquals("20170503", CameraFileLister.getDateKey("2017_0503_120000_001.JPG"));
        assertEquals("20170503", CameraFileLister.getDateKey("170503120000.jpg"));
        assertEquals("20170503", CameraFileLister.getDateKey("20170503120000.jpg"));
        assertNull(CameraFileLister.getDateKey("holiday.jpg"));
    }

    @Test
    public void photosAreGroupedByDayNewestFirstEachDayOnANewRow() throws Exception {
        // Three photos of 2024-05-03 and one name with no date, each one byte.
        for (String name : new String[] {"2024_0503_120000_001.JPG", "2024_0503_130000_002.JPG",
                "2024_0503_140000_003.JPG", "holiday.jpg"}) {
            Files.write(new File(AppConfig.pictureDir, name).toPath(), new byte[] {1});
        }
        List<String> dates = new ArrayList<>();
        for (FileInfo info : CameraFileLister.listPhotoFiles()) {
            // Blank grid cells have an empty name and are recorded as "-", other entries by their
            // date field.
            dates.add(info.file.getName().isEmpty() ? "-" : info.date);
        }
        // the phone's own photos are of 2024-05-01 (one) and 2024-05-02 (one)
        assertEquals(Arrays.asList("2024-05-03", "", null, "-", "2024-05-02", "-", "2024-05-01"), dates);
    }

    /** The names the download service announces as started, in order ("" once the queue is done). */
    private static List<String> startedDownloads() {
        // The list fills as broadcasts arrive, so callers wait on its size.
        List<String> started = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                started.add(intent.getStringExtra("FileNameNew"));
            }
        }, new IntentFilter("com.com.quademex.autobot.view.camera.action_file_downloading"), Context.RECEIVER_NOT_EXPORTED);
        return started;
    }

    @Test
    public void queueSkipsWhatThePhoneHasAndDownloadsInOrder() throws Exception {
        XmlCamera camera = DashCamHost.joinXml();
        // The service is only created, not started, so the queue can be filled before
        // startDownload.
        DownloadFileService service = Robolectric.buildService(DownloadFileService.class).create().get();
        FileInfo first = file("2024_0503_121500_002.MOV", "A:\\CARDV\\MOVIE\\2024_0503_121500_002.MOV");
        FileInfo second = file("2024_0503_120000_001.MOV", "A:\\CARDV\\MOVIE\\2024_0503_120000_001.MOV");
        // Of four added, the 2024-05-01 clip is dropped because the phone has it, and the 999999
        // one is cancelled.
        service.addToQueue(first);
        service.addToQueue(file("2024_0501_080000_101.mp4", "A:\\CARDV\\MOVIE\\2024_0501_080000_101.mp4"));
        service.addToQueue(second);
        service.addToQueue(file("2024_0503_999999_009.MOV", "A:\\CARDV\\MOVIE\\2024_0503_999999_009.MOV"));
        // Cancelled by name: the entry passed has no path, yet the queued one is removed.
        service.cancelFile(file("2024_0503_999999_009.MOV", null));
        assertEquals(Arrays.asList(first, second), service.getDownloadQueue());

        List<String> started = startedDownloads();
        service.startDownload();
        // Three broadcasts: the two names in queue order, then "" when the queue is done.
        await(() -> started.size() == 3);
        assertEquals(Arrays.asList(first.file.getName(), second.file.getName(), ""), started);
        // The downloaded copy is as long as the file on the card.
        assertEquals(new File(camera.card(), "CARDV/MOVIE/" + first.file.getName()).length(),
                new File(AppConfig.movieDir, first.file.getName()).length());
    }

    @Test
    public void aClipTheCameraNoLongerHasLeavesTheServiceIdle() throws Exception {
        DashCamHost.joinXml();
        DownloadFileService service = Robolectric.buildService(DownloadFileService.class).create().get();
        // The card has no clip by this name.
        FileInfo gone = file("2024_0503_130000_009.MOV", "A:\\CARDV\\MOVIE\\2024_0503_130000_009.MOV");
        service.addToQueue(gone);

        List<String> started = startedDownloads();
        service.startDownload();
        await(() -> started.size() == 2);
        // It is still announced as started, then "" once the queue is done.
        assertEquals(Arrays.asList(gone.file.getName(), ""), started);
        assertFalse(service.isDownloading());
        // No file is left on the phone for the clip.
        assertFalse(new File(AppConfig.movieDir, gone.file.getName()).exists());
    }

    @Test
    public void aClipWhoseLinkDropsMidFileIsNotKept() throws Exception {
        XmlCamera camera = DashCamHost.joinXml();
        DownloadFileService service = Robolectric.buildService(DownloadFileService.class).create().get();
        FileInfo cut = file("2024_0503_121500_002.MOV", "A:\\CARDV\\MOVIE\\2024_0503_121500_002.MOV");
        service.addToQueue(cut);
        // The next file the camera sends breaks off partway.
        camera.dropLinkInNextFile();

        List<String> started = startedDownloads();
        service.startDownload();
        await(() -> started.size() == 2);
        // The partial clip is not kept on the phone.
        assertFalse(new File(AppConfig.movieDir, cut.file.getName()).exists());
    }
}
