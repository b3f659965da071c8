// Stand-in for the calendarview library (com.haibin.calendarview): only what the app calls.
package com.haibin.calendarview;

import java.util.ArrayList;
import java.util.List;

/** Date arithmetic for the calendar; weeks start on Sunday. */
public final class CalendarUtil {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private CalendarUtil() {
    }

    public static int getMonthDaysCount(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    /** Day of week of the date, 0 for Sunday to 6 for Saturday. */
    static int getDayOfWeek(int year, int month, int day) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    /** Whole days from the first date to the second, counted on a UTC day grid. */
    static long daysBetween(int y1, int m1, int d1, int y2, int m2, int d2) {
        java.util.Calendar a = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        a.clear();
        a.set(y1, m1 - 1, d1);
        java.util.Calendar b = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        b.clear();
        b.set(y2, m2 - 1, d2);
        return (b.getTimeInMillis() - a.getTimeInMillis()) / DAY_MILLIS;
    }

    /**
     * Index of the week holding the second date, counting the week holding the first date as 0
     * (weeks starting on weekStart, 1 for Sunday to 7 for Saturday).
     */
    public static int getWeekCountBetweenBothCalendar(int minYear, int minMonth, int minDay,
                                                      int year, int month, int day, int weekStart) {
        int startShift = (getDayOfWeek(minYear, minMonth, minDay) - (weekStart - 1) + 7) % 7;
        long days = daysBetween(minYear, minMonth, minDay, year, month, day) + startShift;
        return (int) Math.floorDiv(days, 7L);
    }

    static Calendar day(int year, int month, int day) {
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(day);
        return c;
    }

    static Calendar addDays(Calendar from, int days) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(from.getYear(), from.getMonth() - 1, from.getDay());
        c.add(java.util.Calendar.DAY_OF_MONTH, days);
        return day(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                c.get(java.util.Calendar.DAY_OF_MONTH));
    }

    /** The six-week grid of a month page, Sunday first, days of other months included. */
    static List<Calendar> monthGrid(int year, int month) {
        Calendar first = day(year, month, 1);
        Calendar start = addDays(first, -getDayOfWeek(year, month, 1));
        List<Calendar> list = new ArrayList<>();
        for (int i = 0; i < 42; i++) {
            Calendar c = addDays(start, i);
            c.setCurrentMonth(c.getYear() == year && c.getMonth() == month);
            list.add(c);
        }
        return list;
    }

    /** The seven days of the week that starts weekIndex weeks after the week holding min. */
    static List<Calendar> weekDays(Calendar min, int weekIndex) {
        int shift = getDayOfWeek(min.getYear(), min.getMonth(), min.getDay());
        Calendar start = addDays(min, weekIndex * 7 - shift);
        List<Calendar> list = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            Calendar c = addDays(start, i);
            c.setCurrentMonth(true);
            list.add(c);
        }
        return list;
    }
}
