/*
 * Stand-in for the device's calendar (the Calendar Provider, authority "com.android.calendar"): the events
 * the host's user made, in a database in memory. It inserts, queries and deletes events with the selection
 * and arguments given, as the provider does; it holds no calendars, reminders or attendees.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CalendarStore extends ContentProvider {
    /** One calendar at a time: a new provider (a new start or test) begins with an empty one. */
    private static SQLiteDatabase events;

    @Override
    public boolean onCreate() {
        if (events != null) {
            events.close();
        }
        events = SQLiteDatabase.create(null);
        events.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER DEFAULT 1, title TEXT,"
                + " description TEXT, dtstart INTEGER, dtend INTEGER, allDay INTEGER DEFAULT 0)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return events.query("events", projection, selection, selectionArgs, null, null,
                sortOrder == null ? "dtstart" : sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, events.insert("events", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return events.delete("events", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return events.update("events", values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
