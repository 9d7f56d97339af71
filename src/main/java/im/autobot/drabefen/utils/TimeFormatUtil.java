/*
 * Turns a duration in seconds into text with localized unit words or into an m:ss clock string,
 * and turns a millisecond timestamp into text with a given pattern. Unit words come from string
 * resources read through the Context passed in.
 */
package im.autobot.drabefen.utils;

import android.content.Context;

import im.autobot.drabefen.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatUtil {

    public static String formatDurationText(Context context, long duration) {

        String text = "00" + context.getResources().getString(R.string.hour) + "00" + context.getResources().getString(R.string.minute);
        // Zero or negative durations keep the default "00" hours "00" minutes text; exactly 60
        // falls in the seconds branch and shows 60 seconds.
        if (duration > 0 && duration <= 60) {
            text = String.format(Locale.getDefault(), "%d" + context.getResources().getString(R.string.seconds), duration);
        } else if (duration > 60 && duration < 60 * 60) {
            // Minutes are truncated: 119 seconds shows 1 minute.
            text = String.format(Locale.getDefault(), "%d" + context.getResources().getString(R.string.minute_all), duration / 60);
        } else if (duration >= 60 * 60) {
            // Adding 30 s lets the hour round up before minutes are taken against it: 7190 s gives
            // h = 2 and round(-10/60) = 0, so "2 h 0 min" rather than "1 h 60 min".
            int h = (int) ((duration + 30) / 3600);
            text = String.format(Locale.getDefault(), "%d" + context.getResources().getString(R.string.hour)
                            + "%d" + context.getResources().getString(R.string.minute),
                    h, Math.round((duration - h * 3600) / 60f));
        }

        return text;
    }

    public static String formatClock(Context context, long duration) {
        String text = "00:00";
        // Examples: 5 gives "00:05", 59 gives "00:59", 605 gives "10:05"; minutes are not padded
        // (65 gives "1:05"), and an hour or more, zero or negative all stay "00:00".
        if (duration > 0 && duration < 60) {
            if (duration < 10)
                text = String.format(Locale.getDefault(),
                        "00:0%d", duration % 60);
            else
                text = String.format(Locale.getDefault(),
                        "00:%d", duration % 60);
        } else if (duration >= 60 && duration < 60 * 60) {
            if (duration % 60 < 10)
                text = String.format(Locale.getDefault(),
                        "%d:0%d", duration / 60, duration % 60);
            else {
                text = String.format(Locale.getDefault(),
                        "%d:%d", duration / 60, duration % 60);
            }
        }

        return text;
    }

    public static String formatDate(long date, String format) {
        // date is milliseconds since the epoch; format is a SimpleDateFormat pattern, and an
        // invalid pattern throws IllegalArgumentException.
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        return formatter.format(new Date(date));
    }

}
