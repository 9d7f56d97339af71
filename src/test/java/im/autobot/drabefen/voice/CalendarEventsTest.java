package im.autobot.drabefen.voice;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.CalendarStore;
import im.autobot.drabefen.bean.CalendarEvent;
import im.autobot.drabefen.utils.CalendarEventUtils;

/** The calendar's day windows that the voice schedule commands read and delete by. */
@RunWith(RobolectricTestRunner.class)
public class CalendarEventsTest {
    private static final long DAY = 86400000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private long today;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(CalendarStore.class, CalendarContract.AUTHORITY);
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        today = midnight.getTimeInMillis();
        add(1, "Team meeting", today + 9 * 3600000L);
        add(2, "Lunch", today + 12 * 3600000L);
        add(1, "Car service", today + DAY + 8 * 3600000L);
    }

    @Test
    public void aDayHoldsTheEventsWhollyInItOfEveryCalendarOrOfOne() {
        assertEquals(List.of("Team meeting", "Lunch"), titles(CalendarEventUtils.queryEvents(app, 0, today, today + DAY)));
        assertEquals(List.of("Lunch"), titles(CalendarEventUtils.queryEvents(app, 2, today, today + DAY)));
        assertEquals(List.of("Car service"), titles(CalendarEventUtils.queryEvents(app, 1, today + DAY, today + 2 * DAY)));
        // no day: every event
        assertEquals(3, CalendarEventUtils.queryEvents(app, 0, 0, 0).size());
    }

    @Test
    public void deletingADayLeavesTheOthers() {
        assertEquals(1, CalendarEventUtils.deleteEvents(app, today + DAY, today + 2 * DAY));
        assertEquals(List.of("Team meeting", "Lunch"), titles(CalendarEventUtils.queryEvents(app, 0, 0, 0)));
    }

    private void add(int calendar, String title, long start) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendar);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, start + 3600000L);
        app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
    }

    private static List<String> titles(ArrayList<CalendarEvent> events) {
        List<String> titles = new ArrayList<>();
        for (CalendarEvent event : events) {
            titles.add(event.getTitle());
        }
        return titles;
    }
}
