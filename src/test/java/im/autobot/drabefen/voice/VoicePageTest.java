/*
 * Tests the voice page on its own setup, with one local track and the NLU server from VoiceHost
 * and without VoiceTestBase. They cover opening and closing the page, the replies to sentences the
 * server does not understand, and a reply that triggers a local action. Unlike VoiceTestBase.say,
 * say here presses no button, so each test first opens the page or asks it to listen again. Its
 * waitFor sleeps 10 ms of real time and advances the looper 50 ms per round, for at most 200
 * rounds.
 */
package im.autobot.drabefen.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import host.NluServer;
import im.autobot.drabefen.R;
import im.autobot.drabefen.activity.MainActivity3;
import im.autobot.drabefen.fragment.voice.VoiceFaceFragment;
import im.autobot.drabefen.host.MusicHost;
import im.autobot.drabefen.host.VoiceHost;

/**
 * The voice page opened from the main screen, spoken to through the microphone.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicePageTest {
    private NluServer nlu;
    private MainActivity3 activity;

    @Before
    public void openMainScreen() throws Exception {
        // A single track, so there is something to play when a reply asks for music.
        MusicHost.setUp(new String[][] {{"Morning Drive", "The Commuters", "Open Road", "185000"}});
        nlu = VoiceHost.setUp();
        // With the choreographer paused, frame callbacks run only as idle advances the clock,
        // which keeps drawing in step with the test.
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(MainActivity3.class).setup().get();
        // Lets the app pass its splash before any tap.
        idle(3100);
    }

    @After
    public void stopServer() {
        nlu.stop();
    }

    @Test
    public void saySentenceSeeAndHearReplyThenClose() throws Exception {
        activity.findViewById(R.id.btn_voice).performClick();
        idle(200);
        assertNotNull(voicePage());

        say("hello");
        // The heard sentence is shown in quotes.
        assertEquals("\"hello\"", text(R.id.user_message_text));
        waitFor(() -> "Hello, what can I do for you?".equals(text(R.id.robot_message_text)));
        // The reply must also be spoken, which the synthesizer's log shows as a line ending in the
        // reply text.
        waitFor(() -> ShadowLog.getLogsForTag("SpeechSynthesizer").stream()
                .anyMatch(log -> log.msg.endsWith(": Hello, what can I do for you?")));

        // Makes the page listen again before the next sentence.
        activity.findViewById(R.id.btn_search_voice_f).performClick();
        say("close");
        waitFor(() -> voicePage() == null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_menu).getVisibility());

        activity.findViewById(R.id.btn_voice).performClick();
        idle(200);
        // The back press must also close the page and bring the voice button back.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle(100);
        assertNull(voicePage());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_voice).getVisibility());
    }

    @Test
    public void notUnderstoodGivesRetryThenHintsAndMore() throws Exception {
        activity.findViewById(R.id.btn_voice).performClick();
        idle(200);
        String retry = activity.getString(R.string.common_no_retry);

        say("blah blah");
        waitFor(() -> retry.equals(text(R.id.robot_message_text)));
        // The first sentence that is not understood gets only the retry text, without hints.
        assertNull(activity.findViewById(R.id.text_hint_guide_1));

        activity.findViewById(R.id.btn_search_voice_f).performClick();
        say("foo bar");
        // The second one brings the hint list, whose entries start with a quote, and the no-skill
        // reply.
        waitFor(() -> activity.findViewById(R.id.text_hint_guide_1) != null);
        assertTrue(text(R.id.text_hint_guide_1).startsWith("\""));
        waitFor(() -> activity.getString(R.string.common_no_skill).equals(text(R.id.robot_message_text)));

        activity.findViewById(R.id.btn_more_tech).performClick();
        idle(100);
        // "more" opens the help page and removes the voice page.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SettingHelpFragment"));
        assertNull(voicePage());
    }

    @Test
    public void retryAndHintsAlternate() throws Exception {
        activity.findViewById(R.id.btn_voice).performClick();
        idle(200);
        String[] replies = {activity.getString(R.string.common_no_retry), activity.getString(R.string.common_no_skill),
                activity.getString(R.string.common_no_retry)};
        for (int i = 0; i < replies.length; i++) {
            String reply = replies[i];
            say("blah " + i);
            waitFor(() -> reply.equals(text(R.id.robot_message_text)));
            // Over three failed sentences, the hints appear only on the middle one, so retry and
            // hints take turns.
            assertEquals(i == 1, activity.findViewById(R.id.text_hint_guide_1) != null);
            activity.findViewById(R.id.btn_search_voice_f).performClick();
        }
    }

    @Test
    public void spokenReplyRunsItsLocalKeywordAction() throws Exception {
        activity.findViewById(R.id.btn_voice).performClick();
        idle(200);

        say("i am bored");
        // The spoken reply contains a keyword that closes the page and starts playback.
        waitFor(() -> voicePage() == null);
        waitFor(() -> VoiceFaceFragment.musicService.isAnyPlaying());
    }

    private Object voicePage() {
        return activity.getSupportFragmentManager().findFragmentByTag("VoiceFragment");
    }

    /**
     * Unlike VoiceTestBase.text, a missing view throws here, so callers read only ids they know
     * exist.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Says the words and lets the recognizer hear them out. */
    private void say(String words) throws InterruptedException {
        idle(200);
        VoiceHost.say(words);
        // Returns only once the page shows exactly this sentence in quotes, so the next step works
        // on the right reply.
        waitFor(() -> text(R.id.user_message_text).equals("\"" + words + "\""));
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
