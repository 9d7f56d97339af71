/*
 * Runs CameraAit's static calls against the CgiCamera that DashCamHost.joinCgi returns before each
 * test. Each reply is awaited with toBlocking().single(). The first test records, photographs,
 * lists, downloads and deletes, measuring changes against counts taken at the start. The second
 * sends settings through built URLs, reads them back from the menu and settings text, and ends
 * with a factory reset and a format. The third points the client at an address with no camera and
 * checks that the calls still answer instead of failing.
 */
package im.autobot.cheche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quademex.ait.camera.CameraAit;
import com.quademex.ait.camera.filelist.FileEntry;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.dashcam.CgiCamera;
import im.autobot.drabefen.host.DashCamHost;

/** The CGI camera's client calls get the device's answers. */
@RunWith(RobolectricTestRunner.class)
public class CgiCameraClientTest {
    private CgiCamera camera;

    @Before
    public void join() throws Exception {
        camera = DashCamHost.joinCgi();
    }

    /**
     * Waits for the file list of the given type; the tests use mov, jpeg and all.
     */
    private static List<FileEntry> list(String type) {
        return CameraAit.fetchFileList(type).toBlocking().single().getFiles();
    }

    @Test
    public void recordsTakesPhotosListsDownloadsAndDeletes() throws Exception {
        assertTrue(CameraAit.checkConnection().toBlocking().single());
        // The counts are taken first, so the checks below measure changes whatever the card
        // already held.
        int clips = list("mov").size();
        int photos = list("jpeg").size();
        assertTrue(CameraAit.startRecording().toBlocking().single());
        assertTrue(CameraAit.queryRecordingStatus().toBlocking().single());
        assertTrue(CameraAit.stopRecording().toBlocking().single());
        assertFalse(CameraAit.queryRecordingStatus().toBlocking().single());
        // A second stop while already stopped still answers true.
        assertTrue(CameraAit.stopRecording().toBlocking().single());
        // One start and stop cycle adds exactly one clip.
        assertEquals(clips + 1, list("mov").size());

        assertTrue(CameraAit.capturePhoto().toBlocking().single());
        List<FileEntry> pictures = list("jpeg");
        assertEquals(photos + 1, pictures.size());
        // The new photo is first in the list, so the list comes newest first.
        FileEntry newest = pictures.get(0);
        File dir = Files.createTempDirectory("photos").toFile();
        // downloadFile takes the full path, while downloadPicture below takes only the file name.
        assertTrue(CameraAit.downloadFile(newest.path, dir.getPath()).toBlocking().single());
        assertEquals(newest.size, new File(dir, newest.getName()).length());
        assertTrue(CameraAit.downloadPicture(newest.getName(), dir.getPath()).toBlocking().single());

        // Deletion goes through sendCommand with a built URL; repeating it on the same path
        // answers false.
        assertTrue(CameraAit.sendCommand(CameraAit.buildDeleteUrl(newest.path)).toBlocking().single());
        assertFalse(CameraAit.sendCommand(CameraAit.buildDeleteUrl(newest.path)).toBlocking().single());
        assertEquals(photos, list("jpeg").size());
        // The all list holds only files under /SD/Event/, so the clips and photos above are not
        // part of it.
        for (FileEntry event : list("all")) {
            assertTrue(event.path.startsWith("/SD/Event/"));
        }
    }

    @Test
    public void settingsFirmwareStorageTimeAndLiveView() {
        // Index 8 is sent here and read back below as the menu value EVP067.
        assertTrue(CameraAit.sendCommand(CameraAit.buildExposureUrl(8)).toBlocking().single());
        assertTrue(CameraAit.sendCommand(CameraAit.buildGSensorUrl(0, "LEVEL4")).toBlocking().single());
        // The camera refuses LEVEL9, and sendCommand reports that as false.
        assertFalse(CameraAit.sendCommand(CameraAit.buildGSensorUrl(0, "LEVEL9")).toBlocking().single());
        assertTrue(CameraAit.sendCommand(CameraAit.buildSetMicUrl("OFF")).toBlocking().single());
        String menu = CameraAit.fetchMenu().toBlocking().single();
        // Each menu line ends in a newline, so these checks match whole values, not prefixes.
        assertTrue(menu.contains("EV=EVP067\n"));
        assertTrue(menu.contains("GSensor=LEVEL4\n"));
        assertTrue(menu.contains("ApkGetMic=OFF\n"));
        assertTrue(menu.contains("FWversion=AIT8428-V2.1.3\n"));

        assertTrue(CameraAit.queryTfCard().toBlocking().single());
        // Only the first figure, the size in MB, is fixed; the two KB figures may be any numbers.
        assertTrue(CameraAit.fetchStorageStatus().toBlocking().single().matches("(?s).*ApkStorageStatus=7629MB \\d+KB \\d+KB\n"));
        // The '&' in the key reaches the camera whole, as the settings text below shows.
        assertTrue(CameraAit.sendCommand(CameraAit.buildWifiApUrl("Car cam", "pass&word1")).toBlocking().single());
        assertTrue(CameraAit.fetchText(CameraAit.buildWifiSettingsUrl()).toBlocking().single()
                .contains("Net.WIFI_AP.CryptoKey=pass&word1\n"));
        assertTrue(CameraAit.sendCommand(CameraAit.buildSetTimeUrl()).toBlocking().single());
        // The live stream address is built from the current camera host.
        assertEquals("rtsp://" + CameraAit.cameraHost + "/liveRTSP/av1", CameraAit.fetchLiveStreamUrl().toBlocking().single());

        assertTrue(CameraAit.sendCommand(CameraAit.buildFactoryResetUrl()).toBlocking().single());
        // The reset puts the exposure back to EV0, undoing the value set above.
        assertEquals("EV0", camera.setting("EV"));
        assertTrue(CameraAit.sendCommand(CameraAit.buildFormatSdUrl()).toBlocking().single());
        // After formatting, the clip list is empty.
        assertTrue(list("mov").isEmpty());
    }

    @Test
    public void noCameraGivesOneNullEntry() {
        // No camera answers at this address, so every request fails.
        CameraAit.setHost("127.0.0.1:1");
        // When the request fails, fetchFileEntries emits one null instead of an error, so single()
        // still returns.
        assertNull(CameraAit.fetchFileEntries("mov").toBlocking().single());
        // A failed recording query reads as not recording.
        assertFalse(CameraAit.queryRecordingStatus().toBlocking().single());
    }
}
