/*
 * Helpers for showing dates and durations. They split millisecond durations, format them as
 * hours:minutes:seconds, shift the current time by days, look up localized weekday names and
 * compare timestamps by calendar day and week. formatSmartTime uses the comparisons to choose a
 * label for a timestamp relative to now. Every Calendar here comes from Calendar.getInstance, so
 * it uses the device's default time zone and locale.
 */
package com.mibetro.midrive.base.utils;

import android.content.Context;
import android.util.Pair;

import com.mibetro.midrive.base.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtils {

    /**
     * Returns null for a negative duration. Otherwise it returns whole hours, with days added back
     * as 24 hours each, and the leftover whole minutes; seconds are dropped. For example,
     * 90,061,000 ms is 1 day, 1 hour, 1 minute and 1 second, which gives (25, 1).
     */
    public static Pair<Long, Long> splitDurationHoursMinutes(long duration) {
        if (duration < 0) {
            return null;
        }
        long day = duration / (1000 * 60 * 60 * 24);
        duration -= day * 1000 * 60 * 60 * 24;

        long hour = duration / (1000 * 60 * 60);
        duration -= hour * 1000 * 60 * 60;

        long min = duration / (1000 * 60);

        return Pair.create(day * 24 + hour, min);
    }

    /**
     * Formats end minus start as HH:MM:SS; a negative span gives all zeros. Days are folded into
     * the hour field, so it can pass two digits. For example, a span of 90,061,000 ms gives
     * 25:01:01.
     */
    public static String formatDuration(long start, long end) {
        long durations = end - start;
        if (durations < 0) {
            return "00:00:00";
        }

        long day = durations / (1000 * 60 * 60 * 24);
        durations -= day * 1000 * 60 * 60 * 24;

        long hour = durations / (1000 * 60 * 60);
        durations -= hour * 1000 * 60 * 60;

        long min = durations / (1000 * 60);
        durations -= min * 1000 * 60;

        long second = durations / 1000;
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", day * 24 + hour, min, second);
    }

    /**
     * 向以前还是向以后
     */
    public static Long getTimeAfterDays(int days) {
        // Moves the current time by calendar days (negative values go back) and keeps the time of
        // day. The result is in epoch milliseconds.
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DAY_OF_YEAR, days);
        Date date = calendar.getTime();
        return date.getTime();
    }

    public static String getWeekdayName(Context context, long timestamp) {
        String[] weekDays = {context.getResources().getString(R.string.sunday), context.getResources().getString(R.string.monday), context.getResources().getString(R.string.tuesday),
                context.getResources().getString(R.string.wednesday), context.getResources().getString(R.string.thursday),
                context.getResources().getString(R.string.friday), context.getResources().getString(R.string.saturday)};
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes the
        // Sunday-first names array. The clamp keeps the index from going below 0.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        return weekDays[w];
    }

    /**
     * Does the same lookup as the timestamp overload, but takes a Date.
     */
    public static String getWeekdayName(Date d, Context context) {
        String[] weekDays = {context.getResources().getString(R.string.sunday), context.getResources().getString(R.string.monday), context.getResources().getString(R.string.tuesday),
                context.getResources().getString(R.string.wednesday), context.getResources().getString(R.string.thursday),
                context.getResources().getString(R.string.friday), context.getResources().getString(R.string.saturday)};
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        return weekDays[w];
    }
    /**
     * Builds a new Sunday-first array of the seven localized names on each call.
     */
    public static String[] getWeekdayNames(Context context) {
        String[] weekDays = {context.getResources().getString(R.string.sunday), context.getResources().getString(R.string.monday), context.getResources().getString(R.string.tuesday),
                context.getResources().getString(R.string.wednesday), context.getResources().getString(R.string.thursday),
                context.getResources().getString(R.string.friday), context.getResources().getString(R.string.saturday)};
        return weekDays;
    }

    public static boolean isSameWeek(long timestamp, long timestamp2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(timestamp2);

        // The second call replaces the first, so week 1 of a year must hold at least five days.
        // This decides WEEK_OF_YEAR for dates near the turn of the year.
        c1.setMinimalDaysInFirstWeek(2);
        c1.setMinimalDaysInFirstWeek(5);

        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(timestamp);

        c2.setMinimalDaysInFirstWeek(2);
        c2.setMinimalDaysInFirstWeek(5);
        // Equal week numbers only mean the same week when the two times are less than a week
        // apart; one extra day of margin covers daylight saving shifts.
        return Math.abs(timestamp - timestamp2) < 8 * 24 * 60 * 60 * 1000L
                && c1.get(Calendar.WEEK_OF_YEAR) == c2.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * True only when both timestamps share the same year and day of year, however many hours lie
     * between them.
     */
    public static boolean isSameDay(long timestamp, long timestamp2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(timestamp2);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(timestamp);
        //年必须相等
        if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)) {
            int d1 = c1.get(Calendar.DAY_OF_YEAR);
            int d2 = c2.get(Calendar.DAY_OF_YEAR);
            if (d1 == d2) {
                return true;
            }
        }
        return false;
    }

    public static boolean isYesterday(long timestamp, long timestamp2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(timestamp2);
        // Moves timestamp2 forward by 24 hours and checks whether it then falls on the same
        // calendar day as timestamp. formatSmartTime passes now as the first argument, so this
        // asks whether the given time was yesterday.
        c1.add(Calendar.MILLISECOND, 86400000);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(timestamp);
        //年必须相等
        int d1 = c1.get(Calendar.DAY_OF_YEAR);
        int d2 = c2.get(Calendar.DAY_OF_YEAR);
        if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && d1 == d2) {
            return true;
        }
        return false;
    }

    /**
     * The first branch that matches wins. A past time 10 days back that is in another week gets
     * the month-day format. Because isSameWeek works the same in both directions, a future time in
     * this week gets a weekday label. A later future time makes delta negative, so it falls into
     * the 30-day branch.
     */
    public static String formatSmartTime(Context context, long timestamp) {
        long delta = System.currentTimeMillis() - timestamp;

        if (DateUtils.isSameDay(System.currentTimeMillis(), timestamp)) {
            SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.date_format_HHmm), Locale.ENGLISH);
            return context.getString(R.string.today) + " " + sdf.format(timestamp);
        } else if (DateUtils.isYesterday(System.currentTimeMillis(), timestamp)) {
            SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.date_format_HHmm), Locale.ENGLISH);
            return context.getString(R.string.yesterday) + " " + sdf.format(timestamp);
        } else if (DateUtils.isSameWeek(System.currentTimeMillis(), timestamp)) {
            SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.date_format_HHmm), Locale.ENGLISH);
            return getWeekdayName(context, timestamp) + " " + sdf.format(timestamp);
        } else if (delta <= 30 * 24 * 60 * 60 * 1000L) {
            SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.date_format_MMdd_HHmm), Locale.ENGLISH);
            return sdf.format(timestamp);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.date_format_yyyyMMddHHmm), Locale.ENGLISH);
            return sdf.format(timestamp);
        }
    }

    /**
     * Divides the difference by 3600, so the result is in hours when start and end are given in
     * seconds. For example, 0 and 5400 give 1.5.
     */
    public static float hoursBetween(long start, long end) {
        return (end -start) / 3600f;
    }
}
