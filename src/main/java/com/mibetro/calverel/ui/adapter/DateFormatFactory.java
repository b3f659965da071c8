/*
 * Maps a date-type code to an English-locale SimpleDateFormat: "2" gives day-month-year, "1" gives
 * month-day-year, and "0", null or any other value gives year-month-day. Each call returns a new
 * instance.
 */
package com.mibetro.calverel.ui.adapter;

import java.text.SimpleDateFormat;
import java.util.Locale;

class DateFormatFactory {
    public static SimpleDateFormat createDateFormat(String dateType){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        if ("0".equals(dateType)){
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        }else if ("2".equals(dateType)){
            dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
        } else if ("1".equals(dateType)) {
            dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.ENGLISH);
        }
        return dateFormat;
    }
}
