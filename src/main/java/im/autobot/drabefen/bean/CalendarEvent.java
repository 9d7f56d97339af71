/*
 * Holds one calendar event as strings filled through setters; only the title, description, start
 * and end can be read back, while the event id, calendar id and all-day flag are only written.
 */
package im.autobot.drabefen.bean;

/** An event of the device's calendar, as CalendarEventUtils reads it: times are milliseconds, as text. */
public class CalendarEvent {
    private String eventId;
    private String calendarId;
    private String title;
    private String description;
    /**
     * Both times are kept as text, so they must be parsed to numbers before comparing: as strings
     * "999" sorts after "1000".
     */
    private String dtStart;
    private String dtEnd;
    private String allDay;

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setCalendarId(String calendarId) {
        this.calendarId = calendarId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDtStart() {
        return dtStart;
    }

    public void setDtStart(String dtStart) {
        this.dtStart = dtStart;
    }

    public String getDtEnd() {
        return dtEnd;
    }

    public void setDtEnd(String dtEnd) {
        this.dtEnd = dtEnd;
    }

    public void setAllDay(String allDay) {
        this.allDay = allDay;
    }
}
