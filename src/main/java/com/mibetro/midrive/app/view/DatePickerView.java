/*
 * Builds a three-wheel picker for day, hour and minute that keeps one selected Date and reports
 * each change to an optional listener. The day wheel lists every day in a range. The hour and
 * minute wheels are rebuilt whenever the selection moves, so on the current day and hour they stop
 * at the present hour and minute. Each wheel's selection handler writes its field into selectDate,
 * clamps the finer fields to the rebuilt lists, and notifies. setSelectDate works the other way:
 * it rebuilds the lists and moves each wheel onto the matching item.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.mibetro.midrive.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DatePickerView extends LinearLayout {

    private static final String TAG = "MyDatePickerView";

    WheelPicker dateWheel;
    WheelPicker hourWheel;
    WheelPicker minuteWheel;
    private DateSelectListener selectListener;
    /**
     * Upper bounds for the minute and hour lists. getMinList and getHourList overwrite them on
     * each call once a date is selected, and the day handler reads them afterwards to clamp
     * selectDate.
     */
    int maxMinute = 59;
    int maxHour = 23;
    /**
     * The chosen moment. It is null until a date is set or a day is picked, and the hour and
     * minute handlers read it without a null check, so a date must already be chosen when they
     * run.
     */
    private Date selectDate;
    /**
     * Colors passed to each wheel's text color array; index 0 is also used as the selected item
     * color.
     */
    private int[] textColors;

    private SimpleDateFormat dateTimeFormat;
    private SimpleDateFormat dateFormat;

    public DatePickerView(Context context) {
        this(context, null);
    }

    /**
     * Returns one dateFormat string per day, from the range start up to and including the range
     * end. Without a start, the list begins one year before now. Without an end, it runs one year
     * past the start, so with neither bound it is the year ending today. For example, a start of
     * Jan 1 and an end of Jan 3 at midnight give three entries.
     */
    private List getDateList() {
        List dateList = new ArrayList();
        Calendar minCalendar = Calendar.getInstance();
        Calendar maxCalendar = Calendar.getInstance();
        if (rangeStart != null) {
            minCalendar.setTime(rangeStart);
        } else {
            minCalendar.setTime(minCalendar.getTime());
            minCalendar.set(Calendar.YEAR, maxCalendar.get(Calendar.YEAR) - 1);
        }

        if (rangeEnd != null) {
            maxCalendar.setTime(rangeEnd);
        } else {
            maxCalendar.setTime(minCalendar.getTime());
            maxCalendar.set(Calendar.YEAR, maxCalendar.get(Calendar.YEAR) + 1);
        }

        // Compares full instants, so time of day counts. Bounds parsed with dateFormat fall at
        // midnight, and both defaults carry the same current time, so the last day is included in
        // either case.
        while (minCalendar.getTime().compareTo(maxCalendar.getTime()) <= 0) {
            dateList.add(dateFormat.format(minCalendar.getTime()));
            minCalendar.add(Calendar.DATE, 1);
        }
        return dateList;
    }

    /**
     * Lists hours from "00" to maxHour. When the selected day equals today as dateFormat text,
     * maxHour becomes the current hour, so later hours cannot be picked; on any other day it is
     * 23. With no selection, the previous maxHour is kept.
     */
    private List getHourList() {
        if (selectDate != null) {
            Date current = new Date(System.currentTimeMillis());
            if (dateFormat.format(selectDate).equals(dateFormat.format(current))) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(current);
                maxHour = calendar.get(Calendar.HOUR_OF_DAY);
            } else {
                maxHour = 23;
            }
        }
        List dateList = new ArrayList();
        for (int i = 0; i <= maxHour; i++) {
            dateList.add(formatTwoDigits(i));
        }
        return dateList;
    }

    /**
     * Works like getHourList for minutes: when the selection shares today's date and hour, the
     * list stops at the current minute, and otherwise it runs to 59. At 14:37 with a 14:xx time
     * today selected, the list runs from "00" to "37".
     */
    private List getMinList() {
        if (selectDate != null) {
            Date current = new Date(System.currentTimeMillis());
            if (isSameDayHour(selectDate, current)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(current);
                maxMinute = calendar.get(Calendar.MINUTE);
            } else {
                maxMinute = 59;
            }
        }
        List dateList = new ArrayList();
        for (int i = 0; i <= maxMinute; i++) {
            dateList.add(formatTwoDigits(i));
        }
        return dateList;
    }

    /**
     * Must run after the layout is inflated, because it looks up the wheels by id, and after the
     * colors and formats are set, because the first styling and data load use them.
     */
    private void initWheels() {
        dateWheel = findViewById(R.id.wpDate);
        hourWheel = findViewById(R.id.wpHour);
        minuteWheel = findViewById(R.id.wpMin);
        applyWheelStyle(dateWheel);
        dateWheel.setData(getDateList());
        dateWheel.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolling(int position) {
            }

            @Override
            public void onWheelScrollEnd(int position) {
            }

            @Override
            public void onWheelSelected(int position) {
                List dateList = dateWheel.getData();
                if (dateList == null || position >= dateList.size()) {
                    return;
                }
                // Keeps the selected hour and minute (capped below when the day is today) and swaps
                // in only the picked day.
                Calendar hourMinCalendar = Calendar.getInstance();
                if (selectDate != null) {
                    hourMinCalendar.setTime(selectDate);
                }

                Calendar chooseDateCalendar = Calendar.getInstance();
                // The item is parsed back with the same dateFormat that produced it, and only its
                // year, month and day are copied into the selection.
                chooseDateCalendar.setTime(parseDate(dateList.get(position).toString(), dateFormat));
                hourMinCalendar.set(Calendar.YEAR, chooseDateCalendar.get(Calendar.YEAR));
                hourMinCalendar.set(Calendar.MONTH, chooseDateCalendar.get(Calendar.MONTH));
                hourMinCalendar.set(Calendar.DAY_OF_MONTH, chooseDateCalendar.get(Calendar.DAY_OF_MONTH));
                selectDate = hourMinCalendar.getTime();
                // The hour list is rebuilt before the check below because getHourList sets maxHour
                // for the newly picked day.
                hourWheel.setData(getHourList());
                if (hourMinCalendar.get(Calendar.HOUR_OF_DAY) > maxHour) {
                    hourMinCalendar.set(Calendar.HOUR_OF_DAY, maxHour);
                    selectDate = hourMinCalendar.getTime();
                }
                // Runs after the hour clamp so that isSameDayHour sees the clamped hour. Picking
                // today at 09:05 while 15:20 was selected first gives 09:20, then 09:05.
                minuteWheel.setData(getMinList());
                if (hourMinCalendar.get(Calendar.MINUTE) > maxMinute) {
                    hourMinCalendar.set(Calendar.MINUTE, maxMinute);
                    selectDate = hourMinCalendar.getTime();
                }
                notifySelectChanged();
            }
        });

        applyWheelStyle(hourWheel);
        hourWheel.setData(getHourList());
        hourWheel.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolling(int position) {
            }

            @Override
            public void onWheelScrollEnd(int position) {
            }

            @Override
            public void onWheelSelected(int position) {
                List dList = hourWheel.getData();
                if (dList == null || position >= dList.size()) {
                    return;
                }
                // Keeps the day and minute and replaces only the hour. The minute list is rebuilt
                // afterwards because the new hour may be the current one.
                Calendar hourCalendar = Calendar.getInstance();
                hourCalendar.setTime(selectDate);
                hourCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(dList.get(position).toString()));
                selectDate = hourCalendar.getTime();
                notifySelectChanged();
                minuteWheel.setData(getMinList());
            }
        });

        applyWheelStyle(minuteWheel);
        minuteWheel.setData(getMinList());
        minuteWheel.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolling(int position) {
            }

            @Override
            public void onWheelScrollEnd(int position) {
            }

            @Override
            public void onWheelSelected(int position) {
                List dList = minuteWheel.getData();
                if (dList == null || position >= dList.size()) {
                    return;
                }
                Calendar minCalendar = Calendar.getInstance();
                minCalendar.setTime(selectDate);
                minCalendar.set(Calendar.MINUTE, Integer.parseInt(dList.get(position).toString()));
                selectDate = minCalendar.getTime();
                notifySelectChanged();
            }
        });
    }

    /**
     * Returns null instead of throwing when the text does not match the format; the stack trace is
     * printed.
     */
    private static Date parseDate(String dateStr, SimpleDateFormat dateFormat) {
        Date date = null;
        try {
            date = dateFormat.parse(dateStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    private Date parseAndSelect(String dateStr) {
        Date selectDate = null;
        try {
            selectDate = dateTimeFormat.parse(dateStr);
            setSelectDate(selectDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectDate;
    }

    private Date rangeStart;
    private Date rangeEnd;

    /**
     * Both bounds are day strings in dateFormat. A bound that fails to parse becomes null, and
     * getDateList's default rule applies to it.
     */
    public void setDateRange(String start, String end) {
        try {
            Date startDate = parseDate(start, dateFormat);
            Date endDate = parseDate(end, dateFormat);
            refreshDateRange(startDate, endDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the bounds and reloads the day wheel if it exists. Moving the wheel back onto
     * selectDate is left to syncWheelSelection.
     */
    private void refreshDateRange(Date startDate, Date endDate) {
        rangeStart = startDate;
        rangeEnd = endDate;
        if (dateWheel != null) {
            dateWheel.setData(getDateList());
        }
    }

    /**
     * Moves each wheel onto selectDate: the day wheel by matching year, month and day, and the
     * hour and minute wheels by numeric value after their lists are rebuilt for the selection. If
     * nothing matches, position 0 is used, and if several items match, the last one wins.
     */
    public void syncWheelSelection() {
        if (selectDate == null) {
            return;
        }
        Calendar selectCal = Calendar.getInstance();
        selectCal.setTime(selectDate);
        Calendar itemCal = Calendar.getInstance();
        List<String> dateData = dateWheel.getData();
        if (dateData != null) {
            int position = 0;
            for (int i = 0; i < dateData.size(); i++) {
                itemCal.setTime(parseDate(dateData.get(i), dateFormat));
                if (selectCal.get(Calendar.YEAR) == itemCal.get(Calendar.YEAR)
                        && selectCal.get(Calendar.MONTH) == itemCal.get(Calendar.MONTH)
                        && selectCal.get(Calendar.DAY_OF_MONTH) == itemCal.get(Calendar.DAY_OF_MONTH)) {
                    position = i;
                }
            }
            dateWheel.setSelectedItemPosition(position);
        }
        hourWheel.setData(getHourList());
        {
            List hourData = hourWheel.getData();
            if (hourData != null) {
                int position = 0;
                for (int i = 0; i < hourData.size(); i++) {
                    if (Integer.parseInt(hourData.get(i).toString()) == selectCal.get(Calendar.HOUR_OF_DAY)) {
                        position = i;
                    }
                }
                hourWheel.setSelectedItemPosition(position);
            }
        }
        minuteWheel.setData(getMinList());
        {
            List minuteData = minuteWheel.getData();
            if (minuteData != null) {
                int position = 0;
                for (int i = 0; i < minuteData.size(); i++) {
                    if (Integer.parseInt(minuteData.get(i).toString()) == selectCal.get(Calendar.MINUTE)) {
                        position = i;
                    }
                }
                minuteWheel.setSelectedItemPosition(position);
            }
        }
    }

    /**
     * Compares year, month, day and hour in the default time zone and ignores minutes, so 10:05
     * and 10:59 on the same day match.
     */
    public boolean isSameDayHour(Date d1, Date d2) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d1);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        calendar.setTime(d2);
        int year2 = calendar.get(Calendar.YEAR);
        int month2 = calendar.get(Calendar.MONTH);
        int day2 = calendar.get(Calendar.DATE);
        int hour2 = calendar.get(Calendar.HOUR_OF_DAY);
        return (year == year2) && (month == month2) && (day == day2) && (hour == hour2);
    }

    /**
     * Gives the listener a new Date copied from selectDate, together with its dateTimeFormat text.
     */
    private void notifySelectChanged() {
        Log.w(TAG, "updateSelectListener: ");
        if (selectListener != null) {
            selectListener.onDateChanged(new Date(selectDate.getTime()));
            selectListener.onDateTextChanged(dateTimeFormat.format(selectDate));
        }
    }

    /**
     * Sizes of 22, 19 and 16 sp are converted to pixels. textColors must hold at least one color,
     * because index 0 becomes the selected text color.
     */
    private void applyWheelStyle(final WheelPicker wheel) {
        wheel.setItemTextSizeArray(spToPx(22), spToPx(19), spToPx(16));
        wheel.setItemTextColorArray(textColors);
        wheel.setSelectedItemTextColor(textColors[0]);
    }

    public DatePickerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DatePickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textColors = new int[]{
                getContext().getResources().getColor(R.color.colorAccent),
                getContext().getResources().getColor(R.color.textColorTertiary),
                getContext().getResources().getColor(R.color.textColorHint)
        };
        dateTimeFormat = new SimpleDateFormat(getContext().getString(R.string.date_format_yyyyMMddHHmm), Locale.ENGLISH);
        dateFormat = new SimpleDateFormat(getContext().getString(R.string.date_format_yyyyMMdd), Locale.ENGLISH);
        LayoutInflater.from(context).inflate(R.layout.date_pick_view, this);
        initWheels();
    }

    /**
     * Stores the date as given, possibly null, and realigns the wheels without notifying the
     * listener.
     */
    public void setSelectDate(Date date) {
        this.selectDate = date;
        syncWheelSelection();
    }

    /**
     * The text is parsed with dateTimeFormat. If parsing fails, this ends as setSelectDate(null),
     * which clears the selection.
     */
    public void setSelectDate(String dateStr) {
        setSelectDate(parseAndSelect(dateStr));
    }

    public void setSelectDate(long time) {
        // Formatting to dateTimeFormat text and parsing it back drops any precision the pattern
        // lacks; if the pattern ends at minutes, 10:15:42 becomes 10:15:00.
        setSelectDate(parseAndSelect(dateTimeFormat.format(new Date(time))));
    }

    /**
     * Sets a range from the start day to now. Because now carries the current time, today is the
     * last day listed.
     */
    private void setDateRange(Date startDate) {
        rangeStart = startDate;
        rangeEnd = new Date(System.currentTimeMillis());
        if (dateWheel != null) {
            dateWheel.setData(getDateList());
        }
    }

    /**
     * If the start cannot be parsed, rangeStart stays null, so the list begins one year before
     * today.
     */
    public void setDateRange(String start) {
        try {
            setDateRange(parseDate(start, dateFormat));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTextColorArray(int[] colors) {
        this.textColors = colors;
        applyWheelStyle(dateWheel);
        applyWheelStyle(hourWheel);
        applyWheelStyle(minuteWheel);
    }

    /**
     * Using for set selected item listener
     */
    public interface DateSelectListener {

        void onDateChanged(Date date);

        void onDateTextChanged(String dateText);
    }

    /**
     * It will be invoke when date selected listener
     *
     * @param onSelectCheckListener instance of {@link DateSelectListener}
     */
    public void setOnSelectCheckListener(DateSelectListener onSelectCheckListener) {
        this.selectListener = onSelectCheckListener;
    }

    /**
     * Zero-pads to two digits in an English locale so that Integer.parseInt can read the text
     * back; for example, 7 becomes "07".
     */
    private String formatTwoDigits(int value) {
        return String.format(Locale.ENGLISH, "%02d", value);
    }

    /**
     * Uses the system display metrics, not this view's context. The result is truncated, so at a
     * scale of 1.5, 19 sp gives 28 px.
     */
    private static int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    private static int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }
}
