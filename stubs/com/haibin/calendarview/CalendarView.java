// Stand-in for the calendarview library (com.haibin.calendarview): only what the app calls.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.text.DateFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A week-day bar over a month pager and a week pager, only one of which is shown. The day cells
 * are drawn by the MonthView and WeekView classes named by the month_view and week_view
 * attributes.
 */
public class CalendarView extends LinearLayout {
    private final MonthViewPager monthViewPager;
    private final WeekViewPager weekViewPager;
    private Class<?> monthViewClass;
    private Class<?> weekViewClass;
    private int itemHeight;
    private final Map<String, Integer> colors = new HashMap<>();
    private Calendar minCalendar = CalendarUtil.day(1971, 1, 1);
    private Calendar maxCalendar = CalendarUtil.day(2055, 12, 31);
    private Calendar today;
    private Calendar selected;
    private Map<String, Calendar> schemes = new HashMap<>();
    private OnCalendarSelectListener selectListener;
    private OnCalendarInterceptListener interceptListener;
    private OnMonthChangeListener monthChangeListener;
    private OnWeekChangeListener weekChangeListener;

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnCalendarInterceptListener {
        /** Returns true to refuse the day. */
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnWeekChangeListener {
        void onWeekChange(List<Calendar> weekCalendars);
    }

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
        readAttributes(attrs);
        updateCurrentDate();
        selected = today;
        addView(buildWeekBar(context));
        monthViewPager = new MonthViewPager(context, this);
        weekViewPager = new WeekViewPager(context, this);
        weekViewPager.setVisibility(GONE);
        addView(monthViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(weekViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        monthViewPager.refresh();
        weekViewPager.refresh();
    }

    /** Reads the view classes, cell height and colours by attribute name. */
    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            String value = attrs.getAttributeValue(i);
            if (name == null || value == null) {
                continue;
            }
            try {
                if (name.equals("month_view")) {
                    monthViewClass = Class.forName(value);
                } else if (name.equals("week_view")) {
                    weekViewClass = Class.forName(value);
                } else if (name.equals("calendar_height")) {
                    // In this stub, a literal calendar_height is read as dp whatever unit it
                    // names, while the library reads it as a dimension in its own unit.
                    int res = attrs.getAttributeResourceValue(i, 0);
                    itemHeight = res != 0 ? getResources().getDimensionPixelSize(res)
                            : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            Float.parseFloat(value.replaceAll("[a-z]", "")), getResources().getDisplayMetrics());
                } else if (name.endsWith("_color")) {
                    int res = attrs.getAttributeResourceValue(i, 0);
                    colors.put(name, res != 0 ? getResources().getColor(res, null) : Color.parseColor(value));
                }
            } catch (Exception ignored) {
                // An unreadable attribute keeps the default.
            }
        }
    }

    private View buildWeekBar(Context context) {
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        Integer color = colors.get("week_text_color");
        for (int i = 1; i <= 7; i++) {
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setText(names[i]);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            if (color != null) {
                tv.setTextColor(color);
            }
            bar.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        Integer background = colors.get("week_background");
        if (background != null) {
            bar.setBackgroundColor(background);
        }
        return bar;
    }

    void applyColors(BaseView view) {
        Integer c;
        if ((c = colors.get("current_month_text_color")) != null) view.mCurMonthTextPaint.setColor(c);
        if ((c = colors.get("other_month_text_color")) != null) view.mOtherMonthTextPaint.setColor(c);
        if ((c = colors.get("scheme_text_color")) != null) view.mSchemeTextPaint.setColor(c);
        if ((c = colors.get("selected_text_color")) != null) view.mSelectTextPaint.setColor(c);
        if ((c = colors.get("current_day_text_color")) != null) view.mCurDayTextPaint.setColor(c);
        if ((c = colors.get("selected_theme_color")) != null) view.mSelectedPaint.setColor(c);
        if ((c = colors.get("scheme_theme_color")) != null) view.mSchemePaint.setColor(c);
    }

    BaseView newMonthView() {
        return (BaseView) newView(monthViewClass, DefaultMonthView.class);
    }

    BaseView newWeekView() {
        return (BaseView) newView(weekViewClass, DefaultWeekView.class);
    }

    private Object newView(Class<?> cls, Class<?> fallback) {
        try {
            Constructor<?> constructor = (cls != null ? cls : fallback).getConstructor(Context.class);
            return constructor.newInstance(getContext());
        } catch (Exception e) {
            throw new IllegalStateException("cannot create calendar view " + cls, e);
        }
    }

    int getCalendarItemHeight() {
        return itemHeight;
    }

    Calendar getToday() {
        return today;
    }

    Calendar getSelectedCalendar() {
        return selected;
    }

    Calendar getMinCalendar() {
        return minCalendar;
    }

    Calendar getSchemeFor(Calendar day) {
        return schemes.get(day.toString());
    }

    int getMonthCount() {
        return (maxCalendar.getYear() - minCalendar.getYear()) * 12 + maxCalendar.getMonth() - minCalendar.getMonth() + 1;
    }

    /** Year and month of a month page. */
    int[] monthAt(int position) {
        int months = minCalendar.getMonth() - 1 + position;
        return new int[]{minCalendar.getYear() + months / 12, months % 12 + 1};
    }

    int getWeekCount() {
        return CalendarUtil.getWeekCountBetweenBothCalendar(minCalendar.getYear(), minCalendar.getMonth(), minCalendar.getDay(),
                maxCalendar.getYear(), maxCalendar.getMonth(), maxCalendar.getDay(), 1) + 1;
    }

    private int monthIndexOf(Calendar c) {
        return (c.getYear() - minCalendar.getYear()) * 12 + c.getMonth() - minCalendar.getMonth();
    }

    private int weekIndexOf(Calendar c) {
        // Weeks always start on Sunday (weekStart 1) in this stub, while the library can be set to
        // start them on Monday or Saturday.
        return CalendarUtil.getWeekCountBetweenBothCalendar(minCalendar.getYear(), minCalendar.getMonth(), minCalendar.getDay(),
                c.getYear(), c.getMonth(), c.getDay(), 1);
    }

    private boolean isInRange(Calendar c) {
        return c.compareTo(minCalendar) >= 0 && c.compareTo(maxCalendar) <= 0;
    }

    void onMonthPageSelected(int position) {
        if (monthChangeListener != null && monthViewPager.getVisibility() == VISIBLE) {
            int[] ym = monthAt(position);
            monthChangeListener.onMonthChange(ym[0], ym[1]);
        }
    }

    void onWeekPageSelected(int position) {
        if (weekChangeListener != null && weekViewPager.getVisibility() == VISIBLE) {
            weekChangeListener.onWeekChange(CalendarUtil.weekDays(minCalendar, position));
        }
    }

    /** A tap on a day cell. */
    void onDayClicked(Calendar calendar) {
        Calendar day = CalendarUtil.day(calendar.getYear(), calendar.getMonth(), calendar.getDay());
        if (interceptListener != null && interceptListener.onCalendarIntercept(day)) {
            interceptListener.onCalendarInterceptClick(day, true);
            return;
        }
        if (!isInRange(day)) {
            if (selectListener != null) {
                selectListener.onCalendarOutOfRange(day);
            }
            return;
        }
        select(day, true);
    }

    private void select(Calendar day, boolean isClick) {
        selected = day;
        monthViewPager.redrawPages();
        weekViewPager.redrawPages();
        if (selectListener != null) {
            selectListener.onCalendarSelect(day, isClick);
        }
    }

    boolean isMonthShown() {
        return monthViewPager.getVisibility() == VISIBLE;
    }

    void showMonth() {
        weekViewPager.setVisibility(GONE);
        monthViewPager.setVisibility(VISIBLE);
        monthViewPager.setCurrentItem(monthIndexOf(selected), false);
        onMonthPageSelected(monthViewPager.getCurrentItem());
    }

    void showWeek() {
        monthViewPager.setVisibility(GONE);
        weekViewPager.setVisibility(VISIBLE);
        weekViewPager.setCurrentItem(weekIndexOf(selected), false);
        onWeekPageSelected(weekViewPager.getCurrentItem());
    }

    public MonthViewPager getMonthViewPager() {
        return monthViewPager;
    }

    public WeekViewPager getWeekViewPager() {
        return weekViewPager;
    }

    /** Selection as a single tapped day, the default. */
    public void setSelectDefaultMode() {
        // This stub has a single selection mode, so the call only falls back to today when nothing
        // is selected, while the library also switches back from its single, range and multi
        // selection modes.
        selected = selected == null ? today : selected;
    }

    /** Re-reads today's date, e.g. after midnight passed. */
    public void updateCurrentDate() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        today = CalendarUtil.day(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH));
        if (monthViewPager != null) {
            monthViewPager.redrawPages();
            weekViewPager.redrawPages();
        }
    }

    public int getCurDay() {
        return today.getDay();
    }

    public int getCurMonth() {
        return today.getMonth();
    }

    public int getCurYear() {
        return today.getYear();
    }


    public void setWeekViewScrollable(boolean scrollable) {
        weekViewPager.setScrollable(scrollable);
    }

    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        minCalendar = CalendarUtil.day(minYear, minMonth, minDay);
        maxCalendar = CalendarUtil.day(maxYear, maxMonth, maxDay);
        if (selected != null && !isInRange(selected)) {
            selected = selected.compareTo(minCalendar) < 0 ? minCalendar : maxCalendar;
        }
        monthViewPager.refresh();
        weekViewPager.refresh();
        monthViewPager.setCurrentItem(monthIndexOf(selected), false);
        weekViewPager.setCurrentItem(weekIndexOf(selected), false);
    }

    /** Marks days; the map is keyed by each day's toString(). */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes = schemeDates == null ? new HashMap<String, Calendar>() : new HashMap<>(schemeDates);
        monthViewPager.redrawPages();
        weekViewPager.redrawPages();
    }

    /** Selects a day and shows its month or week page. */
    public void scrollToCalendar(int year, int month, int day) {
        Calendar target = CalendarUtil.day(year, month, day);
        if (!isInRange(target)) {
            return;
        }
        if (isMonthShown()) {
            monthViewPager.setCurrentItem(monthIndexOf(target), false);
        } else {
            weekViewPager.setCurrentItem(weekIndexOf(target), false);
        }
        select(target, false);
    }

    public void scrollToPre() {
        if (isMonthShown()) {
            monthViewPager.setCurrentItem(monthViewPager.getCurrentItem() - 1, true);
        } else {
            weekViewPager.setCurrentItem(weekViewPager.getCurrentItem() - 1, true);
        }
    }

    public void scrollToNext() {
        if (isMonthShown()) {
            monthViewPager.setCurrentItem(monthViewPager.getCurrentItem() + 1, true);
        } else {
            weekViewPager.setCurrentItem(weekViewPager.getCurrentItem() + 1, true);
        }
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        interceptListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setOnWeekChangeListener(OnWeekChangeListener listener) {
        weekChangeListener = listener;
    }
}
