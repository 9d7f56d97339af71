/*
 * Checks the feedback page end to end against the feedback server reached through SettingsHost.
 * Text, contact and a screenshot picked through Gallery are submitted. Success is detected by the
 * feed_back_ok toast, after which the received fields and picture bytes are compared with what was
 * entered. A second case finds the length boundary of the content text.
 */
package im.autobot.drabefen.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.autobot.drabefen.R;
import im.autobot.drabefen.host.Gallery;
import im.autobot.drabefen.host.SettingsHost;
import server.FeedbackServer;

/** Feedback with its text, contact and a picked screenshot reaches the server; a short text does not. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends SettingsTestBase {

    @Test
    public void feedbackWithPictureIsReceived() throws Exception {
        openSetting(4);
        assertEquals("Feedback", text(R.id.feed_back_title));
        type(R.id.edit_content, "The map froze twice today.");
        type(R.id.edit_contact, "driver@example.com");
        tap(R.id.btn_add_screen_shot_default);
        // Answers the picker activity the add button started for result with the gallery's image.
        Gallery.pick(activity, org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivityForResult().intent);
        idle(100);
        tap(R.id.btn_submit);
        List<FeedbackServer.Feedback> received = SettingsHost.feedback.received();
        waitFor(() -> activity.getString(R.string.feed_back_ok).equals(toast()));

        assertEquals(1, received.size());
        assertEquals("The map froze twice today.", received.get(0).fields.get("content"));
        assertEquals("driver@example.com", received.get(0).fields.get("contact"));
        try (InputStream png = getClass().getResourceAsStream("/im/autobot/drabefen/host/screenshot.png")) {
            // The server must receive the picture byte for byte as the screenshot.png resource.
            assertArrayEquals(png.readAllBytes(), received.get(0).screenshot);
        }
    }

    @Test
    public void textOfTenCharactersOrFewerIsRefused() throws Exception {
        openSetting(4);
        // Boundary: exactly ten characters get the hint toast and send nothing, while eleven are
        // sent, with no screenshot.
        type(R.id.edit_content, "0123456789");
        tap(R.id.btn_submit);
        assertEquals(activity.getString(R.string.hint_feed_back_content), toast());
        type(R.id.edit_content, "0123456789A");
        tap(R.id.btn_submit);
        waitFor(() -> activity.getString(R.string.feed_back_ok).equals(toast()));
        assertEquals(1, SettingsHost.feedback.received().size());
        assertTrue(SettingsHost.feedback.received().get(0).screenshot == null);
    }
}
