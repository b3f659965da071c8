/*
 * Formats and parses dates with SimpleDateFormat in the default locale, using the pattern
 * constants listed in the class. Each helper builds a new formatter per call rather than sharing
 * one. SimpleDateFormat is not thread-safe, so these helpers can be called from any thread. The
 * overload that takes a DateFormat uses the caller's instance as it is.
 */
package com.mibetro.powerstation.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * A pattern of this form renders as, for example, "2000-01-31 23:59:59".
     */
    public static final String DATE_TIME_SECONDS = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_TIME_MINUTES = "yyyy-MM-dd HH:mm";
    public static final String MONTH_DAY = "MM-dd";
    public static final String TIME_MINUTES = "HH:mm";
    public static final String TIME_SECONDS = "HH:mm:ss";
    public static final String FILE_TIMESTAMP_SECONDS = "yyyyMMdd-HHmmss";
    public static final String FILE_TIMESTAMP_MINUTES = "yyyyMMdd-HHmm";
    public static final String YEAR_MONTH = "yyyy-MM";
    public static final String DATE = "yyyy-MM-dd";
    public static final String YEAR = "yyyy";
    public static final String COMPACT_DATE = "yyyyMMdd";


    public static String formatDate(Date date, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    private static SimpleDateFormat newDateTimeFormat() {
        return new SimpleDateFormat(DATE_TIME_SECONDS, Locale.getDefault());
    }

    public static String formatDateTime(Date date) {
        return newDateTimeFormat().format(date);
    }

    /**
     * Timestamps are in milliseconds since the epoch, as java.util.Date expects. For example, 0
     * formats as "1970-01-01 00:00:00" when the default time zone is UTC.
     */
    public static String formatTimestamp(long timestamp) {
        return formatTimestamp(timestamp, newDateTimeFormat());
    }

    public static String formatTimestamp(long timestamp, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(timestamp));
    }

    /**
     * The given formatter is used directly, so if it is shared between threads, the caller must
     * handle the locking.
     */
    public static String formatTimestamp(long timestamp, DateFormat dateFormat) {
        return dateFormat.format(new Date(timestamp));
    }

    public static Date parseDateTime(String dateTimeStr) {
        return parseDate(dateTimeStr, newDateTimeFormat());
    }

    /**
     * On a ParseException, the stack trace is printed and null is returned, so callers must check
     * for null. A null dateStr is not caught here.
     */
    public static Date parseDate(String dateStr, DateFormat format) {
        try {
            return format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Date parseDate(String dateStr, String format) {
        return parseDate(dateStr, new SimpleDateFormat(format, Locale.getDefault()));
    }
}
