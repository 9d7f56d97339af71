/*
 * Checks the settings login flows: password login, changing the password, logout, the refusal
 * rules, and registering by SMS code. The SMS code is read from text printed to System.out, so
 * those tests swap System.out for a buffer and restore it in finally. Most steps wait on toast
 * text to know that an asynchronous request has finished. Between attempts, ShadowToast.reset
 * clears the last toast so the next wait does not match an old one.
 */
package im.autobot.drabefen.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import im.autobot.drabefen.R;
import im.autobot.drabefen.utils.UserUtil;

/** Logging in by password or SMS code, changing the password, logging out; and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SettingsTestBase {

    /**
     * Reads the adapter's item rather than a row view, so it works for rows that are not laid out.
     */
    private String row(int position) {
        return ((ListView) find(R.id.listView_setting)).getAdapter().getItem(position).toString();
    }

    /**
     * Waits for any toast, so callers read the result right after. Repeated calls need
     * ShadowToast.reset in between.
     */
    private void logIn(String phone, String password) throws InterruptedException {
        type(R.id.setting_login_number, phone);
        type(R.id.setting_login_password, password);
        tap(R.id.setting_login_loginButton);
        waitFor(() -> toast() != null);
    }

    @Test
    public void logInByPasswordChangeItAndLogOut() throws Exception {
        openSetting(0);
        logIn("13800138000", "driver01");
        // After login the settings list returns. Row 0 masks the phone, keeping the first three
        // and last three digits: 13800138000 becomes 138*****000. Row 7 becomes the
        // change-password row.
        waitFor(() -> find(R.id.listView_setting) != null);
        assertEquals("138*****000", row(0));
        assertEquals(activity.getString(R.string.change_pwd), row(7));

        // The change form reuses setting_login_loginButton as its submit button. Success updates
        // the stored login user's password.
        tapRow(R.id.listView_setting, 7);
        type(R.id.old_pwd, "driver01");
        type(R.id.setting_new_pwd, "newpass1");
        type(R.id.setting_confirm_pwd, "newpass1");
        tap(R.id.setting_login_loginButton);
        waitFor(() -> activity.getString(R.string.pwd_chg_suc).equals(toast()));
        assertEquals("newpass1", UserUtil.getLoginUser().getPwd());

        // Row 8 logs out once confirmed. Row 0 then goes back to the user_state text formatted
        // into the first setting_list_item string.
        tapRow(R.id.listView_setting, 8);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertNull(UserUtil.getLoginUser());
        assertEquals(String.format(activity.getResources().getStringArray(R.array.setting_list_item)[0],
                activity.getString(R.string.user_state)), row(0));
    }

    @Test
    public void wrongOrEmptyPasswordIsRefused() throws Exception {
        openSetting(0);
        // A wrong password and an empty one give the same message. A number starting with 2 and
        // one containing a comma are both eleven characters long, yet still get
        // wrong_phone_number, so the check goes beyond length.
        logIn("13800138000", "driver02");
        assertEquals(activity.getString(R.string.number_not_reg_or_pwderr), toast());
        ShadowToast.reset();
        logIn("13800138000", "");
        assertEquals(activity.getString(R.string.number_not_reg_or_pwderr), toast());
        ShadowToast.reset();
        logIn("23800138000", "driver01");
        assertEquals(activity.getString(R.string.wrong_phone_number), toast());
        ShadowToast.reset();
        logIn("14,12345678", "driver01");
        assertEquals(activity.getString(R.string.wrong_phone_number), toast());
        assertNull(UserUtil.getLoginUser());
    }

    /** Asks the SMS page for a code for 13912345678 and returns the code the stand-in printed. */
    private String requestCode(ByteArrayOutputStream printed) throws Exception {
        // Waits for the send toast, then takes the four digits printed after the number. The
        // assertion fails if no code was printed.
        type(R.id.et_register_number, "13912345678");
        tap(R.id.btn_get_code);
        waitFor(() -> activity.getString(R.string.send).equals(toast()));
        Matcher code = Pattern.compile("to \\+86 13912345678: your verification code is (\\d{4})")
                .matcher(printed.toString());
        assertTrue(code.find());
        return code.group(1);
    }

    @Test
    public void smsCodeRegistersANewNumberThenAPasswordIsSet() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The auto-flushing PrintStream puts each print into the buffer at once, so requestCode
        // can read it while the test runs.
        System.setOut(new PrintStream(printed, true));
        try {
            openSetting(0);
            tap(R.id.setting_login_sms);
            // A ten-digit number is refused before any code is asked for.
            type(R.id.et_register_number, "1391234567");
            tap(R.id.btn_get_code);
            assertEquals(activity.getString(R.string.wrong_phone_number), toast());
            String code = requestCode(printed);

            // Picks a four-digit code that surely differs from the real one: 0000, or 0001 when
            // the real code is 0000.
            type(R.id.et_register_auth, code.equals("0000") ? "0001" : "0000");
            tap(R.id.setting_login_loginButton);
            waitFor(() -> "The verification code is wrong".equals(toast()));
            assertNull(UserUtil.getLoginUser());

            type(R.id.et_register_auth, code);
            tap(R.id.setting_login_loginButton);
            // The right code registers the number, logs it in, and opens the change-password page.
            waitFor(() -> activity.getString(R.string.reg_suc).equals(toast()));
            assertEquals("13912345678", UserUtil.getLoginUser().getPhone());
            assertEquals(activity.getString(R.string.change_pwd), text(R.id.setting_login_title));

            // Mismatched passwords give pwd_err, and the five-character "short" gives pwd_len. The
            // eight-character "secret99" is accepted, and the list then masks 13912345678 as
            // 139*****678.
            type(R.id.setting_new_pwd, "secret9");
            type(R.id.setting_confirm_pwd, "secret8");
            tap(R.id.setting_login_loginButton);
            assertEquals(activity.getString(R.string.pwd_err), toast());
            type(R.id.setting_new_pwd, "short");
            type(R.id.setting_confirm_pwd, "short");
            tap(R.id.setting_login_loginButton);
            assertEquals(activity.getString(R.string.pwd_len), toast());
            type(R.id.setting_new_pwd, "secret99");
            type(R.id.setting_confirm_pwd, "secret99");
            tap(R.id.setting_login_loginButton);
            waitFor(() -> find(R.id.listView_setting) != null);
            assertEquals("139*****678", row(0));
        } finally {
            System.setOut(out);
        }
    }

    @Test
    public void smsCodeIsCheckedAfterTheUserLeftTheAppToReadIt() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            openSetting(0);
            tap(R.id.setting_login_sms);
            String code = requestCode(printed);

            // Stops and restarts the activity, as when the user leaves to read the SMS. The code
            // asked for before must still be accepted afterwards.
            controller.pause().stop();
            controller.restart().start().resume();
            idle(100);
            type(R.id.et_register_auth, code);
            tap(R.id.setting_login_loginButton);
            waitFor(() -> activity.getString(R.string.reg_suc).equals(toast()));
            assertEquals("13912345678", UserUtil.getLoginUser().getPhone());
        } finally {
            System.setOut(out);
        }
    }
}
