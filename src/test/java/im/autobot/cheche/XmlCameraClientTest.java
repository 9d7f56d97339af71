/*
 * Runs the static Camera calls against the XmlCamera that DashCamHost.joinXml returns before each
 * test, waiting on each reply with toBlocking(). The first test records a clip, takes a photo,
 * then lists, downloads and deletes it, counting the list before and after. The second checks that
 * a file the camera does not have is not downloaded. The third sets options and reads them back
 * through the Cmd/Status settings reply, reads firmware and storage, sets the clock, and ends with
 * an empty card.
 */
package im.autobot.cheche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quademex.camera.Camera;
import com.quademex.camera.constant.Parameter;
import com.quademex.camera.response.CameraResponse;
import com.quademex.camera.response.FileInfo2;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.dashcam.XmlCamera;
import im.autobot.drabefen.host.DashCamHost;

/** The HTTP/XML camera's client calls get the device's answers. */
@RunWith(RobolectricTestRunner.class)
public class XmlCameraClientTest {
    private XmlCamera camera;

    @Before
    public void join() throws Exception {
        camera = DashCamHost.joinXml();
    }

    /**
     * Waits for the camera's current file list.
     */
    private static List<FileInfo2> files() {
        return Camera.getFileList().toBlocking().single().getFiles();
    }

    @Test
    public void recordsAClipAndTakesAPhotoThatIsListedDownloadedAndDeleted() throws Exception {
        int before = files().size();
        // Status 0 means accepted; switching ON starts recording, as isRecording then shows.
        assertEquals(0, (int) Camera.getSwitchState(Parameter.Switch.ON).toBlocking().single());
        assertTrue(Camera.isRecording().toBlocking().single());
        assertTrue(Camera.hasStorage().toBlocking().single());
        assertEquals(0, (int) Camera.getSwitchState(Parameter.Switch.OFF).toBlocking().single());
        assertFalse(Camera.isRecording().toBlocking().single());

        // not recording: photo mode, a photo, movie mode again
        File dir = Files.createTempDirectory("photos").toFile();
        // last() waits for the whole sequence, not just its first step.
        Camera.connectCamera(true, dir.getPath(), dir.getPath()).toBlocking().last();
        List<FileInfo2> after = files();
        // Two new files appear: the clip just recorded and the photo.
        assertEquals(before + 2, after.size());
        FileInfo2 photo = after.get(0);
        assertTrue(photo.getName().endsWith(".JPG"));
        assertTrue(Camera.downloadFile(photo.getFpath(), dir.getPath()).toBlocking().single());
        assertEquals(photo.getSize(), new File(dir, photo.getName()).length());

        // getPlaybackStatus on the photo's path removes it, answering 0 with one file fewer; a
        // second call answers -11.
        assertEquals(0, (int) Camera.getPlaybackStatus(photo.getFpath()).toBlocking().single());
        assertEquals(before + 1, files().size());
        assertEquals(-11, (int) Camera.getPlaybackStatus(photo.getFpath()).toBlocking().single());
    }

    @Test
    public void aFileTheCameraNoLongerHasIsNotDownloaded() throws Exception {
        File dir = Files.createTempDirectory("photos").toFile();
        assertFalse(Camera.downloadFile("A:\\CARDV\\PHOTO\\2024_0503_130000_009.JPG", dir.getPath())
                .toBlocking().single());
        // A refused download must leave no empty or partial file behind.
        assertEquals(0, dir.list().length);
    }

    @Test
    public void settingsFirmwareStorageTimeAndFormat() throws Exception {
        assertTrue(Camera.setPhotoSize(Parameter.PhotoSize.PHOTO_SIZE_3M).toBlocking().single());
        // The camera refuses PHOTO_SIZE_ID_MAX.
        assertFalse(Camera.setPhotoSize(Parameter.PhotoSize.PHOTO_SIZE_ID_MAX).toBlocking().single());
        assertTrue(Camera.setGsensor(Parameter.Gsensor.GSENSOR_HIGH).toBlocking().single());
        // The settings reply holds each option's enum ordinal under its command number: 1002 for
        // photo size and 2011 for the G-sensor.
        CameraResponse settings = Camera.getFileInfo().toBlocking().single();
        assertEquals(Parameter.PhotoSize.PHOTO_SIZE_3M.ordinal(), (int) settings.getStatusByCmd("1002"));
        assertEquals(Parameter.Gsensor.GSENSOR_HIGH.ordinal(), (int) settings.getStatusByCmd("2011"));

        assertEquals("NT96658-DVR-V1.2.0", Camera.getFirmwareVersion().toBlocking().single());
        // getCardCapacity answers the card status, here the ordinal of CARD_INSERTED.
        assertEquals(Parameter.CardStatus.CARD_INSERTED.ordinal(), (long) Camera.getCardCapacity().toBlocking().single());
        long free = Camera.getRawFileList().toBlocking().single().getValue();
        // Only the range is checked: more than 0 and under 8000000000.
        assertTrue(free > 0 && free < 8000000000L);

        // lockFile takes a date and unlockFile a time; text that is not a time is refused. The
        // file names below show that these two calls set the camera's clock.
        assertTrue(Camera.lockFile("2030-01-02").toBlocking().single());
        assertTrue(Camera.unlockFile("03:04:05").toBlocking().single());
        assertFalse(Camera.unlockFile("3 o'clock").toBlocking().single());
        Camera.setMode(Parameter.Mode.WIFI_APP_MODE_PHOTO).toBlocking().single();
        String dir = Files.createTempDirectory("thumbs").toString();
        // After this photo-mode sequence, the newest file's name starts with the date and time set
        // above.
        Camera.fetchAndSaveFile(false, dir, dir).toBlocking().single();
        Camera.setMode(Parameter.Mode.WIFI_APP_MODE_MOVIE).toBlocking().single();
        assertTrue(files().get(0).getName().startsWith("2030_0102_0304"));

        // Afterwards the file list is empty, so this call leaves the card formatted.
        assertTrue(Camera.setBeepSwitch(Parameter.Switch.ON).toBlocking().single());
        assertTrue(files().isEmpty());
    }
}
