/*
 * Runs AdasClient's calls against the AdasBox that DashCamHost.joinAdas returns before each test,
 * and checks both the answers and the box's own state. Every call returns an Observable that
 * toBlocking().single() waits on, so each step sees the previous step's effect. The first test
 * follows a photo through capture, listing, download and deletion. The second changes settings,
 * reads them back, then resets the box and formats its card.
 */
package im.autobot.cheche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quademex.adas.AdasClient;
import com.quademex.adas.bean.ADASFileInfo;
import com.quademex.adas.bean.ConnectionResult;
import com.quademex.adas.bean.FastControlResult;
import com.quademex.adas.bean.FileListResult;
import com.quademex.adas.constant.Parameter;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.dashcam.AdasBox;
import im.autobot.drabefen.host.DashCamHost;

/** The ADAS box's client calls get the device's answers. */
@RunWith(RobolectricTestRunner.class)
public class AdasClientTest {
    /**
     * The client is a shared singleton, so its session carries from one test to the next; only the
     * box is joined again before each test.
     */
    private final AdasClient client = AdasClient.getInstance();
    private AdasBox box;

    @Before
    public void join() throws Exception {
        box = DashCamHost.joinAdas();
    }

    @Test
    public void statusPhotoListDownloadAndDelete() throws Exception {
        // syncTime answers with the box's status block, decoded into record, power and audio
        // states.
        ConnectionResult status = client.syncTime().toBlocking().single();
        assertEquals(Parameter.RecordStatsus.start, status.cycleRecordStatus);
        assertEquals(Parameter.ExtPowerStatus.access, status.extPowerStatus);
        assertTrue(client.setCameraUI((byte) 4).toBlocking().single());
        // The session id takes the value just given to setCameraUI.
        assertEquals(4, client.getSessionId());

        FastControlResult photo = client.fastPhotography().toBlocking().single();
        assertTrue(photo.success);
        FileListResult images = client.requestFileData(ADASFileInfo.Path.image, ADASFileInfo.Type._image, 1)
                .toBlocking().single();
        // The newest image comes first in the list; its index matches the one fastPhotography
        // reported.
        ADASFileInfo newest = images.files.get(0);
        assertEquals(photo.fileIndex, newest.index);
        assertEquals(ADASFileInfo.Suffix.jpg, newest.suffix);
        File dir = Files.createTempDirectory("adas").toFile();
        assertTrue(client.downloadFile(newest, dir.getPath()).toBlocking().single());
        // The downloaded file is stored under fileName() and must be exactly as long as the size
        // the list gave.
        assertEquals(newest.size, new File(dir, newest.fileName()).length());

        // Every entry in the cycle list must come from the cycle path; an empty list passes this
        // check.
        for (ADASFileInfo clip : client.requestFileData(ADASFileInfo.Path.cycle, ADASFileInfo.Type._cycle, 0)
                .toBlocking().single().files) {
            assertEquals(ADASFileInfo.Path.cycle, clip.path);
        }
        assertTrue(client.deleteFile(newest.index).toBlocking().single());
        // Deleting the same index a second time answers false.
        assertFalse(client.deleteFile(newest.index).toBlocking().single());
        // The total image count drops by exactly one after the delete.
        assertEquals(images.totalFileNumber - 1, client.requestFileData(ADASFileInfo.Path.image,
                ADASFileInfo.Type._image, 1).toBlocking().single().totalFileNumber);
    }

    @Test
    public void settingsWifiVersionsAndReset() {
        assertTrue(client.setGSensorConfig(3, 1).toBlocking().single());
        assertEquals(Parameter.Level.high, client.getVersion().toBlocking().single().firstLevel);
        assertTrue(client.setAdasConfig(Parameter.Switch.ON, Parameter.Level.low, Parameter.Level.middle,
                Parameter.Level.high, Parameter.Switch.OFF).toBlocking().single());
        // The five arguments (ON, low, middle, high, OFF) reach the box as 1,1,2,3,0: the switches
        // as 1 and 0, the levels as 1, 2 and 3.
        assertEquals("1,1,2,3,0", box.setting("adas"));
        assertTrue(client.setAudioRecord(Parameter.Switch.OFF).toBlocking().single());
        // The audio switch is read back from the status block that syncTime returns.
        assertEquals(Parameter.Switch.OFF, client.syncTime().toBlocking().single().audioRecordStatus);
        assertTrue(client.setSsidAndPassword("Car box", "secret99").toBlocking().single());
        assertEquals("secret99", client.getStatus().toBlocking().single().password);
        assertEquals("3.7.8.0", client.getStorageInfo().toBlocking().single().softwareVersion);

        // The factory reset undoes the changes above: the default SSID returns and audio recording
        // is ON again.
        assertTrue(client.resetFactory().toBlocking().single());
        assertEquals("AutoBot_ADAS", client.getStatus().toBlocking().single().ssid);
        assertEquals(Parameter.Switch.ON, client.syncTime().toBlocking().single().audioRecordStatus);
        assertTrue(client.formatSdCard().toBlocking().single());
        // After formatting, the all/all listing reports zero files.
        assertEquals(0, client.requestFileData(ADASFileInfo.Path.all, ADASFileInfo.Type.all, 0)
                .toBlocking().single().totalFileNumber);
    }
}
