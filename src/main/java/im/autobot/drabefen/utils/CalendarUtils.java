package im.autobot.drabefen.utils;

import androidx.core.util.Pools;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Default first day of the week. fromTime applies it to every instance it builds, so changing it
 * affects only calendars built after the change.
 */
public class CalendarUtils {
    /**
     * Setting this allows you to override the default first day of week
     */
    public static int firstDayOfWeek = Calendar.SUNDAY;

    /**
     * Convert given time to UTC time, using local time's year, month, day, hour, minute and second.
     *
     * @param time
     *            time in milliseconds
     * @return UTC time in milliseconds
     */
    public static long toUtcMillis(long time) {
        // Keeps the wall-clock reading and swaps the zone. Example: at 10:00:00 in a UTC+8 default
        // zone, the result is 10:00:00 UTC, an instant 8 hours later.
        return convertMillis(TimeZone.getDefault(), TimeZone.getTimeZone("UTC"), time);
    }

    /**
     * Convert given time from time zone specified by "from", to time zone specified by "to",
     * maintaining year, month, day, hour, minute and second.
     * @param from the time zone to convert from
     * @param to   the time zone to convert to
     * @param time in milliseconds
     * @return the resulting time, which will be in the future when going from a more westerly time zone
     */
    private static long convertMillis(TimeZone from, TimeZone to, long time) {
        // Only year through second are copied into dTo. Milliseconds are never carried across from
        // the input time.
        DateOnlyCalendar dFrom  = DateOnlyCalendar.obtain();
        dFrom.setTimeZone(from);
        dFrom.setTimeInMillis(time);

        DateOnlyCalendar dTo  = DateOnlyCalendar.obtain();
        dTo.setTimeZone(to);
        dTo.set(dFrom.get(Calendar.YEAR), dFrom.get(Calendar.MONTH), dFrom.get(Calendar.DAY_OF_MONTH),
                dFrom.get(Calendar.HOUR_OF_DAY), dFrom.get(Calendar.MINUTE), dFrom.get(Calendar.SECOND));
        dTo.set(Calendar.MILLISECOND, 0);
        // The result is read before both calendars are recycled, because recycle resets the zone
        // and would change what dTo reports.
        long result = dTo.getTimeInMillis();
        dFrom.recycle();
        dTo.recycle();
        return result;
    }

    /**
     * A {@link Calendar} implementation that is designed to work solely on date information.
     * Uses the GregorianCalendar implementation underneath. Caches instances.
     */
    private static class DateOnlyCalendar extends GregorianCalendar {

        /**
         * Shared by every obtain and recycle call in this class.
         */
        private static Pools.SimplePool<DateOnlyCalendar> sPool = new Pools.SimplePool<DateOnlyCalendar>(5);

        private static DateOnlyCalendar obtain() {
            DateOnlyCalendar instance =  sPool.acquire();

            // When obtain gets no instance back, it builds a fresh one, so obtain never returns
            // null.
            if (instance == null) {
                instance = new DateOnlyCalendar();
            }

            return instance;
        }

        public static DateOnlyCalendar today() {
            return fromTime(System.currentTimeMillis());
        }

        public static DateOnlyCalendar fromTime(long time) {
            // Times before the epoch give null rather than a calendar, so callers must check the
            // result.
            if (time < 0) {
                return null;
            }

            DateOnlyCalendar result = obtain();
            result.setTimeInMillis(time);
            result.stripTime();
            result.setFirstDayOfWeek(firstDayOfWeek);

            return result;
        }

        /**
         * Checks if this date is before the month of the specified date.
         */
        public boolean monthBefore(DateOnlyCalendar date) {
            // This temporarily moves the caller's date to day 1 and restores it afterwards.
            // Example: this = 31 Jan and date = 15 Feb compares against 1 Feb, so the result is
            // true.
            int day = date.get(Calendar.DAY_OF_MONTH);
            date.set(Calendar.DAY_OF_MONTH, 1);
            boolean result = this.getTimeInMillis() < date.getTimeInMillis();

            // Restore actual day of month
            date.set(Calendar.DAY_OF_MONTH, day);

            return result;
        }

        /**
         * Checks if this date is after the month of the specified date.
         */
        public boolean monthAfter(DateOnlyCalendar date) {
            int day = date.get(Calendar.DAY_OF_MONTH);
            // Uses the real month length, so February compares against day 28 or 29 depending on
            // the year. The day is restored afterwards.
            date.set(Calendar.DAY_OF_MONTH, date.getActualMaximum(Calendar.DAY_OF_MONTH));
            boolean result = this.getTimeInMillis() > date.getTimeInMillis();

            // Restore actual day of month
            date.set(Calendar.DAY_OF_MONTH, day);

            return result;
        }

        public boolean sameMonth(DateOnlyCalendar date) {
            // Both fields must match; the same month in different years is not the same month.
            return get(YEAR) == date.get(YEAR) && get(MONTH) == date.get(MONTH);
        }

        /**
         * Only hour, minute, second and millisecond are cleared. The date and zone stay as set.
         */
        void stripTime() {
            set(Calendar.HOUR_OF_DAY, 0);
            set(Calendar.MINUTE, 0);
            set(Calendar.SECOND, 0);
            set(Calendar.MILLISECOND, 0);
        }

        /**
         * The zone is reset first, so this instance leaves with the default zone and not the one
         * its last user set.
         */
        void recycle() {
            // Reset to default timezone
            setTimeZone(TimeZone.getDefault());
            sPool.release(this);
        }
    }

}
