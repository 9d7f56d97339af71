/*
 * Opens the camera settings screen from the dash cam home screen and checks that its rows change
 * the camera. The first test covers info, time sync, password, microphone and reset on an XML
 * camera, reading results back with setting(). The ADAS tests read the box's stored settings as
 * comma-separated strings through AdasBox.setting. Their checks assume the FCW and LDW flags sit
 * at fields four and two of the "adas" string. Toast checks use the latest toast, so each one is
 * made right after the action that should raise it.
 */
package im.autobot.cheche.camera;

import static im.autobot.cheche.camera.DashCamUser.await;
import static im.autobot.cheche.camera.DashCamUser.home;
import static im.autobot.cheche.camera.DashCamUser.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quademex.camera.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.dashcam.AdasBox;
import im.autobot.cheche.ui.ConfirmDialog;
import im.autobot.drabefen.R;
import im.autobot.drabefen.host.DashCamHost;

/** The camera settings rows show or change the camera's values. */
@RunWith(RobolectricTestRunner.class)
public class DashCamSettingsTest {
    /**
     * Blocks on the camera's file-info response and returns the value for the command code.
     */
    private static int setting(String cmd) {
        return Camera.getFileInfo().toBlocking().single().getStatusByCmd(cmd);
    }

    /** The settings screen, opened from the dash cam's home screen. */
    private static SetCameraActivity openSettings() throws Exception {
        // The tv_share view on the home screen is the one that opens settings.
        CameraIndexActivity home = home();
        home.findViewById(R.id.tv_share).performClick();
        return next(home, SetCameraActivity.class);
    }

    /**
     * True when the newest toast's text equals the given string resource.
     */
    private static boolean toasted(SetCameraActivity screen, int text) {
        return screen.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowsShowAndChangeTheCamera() throws Exception {
        DashCamHost.joinXml();
        SetCameraActivity settings = openSettings();

        settings.findViewById(R.id.rl_camera_info).performClick();
        CameraInfoActivity info = next(settings, CameraInfoActivity.class);
        // The info screen shows the version label followed by the camera's firmware string.
        await(() -> ((TextView) info.findViewById(R.id.tv_camera_number)).getText().toString()
                .equals(info.getString(R.string.camera_version) + "NT96658-DVR-V1.2.0"));

        settings.findViewById(R.id.rl_check_time).performClick();
        await(() -> toasted(settings, R.string.camera_check_time_success));

        settings.findViewById(R.id.rl_camera_pwd).performClick();
        ConfirmDialog password = (ConfirmDialog) ShadowDialog.getLatestDialog();
        // The length rule is checked at once, with no wait: "short" is refused with the
        // eight-character toast, while "newpass123" has ten characters and goes to the camera.
        password.getInput().setText("short");
        password.findViewById(R.id.confirm).performClick();
        assertEquals(settings.getString(R.string.validation_password_length_8), ShadowToast.getTextOfLatestToast());
        password.getInput().setText("newpass123");
        password.findViewById(R.id.confirm).performClick();
        await(() -> toasted(settings, R.string.prompt_modify_successed_restart));

        View mic = settings.findViewById(R.id.sc_voice_record);
        // The switch is marked pressed before the click, as a touch would leave it; the ADAS
        // switches below are clicked the same way.
        mic.setPressed(true);
        mic.performClick();
        // Turning the microphone switch off sets command 2007 to 0.
        await(() -> setting("2007") == 0);

        settings.findViewById(R.id.rl_reset_camera).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Confirming the reset brings 2007 back to 1.
        await(() -> setting("2007") == 1);
    }

    @Test
    public void adasRowsChangeItsWarningsAndVoiceLanguage() throws Exception {
        AdasBox box = DashCamHost.joinAdas();
        SetCameraActivity settings = openSettings();

        View fcw = settings.findViewById(R.id.sc_fcw_enable);
        fcw.setPressed(true);
        fcw.performClick();
        // With FCW off, the "adas" string's first field stays 1 and its fourth becomes 0.
        await(() -> box.setting("adas").matches("1,\\d,\\d,0,\\d"));

        settings.findViewById(R.id.ly_voice_language).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog languages = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the language list, then OK: "sounds" ends in ",1" and the row shows English.
        languages.getListView().performItemClick(null, 1, 1);
        languages.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> box.setting("sounds").endsWith(",1") && settings.getString(R.string.tx_voice_language_english)
                .contentEquals(((TextView) settings.findViewById(R.id.tx_voice_language_selected)).getText()));
    }

    @Test
    public void anAdasWarningTurnedBackOnStaysOnWhenAnotherChanges() throws Exception {
        AdasBox box = DashCamHost.joinAdas();
        SetCameraActivity settings = openSettings();

        View ldw = settings.findViewById(R.id.sc_ldw_enable);
        ldw.setPressed(true);
        ldw.performClick();
        // With LDW off the second field is 0.
        await(() -> box.setting("adas").matches("1,0,\\d,\\d,\\d"));
        ldw.performClick();
        // Turned back on, LDW takes a level from 1 to 3.
        await(() -> box.setting("adas").matches("1,[1-3],\\d,\\d,\\d"));

        View fcw = settings.findViewById(R.id.sc_fcw_enable);
        fcw.setPressed(true);
        fcw.performClick();
        await(() -> box.setting("adas").matches("1,\\d,\\d,0,\\d"));
        // Kept from the moment FCW is off, for the check at the end.
        String adas = box.setting("adas");
        // FCW back on, as the other test finds it
        fcw.performClick();
        await(() -> box.setting("adas").matches("1,\\d,\\d,[1-3],\\d"));
        // At that point LDW still held its level, so turning FCW off left LDW alone.
        assertTrue(adas, adas.matches("1,[1-3],\\d,0,\\d"));
    }
}
