/*
 * Tests the full-screen VideoActivity in two ways. First, as live view of an XML camera, it takes
 * a photo that must land in the phone's picture folder, and it changes the camera through the
 * settings panel. Second, as the player of a phone clip, it seeks, pauses and resumes. setting()
 * reads a value back from the camera's file-info response by command code, so panel clicks are
 * checked on the camera, not on the UI. Time passes through await and idle, which run the main
 * looper.
 */
package im.autobot.cheche.camera;

import static im.autobot.cheche.camera.DashCamUser.await;
import static im.autobot.cheche.camera.DashCamUser.home;
import static im.autobot.cheche.camera.DashCamUser.idle;
import static im.autobot.cheche.camera.DashCamUser.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quademex.camera.Camera;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import im.autobot.drabefen.R;
import im.autobot.drabefen.common.AppConfig;
import im.autobot.drabefen.host.DashCamHost;

/** Full-screen live view with photo, record state and settings panel; a clip with seek, pause and resume. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashCamLiveViewTest {
    /**
     * Blocks on the single response and returns the value stored for that command code.
     */
    private static int setting(String cmd) {
        return Camera.getFileInfo().toBlocking().single().getStatusByCmd(cmd);
    }

    @Test
    public void liveViewTakesAPhotoAndItsPanelChangesTheCamera() throws Exception {
        DashCamHost.joinXml();
        CameraIndexActivity home = home();
        await(() -> home.findViewById(R.id.progress_bar).getVisibility() == View.GONE && VideoViewer.isPlaying());
        home.findViewById(R.id.iv_fullscreen).performClick();
        VideoActivity live = next(home, VideoActivity.class);
        await(VideoViewer::isPlaying);

        // the photo reaches the phone, taken on the card or captured from the recording stream
        int photos = new File(AppConfig.pictureDir).list().length;
        live.findViewById(R.id.btn_camera).performClick();
        await(() -> new File(AppConfig.pictureDir).list().length == photos + 1);

        live.findViewById(R.id.btn_set).performClick();
        // The panel is loaded once its 1080P button is shown.
        await(() -> live.findViewById(R.id.rb_1080P) != null && live.findViewById(R.id.rb_1080P).isShown());
        live.findViewById(R.id.rb_720P).performClick();
        // Choosing 720P must set command 2002 to 1 on the camera; the change goes through the
        // app's threads, hence the wait.
        await(() -> setting("2002") == 1);
        live.findViewById(R.id.rb_HIGH).performClick();
        await(() -> setting("2011") == 3);
    }

    @Test
    public void aClipPlaysSeeksPausesAndResumes() throws Exception {
        // No camera is joined, so the list shows the phone's own clips.
        CameraIndexActivity home = home();
        home.findViewById(R.id.rl_video).performClick();
        CameraVideoListActivity list = next(home, CameraVideoListActivity.class);
        // Half a second of looper time lets the list bind before the first thumbnail is looked up
        // by id.
        idle(500);
        list.findViewById(R.id.iv_video).performClick();
        VideoActivity clip = next(list, VideoActivity.class);
        TextView end = clip.findViewById(R.id.tv_endTime);
        // Either duration is accepted as the clip's end time; it shows once the player knows the
        // length.
        await(() -> end.getText().toString().matches("0:(10|06)"));
        VideoViewer viewer = clip.findViewById(R.id.surface);
        assertTrue(viewer.getMediaPlayer().isPlaying());

        SeekBar seekBar = clip.findViewById(R.id.seekbar);
        // Setting progress alone does not seek; the stop-tracking callback is called by hand, as
        // no touch happens, and must move playback to at least half the total time.
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertTrue(viewer.getMediaPlayer().getTime() >= viewer.getTotalTime() / 2);

        // The same button pauses and, pressed again, resumes.
        clip.findViewById(R.id.btn_isplay).performClick();
        assertFalse(VideoViewer.isPlaying());
        long paused = viewer.getMediaPlayer().getTime();
        idle(1000);
        // While paused, a second of looper time leaves the position unchanged.
        assertEquals(paused, viewer.getMediaPlayer().getTime());
        clip.findViewById(R.id.btn_isplay).performClick();
        assertTrue(VideoViewer.isPlaying());
        idle(1000);
        // After resuming, the same second moves the position on.
        assertTrue(viewer.getMediaPlayer().getTime() > paused);
    }
}
