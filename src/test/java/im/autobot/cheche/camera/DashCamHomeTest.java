/*
 * Checks the dash cam home screen in each camera situation DashCamHost sets up. These are an XML
 * camera with live view and storage, an ADAS box, a CGI camera not recording and recording, and no
 * camera at all. Each test joins its camera before home(), so the screen finds it when it starts.
 * DashCamUser.last.pause().resume() makes the screen run its on-return work again. await polls
 * until the result shows, because the camera and thumbnail work run off the main thread.
 */
package im.autobot.cheche.camera;

import static im.autobot.cheche.camera.DashCamUser.await;
import static im.autobot.cheche.camera.DashCamUser.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.quademex.ait.camera.CameraAit;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.autobot.drabefen.R;
import im.autobot.drabefen.host.DashCamHost;

/** The home screen finds the camera and shows its live view (an ADAS box's too), record state, storage and counts. */
@RunWith(RobolectricTestRunner.class)
public class DashCamHomeTest {
    @Test
    public void connectedCameraShowsLiveViewRecordStateAndStorage() throws Exception {
        DashCamHost.joinXml();
        CameraIndexActivity home = home();
        // Live view is ready once the spinner is gone and VideoViewer's static playing flag is
        // set.
        await(() -> home.findViewById(R.id.progress_bar).getVisibility() == View.GONE && VideoViewer.isPlaying());
        assertEquals(View.VISIBLE, home.findViewById(R.id.fl).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.bg_video).getVisibility());
        await(() -> home.findViewById(R.id.layout_storage).getVisibility() == View.VISIBLE);
        // The idle-space text ends in the gigabyte unit G.
        assertTrue(((TextView) home.findViewById(R.id.tv_size_idle)).getText().toString().endsWith("G"));

        // the phone's photos and clips are counted once their thumbnails are made, when the screen comes back
        DashCamUser.last.pause().resume();
        // contentEquals is used because getText() returns a CharSequence, not necessarily a
        // String.
        await(() -> "2".contentEquals(((TextView) home.findViewById(R.id.tv_photo_phone_num)).getText())
                && "2".contentEquals(((TextView) home.findViewById(R.id.tv_video_phone_num)).getText()));

        // on the ADAS box's Wi-Fi the screen plays the box's live stream
        DashCamHost.joinAdas();
        // The resume after joining the box's network makes the screen look for a camera again.
        DashCamUser.last.pause().resume();
        await(VideoViewer::isPlaying);
    }

    @Test
    public void aCgiCameraThatIsNotRecordingShowsItsClipCount() throws Exception {
        // The CGI camera keeps clips under SD/DCIM on its card; one 2000-byte clip is written
        // there before home opens.
        File clips = new File(DashCamHost.joinCgi().card(), "SD/DCIM");
        clips.mkdirs();
        Files.write(new File(clips, "FILE240601-080000F.MOV").toPath(), new byte[2000]);
        CameraIndexActivity home = home();
        DashCamUser.last.pause().resume();
        await(() -> home.findViewById(R.id.tv_video_camera_num).getVisibility() == View.VISIBLE);
        // The shown count equals the number of files in that folder, here one.
        assertEquals(String.valueOf(clips.list().length),
                ((TextView) home.findViewById(R.id.tv_video_camera_num)).getText().toString());
    }

    @Test
    public void aRecordingCgiCameraRecordsAgainOnceItsClipsAreCounted() throws Exception {
        DashCamHost.joinCgi();
        // Recording is started on the camera first, blocking on the first value the call emits.
        assertTrue(CameraAit.startRecording().toBlocking().first());
        CameraIndexActivity home = home();
        DashCamUser.last.pause().resume();
        await(() -> home.findViewById(R.id.tv_video_camera_num).getVisibility() == View.VISIBLE);
        // After counting, the camera must be recording again.
        assertTrue(CameraAit.queryRecordingStatus().toBlocking().first());
        // Leaves the camera stopped at the end.
        CameraAit.stopRecording().toBlocking().first();
    }

    @Test
    public void withoutCameraTheWifiSettingsAreOffered() throws Exception {
        CameraIndexActivity home = home();
        // With no camera the live-view frame is hidden and the dashed placeholder shows.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.fl).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.dashedline).getVisibility());
        home.findViewById(R.id.iv_record_state).performClick();
        // Tapping the record-state icon starts the system's Wi-Fi settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }
}
