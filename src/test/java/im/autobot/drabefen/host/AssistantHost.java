/*
 * Prepares what the assistant's commands reach. The weather and news servers are made once and
 * reused, and AppConfig is pointed at them on each call with the token cleared. Each news audio
 * URL is registered with ShadowMediaPlayer so playback has a known length. Each INSTALLED package
 * gets a launcher activity, and two contacts are added. CalendarStore is registered as the
 * calendar provider before addEvent fills it with four events relative to today.
 */
package im.autobot.drabefen.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.CalendarContract;

import java.util.Calendar;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.util.DataSource;

import host.CalendarStore;
import host.NewsServer;
import host.WeatherServer;
import im.autobot.drabefen.common.AppConfig;

/**
 * What the voice commands reach on the host: the weather and news services on this machine (the settings
 * pointed at them), the calendar with the user's events, and the apps installed beside this one.
 */
public class AssistantHost {
    /** The apps installed: some of those assets/apps.json names (the browser is not). */
    static final String[] INSTALLED = {"com.android.calculator2", "com.android.calendar", "com.android.deskclock",
            "com.android.gallery3d"};
    private static WeatherServer weather;
    private static NewsServer news;

    public static void setUp() throws Exception {
        // The servers are static and built on the first call only, so repeated set-ups keep the
        // same addresses.
        if (weather == null) {
            weather = new WeatherServer();
            news = new NewsServer();
        }
        AppConfig.weatherUrl = weather.url();
        AppConfig.newsUrl = news.base();
        AppConfig.setToken(null);
        for (Map.Entry<String, Integer> audio : news.audioDurations().entrySet()) {
            // The duration in milliseconds comes from the news server, and the second value is a
            // 300 ms preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getKey()),
                    new ShadowMediaPlayer.MediaInfo(audio.getValue(), 300));
        }

        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        for (String name : INSTALLED) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            packages.installPackage(info);
            // The launcher activity is named after the package, for example
            // com.android.calculator2.Main, and its MAIN/LAUNCHER filter lets launcher queries
            // find it.
            ComponentName launcher = new ComponentName(name, name + ".Main");
            packages.addActivityIfNotPresent(launcher);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(launcher, filter);
        }

        // two people whose names sound the same
        PhoneHost.addContact("陈伟", "139 2000 1111", null);
        PhoneHost.addContact("陈薇", "139 2000 2222", null);

        // This must come before addEvent, whose inserts go through the resolver to this provider.
        Robolectric.setupContentProvider(CalendarStore.class, CalendarContract.AUTHORITY);
        // The four events fall today 9:30 to 10:30 and 15:00 to 15:45, tomorrow 8:00 to 9:30, and
        // the day after 19:00 to 21:00.
        addEvent(0, 9, 30, 60, "Team meeting", "Room 4, bring the slides");
        addEvent(0, 15, 0, 45, "Dentist", "Dr. Mills, 12 Park Road");
        addEvent(1, 8, 0, 90, "Car service", "Leave the key at the desk");
        addEvent(2, 19, 0, 120, "Dinner with Anna", "Harbour Grill");
    }

    /** Puts an event in the calendar: in so many days from today, at that time, for so many minutes. */
    public static void addEvent(int days, int hour, int minute, int minutes, String title, String description) {
        Calendar start = Calendar.getInstance();
        // Adding days rolls over month and year ends, and the local time zone of
        // Calendar.getInstance applies.
        start.add(Calendar.DATE, days);
        start.set(Calendar.HOUR_OF_DAY, hour);
        start.set(Calendar.MINUTE, minute);
        start.set(Calendar.SECOND, 0);
        // Seconds and milliseconds are cleared so the start falls on the exact minute, not the
        // current moment's remainder.
        start.set(Calendar.MILLISECOND, 0);
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.DTSTART, start.getTimeInMillis());
        // The long literal keeps the product in long arithmetic; 90 minutes gives 5,400,000 ms.
        values.put(CalendarContract.Events.DTEND, start.getTimeInMillis() + minutes * 60000L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
    }
}
