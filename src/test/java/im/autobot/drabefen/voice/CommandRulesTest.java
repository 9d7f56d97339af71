package im.autobot.drabefen.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.amap.api.services.core.PoiItem;

import org.junit.Test;

import im.autobot.drabefen.R;
import im.autobot.drabefen.host.AssistantHost;

/** The rules the voice commands rest on: the days of schedules and forecasts, "the n-th", paging. */
public class CommandRulesTest extends VoiceTestBase {

    private String place(int position) {
        ListView list = view(R.id.ai_bot_list);
        return list.getCount() <= position ? "" : ((PoiItem) list.getAdapter().getItem(position)).getTitle();
    }

    @Test
    public void aDayRunsFromMidnightToMidnight() throws Exception {
        AssistantHost.addEvent(0, 23, 0, 30, "Late call", "");
        AssistantHost.addEvent(1, 0, 15, 30, "Night ferry", "");
        say("what are today's events");
        waitFor(() -> text(R.id.robot_message_text).contains("Late call"));
        assertFalse(text(R.id.robot_message_text).contains("Night ferry"));
        say("what are tomorrow's events");
        waitFor(() -> text(R.id.robot_message_text).contains("Night ferry"));
        assertFalse(text(R.id.robot_message_text).contains("Dinner with Anna"));

        say("what is the weather like in shanghai the day after tomorrow");
        waitForSpoken("the day after tomorrow: 晴, 14 to 22 degrees, wind SE");
    }

    @Test
    public void theNthIsCountedFromOneInWordsFiguresAndChinese() throws Exception {
        String[] picks = {"the third one", "第四个", "1"};
        int[] positions = {2, 3, 0};
        for (int i = 0; i < picks.length; i++) {
            say("set office to station");
            waitFor(() -> !place(3).isEmpty());
            String chosen = place(positions[i]);
            say(picks[i]);
            waitFor(() -> chosen.equals(pref("location_company_address")));
        }
    }

    @Test
    public void pagesGoOnAndBackButNotBeforeTheFirst() throws Exception {
        say("navigate to station");
        waitFor(() -> !place(3).isEmpty());
        String first = place(0);
        say("previous");
        waitFor(() -> spokenCount() == 2);
        assertEquals("1", text(R.id.text_page_number));
        assertEquals(first, place(0));

        say("next");
        waitFor(() -> "2".equals(text(R.id.text_page_number)) && !first.equals(place(0)));
        say("next");
        waitFor(() -> "3".equals(text(R.id.text_page_number)));
        say("next");
        waitForSpoken(String.format(activity.getString(R.string.common_no_page_place), "station"));
    }
}
