package com.mibetro.calverel.model;

import android.content.Context;

import java.util.Calendar;

/**
 * Clock of an mstar camera, read as separate year..second texts. type is the camera's date order
 * setting (YMD, MDY or DMY); formatDateString shows the time in that order.
 */
public class CarDVTimestamp {

    private String type;
    private String year;
    private String month;
    private String day;
    private String hour;
    private String minute;
    private String second;

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    // Read by JSON.toJSONString: the settings pages hand the clock on as JSON (TIME_EXTRA); without them it came back as 0000/00/00.
    public String getYear() { return year; }
    public String getMonth() { return month; }
    public String getDay() { return day; }
    public String getHour() { return hour; }
    public String getMinute() { return minute; }
    public String getSecond() { return second; }

    /** The camera time in milliseconds (phone time zone); unreadable parts count as 0. */
    public long getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(toInt(year), toInt(month) - 1, toInt(day), toInt(hour), toInt(minute), toInt(second));
        return calendar.getTimeInMillis();
    }

    public String formatDateString(Context context) {
        String y = pad(year, 4);
        String m = pad(month, 2);
        String d = pad(day, 2);
        String date;
        if ("MDY".equalsIgnoreCase(type)) {
            date = m + "/" + d + "/" + y;
        } else if ("DMY".equalsIgnoreCase(type)) {
            date = d + "/" + m + "/" + y;
        } else {
            date = y + "/" + m + "/" + d;
        }
        return date + " " + pad(hour, 2) + ":" + pad(minute, 2) + ":" + pad(second, 2);
    }

    private static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String pad(String text, int width) {
        String s = String.valueOf(toInt(text));
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < width; i++) {
            sb.append('0');
        }
        return sb.append(s).toString();
    }
}
