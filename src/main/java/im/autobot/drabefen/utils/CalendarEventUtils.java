/*
 * Reads and deletes rows of the Calendar Provider's events table, filtered by an optional calendar
 * and time window. Both methods build the same window clause. An event matches when its start and
 * end both fall inside the window given in raw epoch millis, or inside that window shifted by
 * CalendarUtils.toUtcMillis, which keeps the local wall-clock fields and re-reads them as UTC.
 * queryEvents maps each matching row into a CalendarEvent, and deleteEvents removes matching rows
 * and returns the provider's count.
 */
package im.autobot.drabefen.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import im.autobot.drabefen.bean.CalendarEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries and deletes events through the Calendar Provider.
 */

public class CalendarEventUtils {

    /**
     * Column list for the Calendars table; the trailing numbers are each column's index in a
     * cursor queried with this array.
     */
    public static final String[] EVENT_PROJECTION = new String[]{
            CalendarContract.Calendars._ID, // 0
            CalendarContract.Calendars.ACCOUNT_NAME, // 1
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, // 2
            CalendarContract.Calendars.OWNER_ACCOUNT // 3
    };


    /**
     * 查询日历表中的事件
     */
    public static ArrayList<CalendarEvent> queryEvents(final Context context,
                                                       long calendarId,
                                                       long dayBegin,
                                                       long dayEnd) {

        // The order here fixes the cursor indices 0 to 6 read in the loop below, so a column added
        // or moved here must be matched there.
        String[] proj = new String[]{
                CalendarContract.Events._ID,
                CalendarContract.Events.CALENDAR_ID,
                CalendarContract.Events.TITLE,
                CalendarContract.Events.DESCRIPTION,
                CalendarContract.Events.DTSTART,
                CalendarContract.Events.DTEND,
                CalendarContract.Events.ALL_DAY,
        };

        ContentResolver cr = context.getContentResolver();

        String selection = "";
        StringBuilder selectionBuilder = new StringBuilder();

        List<String> selectArgs = new ArrayList<>();

        // A zero calendarId means no calendar filter, so events from every calendar are
        // candidates.
        if (calendarId != 0) {
            selectionBuilder.append(CalendarContract.Events.CALENDAR_ID + " = ?");
            selectArgs.add(String.valueOf(calendarId));
        }
        // The time clause needs both bounds to be non-zero. If either is zero the query spans all
        // time, and with a zero calendarId as well the selection stays empty.
        if (dayBegin != 0 && dayEnd != 0) {
            if ((selectionBuilder.toString().length()) > 0) {
                selectionBuilder.append(" AND ");
            }
            selectionBuilder.append("(( " + CalendarContract.Events.DTSTART + ">=? AND ")
                    .append(CalendarContract.Events.DTEND + "<=? )")
                    .append(" OR ")
                    .append("( " + CalendarContract.Events.DTSTART + ">=? AND ")
                    .append(CalendarContract.Events.DTEND + "<=? ))");
            // toUtcMillis keeps the local year-to-second fields and reads them as UTC. At UTC+8, a
            // local midnight becomes the instant eight hours later, so 28,800,000 ms is added.
            String startTime = String.valueOf(CalendarUtils.toUtcMillis(dayBegin));
            // Arguments follow the placeholder order: raw begin and end fill the first pair, and
            // UTC-shifted begin and end fill the second.
            selectArgs.add(String.valueOf(dayBegin));
            selectArgs.add(String.valueOf(dayEnd));
            selectArgs.add(String.valueOf(startTime));
            selectArgs.add(String.valueOf(CalendarUtils.toUtcMillis(dayEnd)));
        }
        selection = selectionBuilder.toString();
        Uri uri = Uri.parse(CalendarContract.Events.CONTENT_URI.toString());
        Cursor cursor = cr.query(uri, proj, selection, selectArgs.toArray(new String[selectArgs.size()]), null);
        ArrayList<CalendarEvent> calendarEvents = new ArrayList<>();
        while (cursor.moveToNext()) {
            String event_id = cursor.getString(0);//事件Id
            String calendar_id = cursor.getString(1);//日历表ID
            String title = cursor.getString(2);//事件标题
            String description = cursor.getString(3);//事件描述
            String dtstart = cursor.getString(4);//开始时间
            String dtend = cursor.getString(5);//结束时间
            String all_day = cursor.getString(6);//是否全天事件

            CalendarEvent event = new CalendarEvent();
            event.setEventId(event_id);
            event.setCalendarId(calendar_id);
            // A null title or description becomes an empty string and a null all-day flag becomes
            // "0", so readers of CalendarEvent need not null-check these; start and end pass
            // through as stored.
            event.setTitle(title == null ? "" : title);
            event.setDescription(description == null ? "" : description);
            event.setDtStart(dtstart);
            event.setDtEnd(dtend);
            event.setAllDay(all_day == null ? "0" : all_day);
            calendarEvents.add(event);
        }
        cursor.close();
        return calendarEvents;
    }

    /**
     * 删除日历表中事件
     */
    public static int deleteEvents(final Context context,
                                   long dayBegin,
                                   long dayEnd) {
        ContentResolver cr = context.getContentResolver();
        StringBuilder selectionBuilder = new StringBuilder();
        List<String> selectArgs = new ArrayList<>();

        // Uses the same two-range window clause as queryEvents, with its four arguments appended
        // below in the same order.
        if (dayBegin != 0 && dayEnd != 0) {
            if ((selectionBuilder.toString().length()) > 0) {
                selectionBuilder.append(" AND ");
            }
            selectionBuilder.append("(( " + CalendarContract.Events.DTSTART + ">=? AND ")
                    .append(CalendarContract.Events.DTEND + "<=? )")
                    .append(" OR ")
                    .append("( " + CalendarContract.Events.DTSTART + ">=? AND ")
                    .append(CalendarContract.Events.DTEND + "<=? ))");
        }
        String startTime = String.valueOf(CalendarUtils.toUtcMillis(dayBegin));
        selectArgs.add(String.valueOf(dayBegin));
        selectArgs.add(String.valueOf(dayEnd));
        selectArgs.add(String.valueOf(startTime));
        selectArgs.add(String.valueOf(CalendarUtils.toUtcMillis(dayEnd)));
        String selection = selectionBuilder.toString();
        Uri uri = Uri.parse(CalendarContract.Events.CONTENT_URI.toString());
        // The return value is the number of event rows the provider reports as deleted.
        return cr.delete(uri, selection, selectArgs.toArray(new String[selectArgs.size()]));
    }

}
