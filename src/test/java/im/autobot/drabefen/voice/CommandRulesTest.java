/*
 * A day-boundary test that adds two calendar events around midnight through AssistantHost and asks
 * for today's and tomorrow's events by voice. It ends with a forecast request for two days ahead.
 */
package im.autobot.drabefen.voice;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import im.autobot.drabefen.R;
import im.autobot.drabefen.host.AssistantHost;

/** The rules the voice commands rest on: the days of schedules and forecasts. */
public class CommandRulesTest extends VoiceTestBase {

    @Test
    public void aDayRunsFromMidnightToMidnight() throws Exception {
        // One event falls late today and the other just past midnight tomorrow, so a day cut at
        // any other hour would move one of them.
        AssistantHost.addEvent(0, 23, 0, 30, "Late call", "");
        AssistantHost.addEvent(1, 0, 15, 30, "Night ferry", "");
        say("what are today's events");
        waitFor(() -> text(R.id.robot_message_text).contains("Late call"));
        assertFalse(text(R.id.robot_message_text).contains("Night ferry"));
        say("what are tomorrow's events");
        waitFor(() -> text(R.id.robot_message_text).contains("Night ferry"));
        // Tomorrow's list must also leave out the host's event for the day after.
        assertFalse(text(R.id.robot_message_text).contains("Dinner with Anna"));

        say("what is the weather like in shanghai the day after tomorrow");
        waitForSpoken("the day after tomorrow: 晴, 14 to 22 degrees, wind SE");
    }
}
