/*
 * Opens VideoActivity's settings panel directly, without the home screen, and checks what its
 * buttons write to the camera. For the CGI camera, the test reads the camera's menu text after
 * each click, looking for the line the click should produce. For the ADAS box, it checks that the
 * G-sensor level read from the box is shown on the panel and that the box's stored value is not
 * changed by showing it.
 */
package im.autobot.cheche.camera;

import static im.autobot.cheche.camera.DashCamUser.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioButton;

import com.quademex.ait.camera.CameraAit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import host.dashcam.AdasBox;
import im.autobot.drabefen.R;
import im.autobot.drabefen.host.DashCamHost;

/** The settings panel's buttons become the commands and values the CGI camera takes. */
@RunWith(RobolectricTestRunner.class)
public class PanelSettingsTest {
    /**
     * Starts VideoActivity as live view of an RTSP address on port 1, pauses the Choreographer as
     * home() does, and waits until the panel's VGA button is shown.
     */
    private static VideoActivity panel() throws InterruptedException {
        ShadowChoreographer.setPaused(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("url", "rtsp://127.0.0.1:1/live").putExtra("isLive", true);
        VideoActivity live = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        live.showSettings();
        await(() -> live.findViewById(R.id.rb_VGA).isShown());
        return live;
    }

    /**
     * Matches the whole menu line, "Camera.Menu." plus the entry and a newline, so a value cannot
     * match a longer one.
     */
    private static boolean cgi(String line) {
        return CameraAit.fetchMenu().toBlocking().single().contains("Camera.Menu." + line + "\n");
    }

    @Test
    public void cgiCameraTakesItsOwnNamesWithTheSignShown() throws Exception {
        DashCamHost.joinCgi();
        VideoActivity live = panel();
        // The panel's P20 and N06 become the camera's EVP200 and EVN067, with the sign spelled
        // out.
        live.findViewById(R.id.rb_P20).performClick();
        await(() -> cgi("EV=EVP200"));
        live.findViewById(R.id.rb_N06).performClick();
        await(() -> cgi("EV=EVN067"));
        live.findViewById(R.id.rb_720P).performClick();
        await(() -> cgi("Videores=720P60fps"));
        live.findViewById(R.id.rb_HIGH).performClick();
        await(() -> cgi("GSensor=LEVEL4"));
        // After these changes the image resolution line reads 3MP.
        assertTrue(cgi("Imageres=3MP"));
    }

    @Test
    public void theAdasBoxsGSensorLevelIsShownNotWrittenBack() throws Exception {
        AdasBox box = DashCamHost.joinAdas();
        ShadowChoreographer.setPaused(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("url", "rtsp://127.0.0.1:1/live").putExtra("isLive", true);
        VideoActivity live = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        live.showSettings();
        // The panel shows MED from the box's stored G-sensor level.
        await(() -> ((RadioButton) live.findViewById(R.id.rb_MED)).isChecked());
        DashCamUser.idle(1000);
        // A second later the box still holds "2,3".
        assertEquals("2,3", box.setting("gsensor"));
    }
}
