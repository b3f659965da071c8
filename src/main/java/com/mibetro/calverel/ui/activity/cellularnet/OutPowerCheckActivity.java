/*
 * Shows one day of a device's external power voltage as a line chart, with that day's alarm events
 * listed under it, and a calendar to pick the day. A calendar selection or the today shortcut goes
 * through updateSelectedDate, which fixes the day's midnight in mBaseTimeMillis and calls
 * queryCountData to mark days with events in that month. It then calls loadData, which zips the
 * voltage history and alarm requests into onDataLoaded. There buildSegments splits the readings
 * into start, stop and off segment lists, and OutPowerAdapter redraws the chart row and alarm rows
 * from those lists and alarms. The selected-day fields, mBaseTimeMillis, the segment lists, alarms
 * and isNewDevice are shared by the request, segment and rendering code, so they must be set
 * before the adapter rebinds.
 */
package com.mibetro.calverel.ui.activity.cellularnet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.calverelApi.DeviceAlarmListRequest;
import com.mibetro.calverel.interactor.calverelApi.OutPowerCountRequest;
import com.mibetro.calverel.interactor.calverelApi.OutPowerHistoryInteractor;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.CustomException;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.model.DeviceAlarm;
import com.mibetro.calverel.model.OutPowerCount;
import com.mibetro.calverel.model.OutPowerEntry;
import com.mibetro.calverel.ui.BaseActivity;
import com.mibetro.calverel.ui.view.OutPowerChartMarkerV2;
import com.mibetro.midrive.base.ui.view.DateGridSelectDialog;
import com.mibetro.midrive.base.ui.view.DateSelectTipView;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineScatterCandleRadarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarUtil;
import com.haibin.calendarview.CalendarView;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import callback.ResultCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class OutPowerCheckActivity extends BaseActivity {
    /**
     * Key of the device id in the launching intent and in the saved instance state, so a recreated
     * activity reopens the same device.
     */
    public static final String DEVICE_EXTRA = "device";
    public static final String SIM_PLUGIN_EXTRA = "sim_plugin";
    private static final String TAG = "OutPowerCheckActivity";
    /**
     * Segment kinds passed to createDataSet; each picks the data set's label, line color and fill
     * drawable.
     */
    private static final int TYPE_START = 1;
    private static final int TYPE_STOP = 2;
    private static final int TYPE_OFF = 3;

    /**
     * Today at 00:00:00 local time; its year, month and day are copied to the three fields below,
     * with the month 1-based.
     */
    private Calendar todayCalendar;
    private int todayYear;
    private int todayMonth;
    private int todayDay;
    /**
     * Earliest reachable day, 2016-01-01; the calendar range, the dialog's year range and the
     * disabled prev arrow all stop there.
     */
    private Calendar minDate;
    private int minYear;
    private int minMonth;
    private int minDay;
    /**
     * The day whose chart is loaded; the selectedYear/Month/Day copies below hold it with a
     * 1-based month.
     */
    private Calendar selectedDate;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    /**
     * Month shown in the header text, which follows calendar paging and can differ from the
     * selected day's month.
     */
    private int displayYear;
    private int displayMonth;

    private CalendarView calendarView;
    private String mDeviceId;
    /**
     * Month marks keyed as year, a dash and the unpadded 1-based month; queryCountData skips the
     * request when the key is present.
     */
    private final Map<String, List<com.haibin.calendarview.Calendar>> mCountMap = new HashMap<>();

    /**
     * Together with fromTodayClick, stops onCalendarSelect from starting a load;
     * updateSelectedDate resets it to false.
     */
    private boolean monthChanged;

    private RecyclerView recyclerView;
    private View todayView;

    private CalendarLayout calendarLayout;

    /**
     * Chart segments for the selected day, each a list of (minutes since midnight, volts) points;
     * renderChart draws one line data set per segment in start, stop or off style.
     */
    List<List<Entry>> startSegments = new ArrayList<>();
    List<List<Entry>> stopSegments = new ArrayList<>();
    List<List<Entry>> offSegments = new ArrayList<>();
    /**
     * Midnight of the selected day in epoch milliseconds; readings and alarm times are turned into
     * x-axis minutes by subtracting it.
     */
    private long mBaseTimeMillis;
    private DateSelectTipView dateSelectTipView;
    private ImageView expandView;
    private OutPowerAdapter adapter;
    /**
     * Day of month of the first day in the week view's current week; showDateSelectDialog passes
     * it to the week count.
     */
    private int weekStartDay = 1;
    /**
     * First kept point of the day, built in buildSegments; renderChart highlights it so the marker
     * opens on the earliest reading.
     */
    private Entry mFirstEntry;
    /**
     * Set while the today shortcut moves the calendar, so the selection callback raised by that
     * move does not start a second load.
     */
    boolean fromTodayClick;
    /**
     * Readings last returned for the selected day; buildSegments sorts this list in place and
     * writes keyIndex into its entries.
     */
    private List<OutPowerEntry> powerEntries;
    /**
     * Alarm rows of the adapter: row 0 is the chart, rows 1 to size() are these alarms, and one
     * footer follows. Every change must be paired with the matching notifyItemRange call.
     */
    private List<DeviceAlarm> alarms = new ArrayList<>();
    /**
     * Stays false until the database read in loadDevice completes, which then loads the selected
     * day again with it.
     */
    private boolean isNewDevice;
    /**
     * Chosen in buildSegments from the first reading that has a value: true at 18 V or more, and
     * only readings of the chosen range are kept.
     */
    boolean isHighRange;
    /**
     * The selected day's load still in flight. loadData disposes it before it starts the next
     * day's, so a late reply cannot overwrite the newer day's chart and alarms.
     */
    private Disposable loadDisposable;

    /**
     * Restores the device id from the saved state before the intent, then reads the device type
     * and builds the dates and views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.dc_out_power_monitor_title));
        setStatusBarColor(ContextCompat.getColor(this, R.color.dc_bg_color_f7f7f7));
        setContentView(R.layout.dc_activity_out_power_check);
        if (savedInstanceState != null) {
            mDeviceId = savedInstanceState.getString(DEVICE_EXTRA);
        } else {
            mDeviceId = getIntent().getStringExtra(DEVICE_EXTRA);
        }
        // The database read completes on the main thread through a posted callback, so its
        // loadData runs after onCreate has returned and the views below exist.
        loadDevice();
        initDates();
        initViews();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(DEVICE_EXTRA, mDeviceId);
    }

    /**
     * Reads the device row on an io thread, sets isNewDevice from its type and then runs loadData
     * on the main thread. The disposable is registered with addDisposable from BaseActivity.
     */
    private void loadDevice() {
        addDisposable(Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) throws Exception {
                DBDevice device = DeviceDatabase.getInstance(OutPowerCheckActivity.this).getDevice(mDeviceId);
                // The threshold comparison alone decides whether 108 alarms are queried, whether
                // history is requested in the new-device form and whether readings without
                // keyIndex are dropped.
                isNewDevice = device.getType() >= 79;
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::loadData));
    }

    /**
     * Fixes today, the minimum day and the initial selection before initViews reads them. Every
     * field set here is a plain copy, so later clock changes are not seen until the activity is
     * recreated.
     */
    private void initDates() {
        todayCalendar = Calendar.getInstance();
        todayCalendar.setTimeInMillis(System.currentTimeMillis());

        minDate = Calendar.getInstance();
        minDate.set(2016, 0, 1, 0, 0, 0);
        // Guards a device clock set before the minimum day: today's year becomes the minimum year
        // plus one, so the calendar range stays valid.
        if (todayCalendar.getTimeInMillis() < minDate.getTimeInMillis()) {
            todayCalendar.set(Calendar.YEAR, minDate.get(Calendar.YEAR) + 1);
        }

        todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
        todayCalendar.set(Calendar.MINUTE, 0);
        todayCalendar.set(Calendar.SECOND, 0);
        this.todayYear = todayCalendar.get(Calendar.YEAR);
        this.todayMonth = todayCalendar.get(Calendar.MONTH) + 1;
        this.todayDay = todayCalendar.get(Calendar.DAY_OF_MONTH);

        minYear = minDate.get(Calendar.YEAR);
        minMonth = minDate.get(Calendar.MONTH) + 1;
        minDay = minDate.get(Calendar.DAY_OF_MONTH);

        selectedDate = Calendar.getInstance();
        selectedDate.set(todayYear, todayMonth, todayDay, 0, 0, 0);
        selectedYear = todayYear;
        selectedMonth = todayMonth;
        selectedDay = todayDay;
        // Initial chart origin; updateSelectedDate replaces it whenever the selection changes.
        mBaseTimeMillis = todayCalendar.getTimeInMillis();
        displayMonth = selectedMonth;
        displayYear = selectedYear;
    }

    /**
     * Looks up the views and wires header arrows, the today shortcut and the expand toggle.
     * setupCalendarView runs before the expand toggle and the list are set up, and the adapter is
     * created last.
     */
    private void initViews() {
        dateSelectTipView = findViewById(R.id.date_select_view);
        todayView = findViewById(R.id.date_today_view);
        todayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before updateSelectedDate so the selection callback raised by its
                // scrollToCalendar is ignored; updateSelectedDate clears it afterwards.
                fromTodayClick = true;
                // Calendar.set takes a 0-based month, hence todayMonth - 1.
                selectedDate.set(todayYear, todayMonth - 1, todayDay, 0, 0, 0);
                updateSelectedDate(true);
            }
        });
        dateSelectTipView.setText(displayYear + "-" + String.format(java.util.Locale.ENGLISH, "%02d", displayMonth));
        dateSelectTipView.setSelectListener(new DateSelectTipView.OnDateSelectListener() {
            @Override
            public void onPrev() {
                calendarView.scrollToPre();
            }

            @Override
            public void onNext() {
                calendarView.scrollToNext();
            }

            @Override
            public void onTextClick(String dateTxt) {
                // The header text is always written by refreshDateText as year, a dash and a
                // two-digit month, so splitting on the dash yields those two numbers.
                String[] yearAndMonth = dateTxt.split("-");
                int year = Integer.parseInt(yearAndMonth[0]);
                int month = Integer.parseInt(yearAndMonth[1]);
                showDateSelectDialog(year, month);
            }
        });
        refreshDateText();
        setupCalendarView();
        calendarLayout = (CalendarLayout) findViewById(R.id.calendarLayout);
        expandView = findViewById(R.id.expand);
        expandView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between month and week layout and swaps the icon to show the action the
                // next tap takes.
                if (calendarLayout.isExpand()) {
                    calendarLayout.shrink();
                    expandView.setImageResource(R.drawable.dc_ic_canlendar_expand);
                } else {
                    calendarLayout.expand();
                    expandView.setImageResource(R.drawable.dc_ic_canlendar_shrink);
                }
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Alarm rows are removed and inserted on every load; with no item animator these changes
        // apply at once without animation.
        recyclerView.setItemAnimator(null);
        adapter = new OutPowerAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Opens a year/month grid, then pages whichever calendar pager is visible to the picked month.
     * Only the header moves; the selected day and its chart stay as they are.
     */
    private void showDateSelectDialog(int year, int month) {
        DateGridSelectDialog dialog = new DateGridSelectDialog(OutPowerCheckActivity.this);
        dialog.setYearRange(2016, todayYear);
        dialog.setSelectedDate(year, month);
        // Year labels get the localized year suffix only when the system language is Chinese;
        // month labels use the Locale.CHINA short month format.
        boolean isChinese = Locale.getDefault().getLanguage().equals("zh");
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.CHINA);
        dialog.setLabelFormatter(new DateGridSelectDialog.LabelFormatter() {
            @Override
            public String formatYear(int year) {
                return year + (isChinese ? OutPowerCheckActivity.this.getString(R.string.year) : "");
            }

            @Override
            public String formatMonth(int year, int month) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, month - 1);
                return monthFormat.format(cal.getTime());
            }
        });
        dialog.setDateListener(new DateGridSelectDialog.OnDateSelectListener() {
            @Override
            public void onDateSelected(int y, int m) {

                // The month pager has one page per month from the minimum month. For example, a
                // pick two years and two months past the minimum gives (2) * 12 + 2 = 26 as the
                // page index.
                if (calendarView.getMonthViewPager().getVisibility() == View.VISIBLE) {
                    int position = (y - minYear) * 12 + m - minMonth;
                    calendarView.getMonthViewPager().setCurrentItem(position, false);
                    LogUtils.d(TAG, "showDateSelectDialog mCalendarView " + calendarView.getMonthViewPager().getCurrentItem()
                            + " " + displayYear + " " + displayMonth);
                } else {
                    Calendar calto = Calendar.getInstance();
                    calto.set(minYear, minMonth - 1, minDay, 0, 0, 0);
                    Calendar afterCal = Calendar.getInstance();
                    afterCal.set(y, m - 1, 1, 0, 0, 0);
                    // In week layout the page index is the number of weeks from the minimum day to
                    // the picked month, computed by the calendar library.
                    int position = CalendarUtil.getWeekCountBetweenBothCalendar(minYear, minMonth, minDay, y, m, weekStartDay, 1);

                    int before = calendarView.getWeekViewPager().getCurrentItem();
                    calendarView.getWeekViewPager().setCurrentItem(position);
                    LogUtils.d(TAG, "showDateSelectDialog    " + before + "    " + displayYear + " " + displayMonth + " week b " + position);
                }
                // The pager change may already have updated the header through its listeners;
                // setting the fields here makes the header show the picked month either way.
                displayYear = y;
                displayMonth = m;
                refreshDateText();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Normalizes selectedDate into the selectedYear/Month/Day copies and then reloads. It is
     * called from the today shortcut with notifyCalendar true and from onCalendarSelect with
     * false, where the calendar has already moved.
     */
    private void updateSelectedDate(boolean notifyCalendar) {
        selectedYear = selectedDate.get(Calendar.YEAR);
        selectedMonth = selectedDate.get(Calendar.MONTH) + 1;
        selectedDay = selectedDate.get(Calendar.DAY_OF_MONTH);
        int monthMaxDay = CalendarUtil.getMonthDaysCount(selectedYear, selectedMonth);
        if (selectedYear == todayYear && selectedMonth == todayMonth && selectedDay > todayDay) {
            // 始终不选中未到达的日期
            selectedDay = todayDay;
        }
        // Clamps to the month's length, for example day 31 in a 30-day month becomes 30.
        if (selectedDay > monthMaxDay) {
            selectedDay = monthMaxDay;
        }
        // Only the today shortcut needs to move the calendar; a click in the calendar is already
        // showing the day.
        if (notifyCalendar) {
            calendarView.scrollToCalendar(selectedYear, selectedMonth, selectedDay);
        }
        // Writes the clamped day back at 00:00:00 so mBaseTimeMillis below is that day's midnight.
        selectedDate.set(selectedYear, selectedMonth - 1, selectedDay, 0, 0, 0);
        mBaseTimeMillis = selectedDate.getTimeInMillis();
        // Both flags are cleared here, after the optional scroll, so later calendar clicks load
        // again.
        fromTodayClick = false;
        monthChanged = false;
        LogUtils.d(TAG, "updateSelectTime " + selectedYear + " " + selectedMonth + "  " + selectedDay);
        displayYear = selectedYear;
        displayMonth = selectedMonth;
        refreshDateText();
        // Month marks are fetched before the day's data; both are asynchronous and do not wait on
        // each other.
        queryCountData();
        loadData();
    }

    /**
     * Writes the header as year and zero-padded month, then enables the arrows and the today
     * shortcut to match.
     */
    private void refreshDateText() {
        dateSelectTipView.setText(displayYear + "-" + String.format(java.util.Locale.ENGLISH, "%02d", displayMonth));
        // Next is disabled on today's month and prev on the minimum month, so paging cannot leave
        // the calendar range.
        dateSelectTipView.setNextEnabled(!(todayYear == displayYear && displayMonth == todayMonth));
        dateSelectTipView.setPrevEnabled(!(displayYear == minYear && displayMonth == minMonth));
        refreshTodayView();
    }

    /**
     * Hides the today shortcut when the selected day is already today.
     */
    private void refreshTodayView() {
        boolean isToday = todayYear == selectedYear && selectedMonth == todayMonth && selectedDay == todayDay;
        if (isToday) {
            todayView.setVisibility(View.GONE);
        } else {
            todayView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks for event counts over the selected month, from its first day at midnight up to the
     * first day of the next month, and marks each day with a positive count on the calendar.
     */
    private void queryCountData() {
        Calendar startCal = Calendar.getInstance();
        startCal.set(selectedYear, selectedMonth - 1, 1, 0, 0, 0);
        Calendar endCal = Calendar.getInstance();
        endCal.set(selectedYear, selectedMonth - 1, 1, 0, 0, 0);
        endCal.add(Calendar.MONTH, 1);
        LogUtils.d(TAG, "queryCountData start " + startCal.getTimeInMillis());
        String monthKey = selectedYear + "-" + selectedMonth;
        // Returns before any request when a result for this month key is already cached in
        // mCountMap.
        if (mCountMap.get(monthKey) != null) {
            LogUtils.d(TAG, "queryCountData has " + monthKey);
            return;
        }
        // The count request uses alarm type 105, the type the event list shows with the stop
        // description. A null result or an error leaves the calendar marks unchanged.
        new OutPowerCountRequest(this, new ResultCallback<List<OutPowerCount>>() {
            @Override
            public void onResponse(List<OutPowerCount> result) {
                if (result != null) {
                    List<com.haibin.calendarview.Calendar> countDays = buildCountDays(result);
                    LogUtils.d(TAG, "mCountMap  put " + startCal.getTimeInMillis());
                    Map<String, com.haibin.calendarview.Calendar> schemes = new HashMap<>();
                    for (com.haibin.calendarview.Calendar calendarDay : countDays) {
                        schemes.put(calendarDay.toString(), calendarDay);
                    }
                    // Days are keyed by their toString, so two counts that fall on the same day
                    // collapse into one mark.
                    calendarView.setSchemeDate(schemes);
                }
            }

            @Override
            public void onError(int errorCode, String errorDesc) {
            }
        }).getOutPowerCount(mDeviceId, startCal.getTimeInMillis(), endCal.getTimeInMillis(), 105);
    }

    /**
     * Turns count records into calendar days with a fixed scheme color and an empty scheme text,
     * in the local time zone.
     */
    private List<com.haibin.calendarview.Calendar> buildCountDays(List<OutPowerCount> result) {
        Calendar tempCalendar = Calendar.getInstance();
        List<com.haibin.calendarview.Calendar> countDays = new ArrayList<>();
        for (OutPowerCount outPowerCount : result) {
            // Skips null records, records without a date or count, and counts of zero or less, so
            // only days with events get marked.
            if (outPowerCount == null || outPowerCount.getDate() == null || outPowerCount.getCount() == null || outPowerCount.getCount() <= 0) {
                continue;
            }
            // The date is in epoch milliseconds; the month is stored 1-based as the calendar
            // library expects.
            tempCalendar.setTimeInMillis(outPowerCount.getDate());
            int year = tempCalendar.get(Calendar.YEAR);
            int month = tempCalendar.get(Calendar.MONTH) + 1;
            int day = tempCalendar.get(Calendar.DAY_OF_MONTH);
            countDays.add(newCalendarDay(year, month, day, 0x1aff631b, ""));
        }
        return countDays;
    }

    /**
     * Builds a calendar-library day with the 1-based month and the given scheme color and text,
     * for use in setSchemeDate.
     */
    private com.haibin.calendarview.Calendar newCalendarDay(int year, int month, int day, int color, String scheme) {
        com.haibin.calendarview.Calendar calendarDay = new com.haibin.calendarview.Calendar();
        calendarDay.setYear(year);
        calendarDay.setMonth(month);
        calendarDay.setDay(day);
        calendarDay.setSchemeColor(color);
        calendarDay.setScheme(scheme);
        return calendarDay;
    }

    /**
     * Configures the calendar's range, blocks future days and wires the change listeners. It ends
     * by scrolling to today, which gives the first selection.
     */
    private void setupCalendarView() {
        calendarView = (CalendarView) findViewById(R.id.calendarView);
        calendarView.setSelectDefaultMode();
        calendarView.setWeekViewScrollable(true);
        // The range ends on the last day of the current month, so the whole month shows even
        // though later days are blocked below.
        int monthDayCount = todayCalendar.getActualMaximum(Calendar.DATE);
        calendarView.setRange(2016, 1, 1, todayYear, todayMonth, monthDayCount);
        calendarView.updateCurrentDate();
        calendarView.setOnCalendarInterceptListener(new CalendarView.OnCalendarInterceptListener() {
            @Override
            public boolean onCalendarIntercept(com.haibin.calendarview.Calendar calendarDay) {
                LogUtils.d(TAG, "onCalendarIntercept cr " + calendarDay.getTimeInMillis() + " next  " + System.currentTimeMillis());
                // Returning true blocks selection of any day whose time is after now, so future
                // days cannot be picked.
                return calendarDay.getTimeInMillis() > System.currentTimeMillis();
            }

            @Override
            public void onCalendarInterceptClick(com.haibin.calendarview.Calendar calendarDay, boolean isClick) {
            }
        });
        calendarView.setOnWeekChangeListener(new CalendarView.OnWeekChangeListener() {
            @Override
            public void onWeekChange(List<com.haibin.calendarview.Calendar> weekCalendars) {
                com.haibin.calendarview.Calendar firstCal = weekCalendars.get(0);
                LogUtils.d(TAG, " onWeekChange y " + calendarView.getCurDay() + " week first "
                        + firstCal.getYear() + " " + firstCal.getMonth() + " " + firstCal.getDay());
                // In week layout the header follows the month of the week's first day, so a week
                // spanning two months shows the earlier one.
                displayMonth = firstCal.getMonth();
                displayYear = firstCal.getYear();
                // Kept for showDateSelectDialog's week count.
                weekStartDay = firstCal.getDay();
                refreshDateText();
            }
        });
        // In month layout the header follows the visible month; the selection stays where it is.
        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                LogUtils.d(TAG, "onMonthChange " + year + " " + month
                        + " " + calendarView.getMonthViewPager().getCurrentItem());
                displayMonth = month;
                displayYear = year;
                refreshDateText();
            }
        });
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelect(com.haibin.calendarview.Calendar calendarDay, boolean isClick) {
                // Takes the clicked day's time into selectedDate, then loads it unless the today
                // shortcut or a month change is in progress.
                selectedDate.setTimeInMillis(calendarDay.getTimeInMillis());
                LogUtils.d(TAG, " onCalendarSelect  isClickSelectTipView " + fromTodayClick + " isMonthChanged " + monthChanged + " " + calendarDay);
                if (!fromTodayClick && !monthChanged) {
                    updateSelectedDate(false);
                    LogUtils.d(TAG, " onCalendarSelect k " + selectedYear + " m " + selectedMonth + " d " + selectedDay);
                }
            }

            @Override
            public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendarDay) {
            }
        });
        // Moves the calendar to today during setup; the selection this raises goes through
        // onCalendarSelect.
        calendarView.scrollToCalendar(todayYear, todayMonth, todayDay);
    }

    /**
     * Removes the current alarm rows, then requests alarms of types 105 and 108 for the selected
     * day's midnight and inserts the returned rows after the chart row.
     */
    private void queryEventData() {
        if (alarms.size() > 0) {
            int size = alarms.size();
            alarms.clear();
            LogUtils.d(TAG, "queryEventData  need clear " + size);
            // Alarm rows start at adapter position 1, right after the chart row.
            adapter.notifyItemRangeRemoved(1, size);
        }
        Calendar tempCal = Calendar.getInstance();
        List<Integer> typeList = new ArrayList<>();
        typeList.add(105);
        typeList.add(108);
        tempCal.set(selectedYear, selectedMonth - 1, selectedDay, 0, 0, 0);
        new DeviceAlarmListRequest(OutPowerCheckActivity.this, new ResultCallback<List<DeviceAlarm>>() {
            @Override
            public void onResponse(List<DeviceAlarm> alarms) {
                if (alarms != null && alarms.size() > 0) {
                    // The callback parameter shadows the field, so the returned list is stored
                    // through OutPowerCheckActivity.this.
                    OutPowerCheckActivity.this.alarms = alarms;
                    adapter.notifyItemRangeInserted(1, OutPowerCheckActivity.this.alarms.size());
                }
            }

            @Override
            public void onError(int errorCode, String errorDesc) {

            }
        }).getAlarmListByType(mDeviceId, tempCal.getTimeInMillis(), typeList);
    }

    /**
     * Requests the selected day's daily history, rebuilds the three segment lists from it and
     * redraws the chart row. On failure it clears the segments so an empty chart shows and posts
     * the error text.
     */
    private void queryPowerData() {
        new OutPowerHistoryInteractor(OutPowerCheckActivity.this, new ResultCallback<List<OutPowerEntry>>() {
            @Override
            public void onResponse(List<OutPowerEntry> result) {
                if (result != null) {
                    powerEntries = result;
                    startSegments.clear();
                    stopSegments.clear();
                    offSegments.clear();
                    buildSegments(result);
                    adapter.notifyItemChanged(0);
                }
            }

            @Override
            public void onError(int errorCode, String errorDesc) {
                startSegments.clear();
                stopSegments.clear();
                offSegments.clear();
                adapter.notifyItemChanged(0);
                showSnack(errorDesc);
            }
        }).requestDailyHistory(mDeviceId, selectedYear, selectedMonth, selectedDay);
    }

    /**
     * Loads the selected day's readings and alarms together; the zip emits once both callbacks
     * have answered and onDataLoaded applies them in one step.
     */
    private void loadData() {
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        // The disposable is also stored in loadDisposable so the next call can cancel this one.
        addDisposable(loadDisposable = Observable.zip(queryPowerDataObservable(), queryEventObservable(), Pair::new)
                .subscribe(pair -> onDataLoaded(pair), new Consumer<Throwable>() {
                    // Only the power request signals an error, since alarm failures are turned
                    // into an empty list; a failed load empties both the chart and the alarm rows.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.w(TAG, "queryDataV2 error " + throwable.getMessage());
                        // Clears the segments and redraws the chart only when readings were shown,
                        // so an empty chart is not redrawn.
                        if (powerEntries != null && powerEntries.size() > 0) {
                            powerEntries.clear();
                            startSegments.clear();
                            stopSegments.clear();
                            offSegments.clear();
                            adapter.notifyItemChanged(0);
                        }
                        if (alarms.size() > 0) {
                            int size = alarms.size();
                            alarms.clear();
                            LogUtils.d(TAG, "queryEventData  need clear " + size);
                            adapter.notifyItemRangeRemoved(1, size);
                        }
                        // Only request failures, wrapped as CustomException, show their message;
                        // other errors are only logged.
                        if (throwable instanceof CustomException) {
                            showSnack(throwable.getMessage());
                        }
                    }
                }));
    }

    /**
     * Wraps the alarm request for the selected day as a one-shot observable. A failed request
     * emits an empty list, so alarm failures never fail the zip in loadData.
     */
    Observable<List<DeviceAlarm>> queryEventObservable() {
        return Observable.create(new ObservableOnSubscribe<List<DeviceAlarm>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DeviceAlarm>> emitter) throws Exception {
                Calendar tempCal = Calendar.getInstance();
                List<Integer> typeList = new ArrayList<>();
                typeList.add(105);
                // Type 105 is always requested, and 108 only for devices marked by isNewDevice.
                if (isNewDevice) {
                    typeList.add(108);
                }
                tempCal.set(selectedYear, selectedMonth - 1, selectedDay, 0, 0, 0);
                new DeviceAlarmListRequest(OutPowerCheckActivity.this, new ResultCallback<List<DeviceAlarm>>() {
                    @Override
                    public void onError(int errorCode, String errorDesc) {
                        emitter.onNext(new ArrayList<>());
                        emitter.onComplete();
                    }

                    @Override
                    public void onResponse(List<DeviceAlarm> result) {
                        LogUtils.d(TAG, "dev queryEvent" + result.size());
                        emitter.onNext(result);
                        emitter.onComplete();
                    }
                }).getAlarmListByType(mDeviceId, tempCal.getTimeInMillis(), typeList);
            }
        });
    }

    /**
     * Wraps the history request as a one-shot observable. A failed request becomes a
     * CustomException carrying the code and text, which loadData's error handler shows.
     */
    Observable<List<OutPowerEntry>> queryPowerDataObservable() {
        return Observable.create(new ObservableOnSubscribe<List<OutPowerEntry>>() {
            @Override
            public void subscribe(ObservableEmitter<List<OutPowerEntry>> emitter) throws Exception {
                new OutPowerHistoryInteractor(OutPowerCheckActivity.this, new ResultCallback<List<OutPowerEntry>>() {
                    @Override
                    public void onResponse(List<OutPowerEntry> result) {
                        LogUtils.d(TAG, "dev queryPowerData" + result.size());
                        emitter.onNext(result);
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(int errorCode, String errorDesc) {
                        // Passes the server error through the observable so loadData can show it.
                        emitter.onError(new CustomException(errorCode, errorDesc));
                    }
                }).requestHistory(mDeviceId, selectedYear, selectedMonth, selectedDay, isNewDevice);
            }
        });
    }

    /**
     * Swaps in a new day's readings and alarms: the old alarm rows are removed, segments are
     * rebuilt, and then the chart row is refreshed and the new alarm rows inserted.
     */
    private void onDataLoaded(Pair<List<OutPowerEntry>, List<DeviceAlarm>> listListPair) throws Exception {
        LogUtils.d(TAG, "listListPair  " + listListPair.first.size() + " " + listListPair.second.size());
        // The old rows are cleared and notified first so the adapter count matches before the new
        // list is put in place.
        if (alarms.size() > 0) {
            int size = alarms.size();
            alarms.clear();
            adapter.notifyItemRangeRemoved(1, size);
        }
        powerEntries = listListPair.first;
        startSegments.clear();
        stopSegments.clear();
        offSegments.clear();
        buildSegments(listListPair.first);
        // Alarms are replaced before notifyItemChanged(0), so the chart row's rebind sees the new
        // count when choosing its background and drawing alarm lines.
        alarms = listListPair.second;
        adapter.notifyItemChanged(0);
        adapter.notifyItemRangeInserted(1, alarms.size());
    }

    /**
     * Splits kept readings into segments where the voltage sign flips, using sorted order and
     * subList views into one shared entries list. For example, signs +,+,-,- give one flip at
     * index 2, so entries [0,2) go to startSegments and [2,4) to stopSegments.
     */
    private void buildChartSegments(List<OutPowerEntry> tempList) {
        List<Pair<Integer, String>> startPositions = new ArrayList<>();
        List<OutPowerEntry> realEntries = new ArrayList<>();
        List<Entry> entries = new ArrayList<>();

        // An empty list leaves the segment lists untouched and isHighRange unchanged.
        if (tempList.size() == 0) {
            return;
        }
        // The range comes from the first reading with a value, in the order received.
        for (OutPowerEntry first : tempList) {
            if (first.getLatest() != null) {
                isHighRange = Math.abs(first.getLatest() / 1000f) >= 18;
                break;
            }
        }
        for (int i = 0; i < tempList.size(); i++) {
            OutPowerEntry entry = tempList.get(i);
            Integer dataV = entry.getLatest();
            if (dataV == null) {
                continue;
            }
            // Readings without a time or before the selected day's midnight are dropped.
            if (entry.getLatestTs() == null || entry.getLatestTs() - mBaseTimeMillis < 0) {
                continue;
            }
            float yValue = Math.abs(dataV) / 1000f;
            if (isHighRange) {
                if (yValue >= 18) {
                    realEntries.add(entry);
                }
            } else {       //低10-17
                if (yValue >= 10 && yValue <= 17) {
                    realEntries.add(entry);
                }
            }
        }

        Collections.sort(realEntries, new Comparator<OutPowerEntry>() {
            @Override
            public int compare(OutPowerEntry entry1, OutPowerEntry entry2) {
                return (int) (entry1.getLatestTs() - entry2.getLatestTs());
            }
        });
        OutPowerEntry lastEntry = null;
        for (int i = 0; i < realEntries.size(); i++) {
            OutPowerEntry entry = realEntries.get(i);
            // A flip from positive to negative is tagged A and from negative to positive B; the
            // index marks the first reading after the flip.
            if (lastEntry != null) {
                if (lastEntry.getLatest() > 0 && entry.getLatest() < 0) {
                    Pair<Integer, String> pair = new Pair<>(i, "A");
                    startPositions.add(pair);
                } else if (lastEntry.getLatest() < 0 && entry.getLatest() > 0) {
                    Pair<Integer, String> pair = new Pair<>(i, "B");
                    startPositions.add(pair);
                }
            }
            // X is minutes since midnight rounded to a whole minute, for example a reading 90,400
            // ms after midnight gives 1.5 minutes, which rounds to 2.
            float minDiff = Math.round((float) (entry.getLatestTs() - mBaseTimeMillis) / (1000 * 60));
            float yValue = Math.abs(entry.getLatest()) / 1000f;
            if (yValue >= 10 && yValue <= 18) {       // 低压最高显示 17
                if (yValue > 17) {
                    yValue = 17f;
                }
            } else if ((yValue > 18 && yValue > 24)) {     // 高压最高显示 24
                yValue = 24f;
            }
            entries.add(new Entry(minDiff, yValue));
            lastEntry = entry;
        }
        // With no flip, all kept points form one segment, start when the first value is positive
        // and stop otherwise.
        if (startPositions.size() == 0) {
            if (realEntries.size() > 0) {
                if (realEntries.get(0).getLatest() > 0) {
                    startSegments.add(entries);
                } else {
                    stopSegments.add(entries);
                }
            }
            return;
        }
        // 根据正负切换的位置划分线段
        for (int i = 0; i < startPositions.size(); i++) {
            // preNum is the first index after a flip, so entry1 at preNum - 1 is the last reading
            // before it.
            int preNum = startPositions.get(i).first;
            LogUtils.d(TAG, " convert " + preNum);
            // Only the first flip adds the leading segment, from the start up to that flip.
            OutPowerEntry entry1 = realEntries.get(preNum - 1);
            if (i == 0) {
                // 收集第一段，start->block->start、block->start->block
                if (entry1.getLatest() > 0) {
                    startSegments.add(entries.subList(0, preNum));
                } else {
                    stopSegments.add(entries.subList(0, preNum));
                }
            }
            // A middle segment runs from this flip to the reading just before the next flip, and
            // its kind follows that last reading's sign.
            if (i + 1 < startPositions.size()) {
                int nextNum = startPositions.get(i + 1).first - 1;
                OutPowerEntry nextEntry = realEntries.get(nextNum);

                if (nextEntry.getLatest() > 0) {
                    startSegments.add(entries.subList(preNum, nextNum + 1));
                } else {
                    stopSegments.add(entries.subList(preNum, nextNum + 1));
                }
            } else {
                // startPositions.last 到末尾
                if (entry1.getLatest() > 0) {
                    // The tail after the last flip takes the kind opposite to the reading before
                    // that flip.
                    stopSegments.add(entries.subList(preNum, entries.size()));
                } else {
                    startSegments.add(entries.subList(preNum, entries.size()));
                }
            }
        }
    }

    /**
     * Sorts the readings by time, keeps those of the day in the chosen voltage range and cuts them
     * into segments at 10-minute gaps or keyIndex changes. Each segment is filed as start, stop or
     * off by its keyIndex.
     */
    private void buildSegments(List<OutPowerEntry> tempList) {
        List<OutPowerEntry> realEntries = new ArrayList<>();
        List<Entry> segs = new ArrayList<>();
        // An empty list leaves the segment lists, mFirstEntry and isHighRange as they were.
        if (tempList.size() == 0) {
            return;
        }
        // Readings without a timestamp sort last; the loop below skips them.
        Collections.sort(tempList, new Comparator<OutPowerEntry>() {
            @Override
            public int compare(OutPowerEntry entry1, OutPowerEntry entry2) {
                return Long.compare(entry1.getLatestTs() == null ? Long.MAX_VALUE : entry1.getLatestTs(),
                        entry2.getLatestTs() == null ? Long.MAX_VALUE : entry2.getLatestTs());
            }
        });
        // Range is decided from the earliest sorted reading with a value alone. For example, a
        // first value of -24100 becomes 24.1 V and selects the high range, so 12 V readings later
        // that day are all dropped.
        for (OutPowerEntry first : tempList) {
            if (first.getLatest() != null) {
                isHighRange = Math.abs(first.getLatest() / 1000f) >= 18;
                break;
            }
        }
        for (int i = 0; i < tempList.size(); i++) {
            OutPowerEntry entry = tempList.get(i);
            Integer dataV = entry.getLatest();
            if (dataV == null) {
                continue;
            }

            // Readings without keyIndex are dropped for new devices; for other devices the key is
            // derived from the sign and written back into the entry.
            if (entry.getKeyIndex() == null) {
                if (isNewDevice) {
                    continue;
                }
                // 旧设备不包含 keyIndex，按电压正负自行计算
                if (dataV > 0) {
                    entry.setKeyIndex("1.2");
                } else {
                    entry.setKeyIndex("1.3");
                }
            }
            // Only readings without a time or before the day's midnight are skipped. Later ones
            // are kept, and any x past 1440 minutes falls outside the x axis.
            if (entry.getLatestTs() == null || entry.getLatestTs() - mBaseTimeMillis < 0) {
                continue;
            }
            float yValue = Math.abs(dataV) / 1000f;
            if (isHighRange) {
                if (yValue >= 18) {
                    realEntries.add(entry);
                }
            } else {       //低10-17
                if (yValue >= 10 && yValue <= 17) {
                    realEntries.add(entry);
                }
            }
        }
        // tmpList collects the open segment; it is copied before clearing because it is reused for
        // the next segment.
        List<Entry> tmpList = new ArrayList<>();
        OutPowerEntry lastEntry = null;
        for (int i = 0; i < realEntries.size(); i++) {
            OutPowerEntry entry = realEntries.get(i);
            // X is exact fractional minutes since midnight, so a reading 90 seconds after midnight
            // sits at 1.5.
            float minDiff = (float) (entry.getLatestTs() - mBaseTimeMillis) / (1000 * 60);
            float yValue = Math.abs(entry.getLatest()) / 1000f;
            // Display clamp: values above 24 are drawn at 24, for example 25.3 V at 24.
            if (yValue >= 10 && yValue <= 18) {       // 低压最高显示 17
                if (yValue > 17) {
                    yValue = 17f;
                }
            } else if ((yValue > 18 && yValue > 24)) {     // 高压最高显示 24
                yValue = 24f;
            }

            // The first kept reading is remembered for the opening highlight in renderChart.
            if (i == 0) {
                mFirstEntry = new Entry(minDiff, yValue);
            }
            // A break closes the open segment and files it by the previous reading's key. For
            // example, same-key readings at 0, 5 and 20 minutes give [0, 5] and [20] because the
            // 15-minute gap reaches the 10-minute limit.
            if (lastEntry != null && isSegmentBreak(lastEntry, entry)) {
                // 画当前集合  并清除
                if (!tmpList.isEmpty()) {
                    // 1.2 goes to start, 1.3 to stop and 1.4 to off; a segment with any other key
                    // is dropped.
                    if (lastEntry.getKeyIndex().equals("1.2")) {
                        startSegments.add(new ArrayList<>(tmpList));
                    } else if (lastEntry.getKeyIndex().equals("1.3")) {
                        stopSegments.add(new ArrayList<>(tmpList));
                    } else if (lastEntry.getKeyIndex().equals("1.4")) {
                        offSegments.add(new ArrayList<>(tmpList));
                    }
                    tmpList.clear();
                }
            }
            tmpList.add(new Entry(minDiff, yValue));
            lastEntry = entry;
        }
        // The last open segment has no following break, so it is filed here after the loop.
        if (!tmpList.isEmpty()) {
            //补充最后的集合的线
            if (lastEntry.getKeyIndex().equals("1.2")) {
                startSegments.add(new ArrayList<>(tmpList));
            } else if (lastEntry.getKeyIndex().equals("1.3")) {
                stopSegments.add(new ArrayList<>(tmpList));
            } else if (lastEntry.getKeyIndex().equals("1.4")) {
                offSegments.add(new ArrayList<>(tmpList));
            }
        }
    }

    // 生成一天的模拟电压数据，每 5 分钟一条
    private void fillMockPowerEntries(List<OutPowerEntry> list) {
        // Replaces the list contents with 1440 readings spaced 300,000 ms apart from
        // mBaseTimeMillis.
        list.clear();
        long baseTime = mBaseTimeMillis;
        for (int i = 0; i < 1440; i++) {
            OutPowerEntry entry = new OutPowerEntry();
            entry.setLatestTs(300000 * i + baseTime);
            // The first 100 readings get key 1.2, the next 100 key 1.3 and the rest key 1.4, so
            // all three segment kinds appear.
            if (i < 100) {
                entry.setKeyIndex("1.2");
                entry.setLatest(i + 12333);
            } else if (i < 200) {
                entry.setKeyIndex("1.3");
                entry.setLatest(i + 13333);
            } else {
                entry.setKeyIndex("1.4");
                entry.setLatest(i + 14333);
            }
            list.add(entry);
        }
    }

    // 生成随机数量的模拟告警事件
    private void fillMockAlarms(List<DeviceAlarm> list) {
        // The loop bound calls nextInt each pass, so the number of alarms produced varies from run
        // to run.
        list.clear();
        Random random = new Random();
        for (int i = 0; i < random.nextInt(5); i++) {
            DeviceAlarm alarm = new DeviceAlarm();
            // Index 1 gets type 108 and the others 105, so both event styles can appear.
            if (i == 1) {
                alarm.setAlramType(108);
            } else {
                alarm.setAlramType(105);
            }
            // Alarm times are one hour apart, starting at the selected day's midnight.
            alarm.setCreateTime(mBaseTimeMillis + i * 60 * 60 * 1000);
            list.add(alarm);
        }
    }

    /**
     * Tells buildSegments where a segment ends. Both readings must have a time and a keyIndex,
     * which the filtering in buildSegments ensures for the readings it passes.
     */
    boolean isSegmentBreak(OutPowerEntry prev, OutPowerEntry next) {
        // A gap of 10 minutes (600,000 ms) or more breaks the line.
        boolean timeBreak = next.getLatestTs() - prev.getLatestTs() >= 10 * 60 * 1000;
        boolean stateChanged = !next.getKeyIndex().equals(prev.getKeyIndex());
        return timeBreak || stateChanged;
    }

    /**
     * Shows the chart at position 0, one row per alarm at positions 1 to alarms.size(), and a
     * blank footer after them. The layout is read from alarms on each call, so it must change in
     * step with the notify calls.
     */
    private final class OutPowerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public OutPowerAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View types: 1 chart, 2 alarm row, 3 footer, as returned by getItemViewType.
            if (viewType == 1) {
                return new OutPowerChartHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_out_powet_chart, parent, false));
            } else if (viewType == 2) {
                return new OutPowerEventHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_out_powet_event, parent, false));
            } else {
                // The footer is a plain 30 dp view; its holder's view lookups find nothing, and
                // onBindViewHolder never binds the footer.
                View itemView = new View(parent.getContext());
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(30)));
                return new OutPowerEventHolder(itemView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The footer check matches position alarms.size() + 1, so an empty alarm list leaves
            // only the chart and the footer.
            if (position == 0) {
                OutPowerChartHolder chartHolder = (OutPowerChartHolder) holder;
                chartHolder.bindView(position);
            } else if (position == alarms.size() + 1) {
                // 作为footer
            } else {
                OutPowerEventHolder eventHolder = (OutPowerEventHolder) holder;
                eventHolder.bindView(position);
            }

        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 1;
            } else if (position == alarms.size() + 1) {
                return 3;
            } else {
                return 2;
            }
        }

        @Override
        public int getItemCount() {
            // Chart row plus one row per alarm plus the footer, so there are at least two items.
            return 1 + alarms.size() + 1;
        }
    }

    /**
     * Owns the chart row: the chart is set up once in the constructor, and each bind redraws it
     * from the activity's segment lists, alarms and mFirstEntry.
     */
    public class OutPowerChartHolder extends RecyclerView.ViewHolder {
        private LineChart chart;
        private OutPowerChartMarkerV2 markerView;
        private TextView startMarkView;
        private TextView stopMarkView;
        private TextView offMarkView;
        private TextView extraMarkView;
        private TextView stateMarkView;

        public OutPowerChartHolder(View itemView) {
            super(itemView);
            initChart(itemView);
        }

        /**
         * Configures the chart once: drag is allowed and scaling is off, the x axis covers 0 to
         * 1440 minutes of the day and the right axis shows volts. Both renderers are replaced with
         * the subclasses below.
         */
        private void initChart(View itemView) {
            startMarkView = itemView.findViewById(R.id.start_mark);
            stopMarkView = itemView.findViewById(R.id.stop_mark);
            offMarkView = itemView.findViewById(R.id.off_mark);
            markerView = itemView.findViewById(R.id.mark_v2);
            chart = itemView.findViewById(R.id.chart);

            // The marker view is tied to this chart so updateEntry and resetHighlight can place it
            // against the chart.
            markerView.setChartView(chart);
            chart.getLegend().setEnabled(false);
            chart.getDescription().setEnabled(false);
            chart.setLogEnabled(false);
            chart.setTouchEnabled(true);
            chart.setDragEnabled(true);
            chart.setScaleEnabled(false);
            chart.setPinchZoom(true);
            chart.animateXY(500, 500);

            Drawable startDrawable = ContextCompat.getDrawable(chart.getContext(), R.drawable.dc_ic_out_power_start);
            Drawable stopDrawable = ContextCompat.getDrawable(chart.getContext(), R.drawable.dc_ic_out_power_stop);
            Drawable offDrawable = ContextCompat.getDrawable(chart.getContext(), R.drawable.dc_ic_out_power_off);
            startMarkView.setCompoundDrawablesWithIntrinsicBounds(startDrawable, null, null, null);
            stopMarkView.setCompoundDrawablesWithIntrinsicBounds(stopDrawable, null, null, null);
            offMarkView.setCompoundDrawablesWithIntrinsicBounds(offDrawable, null, null, null);
            // The custom renderer is set before getPaintRender is read, so the round stroke cap
            // applies to the renderer actually drawing the lines.
            chart.setRenderer(new OutPowerLineRenderer(chart, chart.getAnimator(), chart.getViewPortHandler()));
            chart.getRenderer().getPaintRender().setStrokeCap(Paint.Cap.ROUND);

            XAxis xAxis = chart.getXAxis();
            // The axis renderer uses the left-axis transformer to map x values to pixels.
            chart.setXAxisRenderer(new TimeAxisRenderer(chart.getViewPortHandler(), xAxis, chart.getTransformer(YAxis.AxisDependency.LEFT)));
            xAxis.setDrawAxisLine(false);
            xAxis.setGridColor(Color.parseColor("#E5E5E5"));
            xAxis.enableGridDashedLine(20f, 20f, 0f);
            xAxis.setGridLineWidth(0.5f);
            xAxis.setAxisMaximum(1440f); //(24 * 60)
            xAxis.setAxisMinimum(0);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTextColor(ContextCompat.getColor(chart.getContext(), R.color.textColorTertiary));
            xAxis.setAvoidFirstLastClipping(true);
            // With a forced count of 5 over 0 to 1440 the labels fall at 0, 360, 720, 1080 and
            // 1440 minutes.
            xAxis.setLabelCount(5, true);
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // Minutes become whole hours, for example 360 / 60 = 6 gives 6:00 and 1440
                    // gives 24:00.
                    return Math.round(value / 60) + ":00";
                }
            });
            YAxis yAxisRight = chart.getAxisRight();
            yAxisRight.setDrawGridLines(true);
            yAxisRight.setDrawAxisLine(false);
            yAxisRight.setMinWidth(50f);
            yAxisRight.setTextColor(ContextCompat.getColor(chart.getContext(), R.color.textColorTertiary));
            // The right axis carries the visible volt labels; renderChart sets its range and
            // disables the left axis.
            yAxisRight.setCenterAxisLabels(true);
            yAxisRight.setXOffset(9f);
            yAxisRight.setGridColor(Color.parseColor("#E5E5E5"));
            yAxisRight.setGridLineWidth(0.5f);
            yAxisRight.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return value + "v";
                }
            });

            // Selection and deselection are forwarded to the marker view so it follows the
            // highlighted point.
            chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    LogUtils.d(TAG, "onValueSelected " + e.toString());
                    markerView.updateEntry(e, h);
                }

                @Override
                public void onNothingSelected() {
                    LogUtils.d(TAG, "onNothingSelected");
                    markerView.resetHighlight();
                }
            });
        }

        /**
         * Builds one line data set for a segment; only the label, line color and fill drawable
         * differ by kind, and any type other than start or stop gets the off style.
         */
        private LineDataSet createDataSet(List<Entry> entries, int type) {
            LineDataSet dataSet;
            if (type == TYPE_START) {
                dataSet = new LineDataSet(entries, "车辆发动区间");
            } else if (type == TYPE_STOP) {
                dataSet = new LineDataSet(entries, "车辆熄火区间");
            } else {
                dataSet = new LineDataSet(entries, "记录仪关机");
            }
            dataSet.setDrawValues(false);
            dataSet.setDrawCircles(false);
            dataSet.setDrawCircleHole(false);
            dataSet.setDrawFilled(true);
            dataSet.setLineWidth(2f);
            dataSet.setDrawHorizontalHighlightIndicator(false);
            dataSet.setDrawVerticalHighlightIndicator(false);
            dataSet.setHighLightColor(Color.parseColor("#C2C2C2"));
            dataSet.setHighlightLineWidth(0.5f);

            if (type == TYPE_START) {
                dataSet.setFillDrawable(ContextCompat.getDrawable(chart.getContext(), R.drawable.bg_chart_fill_start));
                dataSet.setColor(Color.parseColor("#ff68B666"));
                dataSet.setCircleColor(Color.parseColor("#ff68B666"));
            } else if (type == TYPE_STOP) {
                dataSet.setFillDrawable(ContextCompat.getDrawable(chart.getContext(), R.drawable.bg_chart_fill_stop));
                dataSet.setColor(Color.parseColor("#ffFF9A00"));
                dataSet.setCircleColor(Color.parseColor("#ffFF9A00"));
            } else {
                dataSet.setFillDrawable(ContextCompat.getDrawable(chart.getContext(), R.drawable.bg_chart_fill_off));
                dataSet.setColor(Color.parseColor("#ffAAAAAA"));
                dataSet.setCircleColor(Color.parseColor("#ffAAAAAA"));
            }
            return dataSet;
        }

        /**
         * Draws empty axes: one invisible point gives the chart data, so the 10 to 17 V grid shows
         * with touch and markers off.
         */
        private void showEmptyChart() {
            LineData lineData = new LineData();
            YAxis yAxisLeft = chart.getAxisLeft();
            YAxis yAxisRight = chart.getAxisRight();
            List<Entry> entries = new ArrayList<>();
            // The point only exists so the chart has data to lay out the axes; it is hidden below.
            entries.add(new Entry(1, 12));
            LineDataSet dataSet = new LineDataSet(entries, null);
            dataSet.setDrawHighlightIndicators(false);
            dataSet.setDrawValues(false);
            dataSet.setVisible(false);
            lineData.addDataSet(dataSet);

            yAxisLeft.setAxisMaximum(17f);
            yAxisLeft.setAxisMinimum(10);
            yAxisRight.setAxisMaximum(17f);
            yAxisRight.setAxisMinimum(10);

            // Eight forced labels over 10 to 17 give a label at every volt.
            yAxisLeft.setLabelCount(8, true);
            yAxisLeft.setEnabled(false);
            yAxisRight.setLabelCount(8, true);
            yAxisRight.setEnabled(true);
            chart.setTouchEnabled(false);
            chart.setDrawMarkers(false);
            chart.clear();
            chart.getLegend().setEnabled(false);
            chart.setHighlightPerDragEnabled(false);
            chart.setData(lineData);

            markerView.resetHighlight();
        }

        /**
         * Redraws the chart from the segment lists and alarms, with an empty chart when there are
         * no segments. It picks the y range from the lowest plotted value and ends by highlighting
         * the day's first reading.
         */
        private void renderChart() {
            // With no alarm rows below, the card is rounded on all corners; otherwise only the top
            // is rounded so the alarm rows join under it.
            if (alarms.size() == 0) {
                itemView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.dc_bg_white_round16));
            } else {
                itemView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.dc_bg_white_round16_top));
            }
            // The off legend shows only for devices marked by isNewDevice.
            offMarkView.setVisibility(isNewDevice ? View.VISIBLE : View.GONE);
            chart.setDrawMarkers(true);
            chart.setTouchEnabled(true);
            chart.setHighlightPerDragEnabled(true);
            // Alarm lines from the previous bind are removed before the new ones are added.
            chart.getXAxis().removeAllLimitLines();
            YAxis yAxisLeft = chart.getAxisLeft();
            YAxis yAxisRight = chart.getAxisRight();

            LineData lineData = new LineData();
            // No segments of any kind means no data to plot, so the empty chart is shown instead.
            if (startSegments.size() == 0 && stopSegments.size() == 0 && offSegments.size() == 0) {
                showEmptyChart();
                return;
            }
            if (startSegments.size() > 0) {
                for (List<Entry> segment : startSegments) {
                    LineDataSet dataSet = createDataSet(segment, TYPE_START);
                    lineData.addDataSet(dataSet);
                }
            }
            if (stopSegments.size() > 0) {
                for (List<Entry> segment : stopSegments) {
                    LineDataSet dataSet = createDataSet(segment, TYPE_STOP);
                    lineData.addDataSet(dataSet);
                }
            }
            if (offSegments.size() > 0) {
                for (List<Entry> segment : offSegments) {
                    LineDataSet dataSet = createDataSet(segment, TYPE_OFF);
                    lineData.addDataSet(dataSet);
                }
            }

            // Each alarm becomes a dashed vertical line at its minute of the day, for example an
            // alarm 510 minutes after midnight draws at 08:30.
            if (alarms.size() > 0) {
                for (DeviceAlarm alarm : alarms) {
                    if (alarm.getCreateTime() != null) {
                        float minDiff = (float) (alarm.getCreateTime() - mBaseTimeMillis) / (1000 * 60);
                        int minutes = Math.round(minDiff);
                        // Alarms before the selected day's midnight are skipped.
                        if (minutes >= 0) {
                            LimitLine limitLine = new LimitLine(minutes, "");
                            // Type 105 is drawn in one color and any other type in a second color.
                            if (alarm.getAlramType() == 105) {
                                limitLine.setLineColor(Color.parseColor("#FF4657"));
                            } else {
                                limitLine.setLineColor(Color.parseColor("#29B7FF"));
                            }
                            limitLine.enableDashedLine(20, 10, 0);
                            limitLine.setLineWidth(DensityUtils.dp2px(1));
                            chart.getXAxis().addLimitLine(limitLine);
                        }
                    }
                }
            }

            // The y range follows the lowest plotted value: 18 V or more gives 20 to 34 V, 10 V or
            // more gives 10 to 17 V, and lower minimums keep the range from the previous bind.
            float min = lineData.getYMin();
            LogUtils.d(TAG, "  chart  min " + min + " max " + lineData.getYMax());
            if (min >= 18) {
                yAxisLeft.setAxisMinimum(20);
                yAxisLeft.setAxisMaximum(34);
                yAxisRight.setAxisMinimum(20);
                yAxisRight.setAxisMaximum(34);
            } else if (min >= 10) {
                yAxisLeft.setAxisMaximum(17f);
                yAxisLeft.setAxisMinimum(10);
                yAxisRight.setAxisMaximum(17f);
                yAxisRight.setAxisMinimum(10);
            }

            // Eight forced labels over 20 to 34 step by 2 V, and over 10 to 17 by 1 V.
            yAxisLeft.setLabelCount(8, true);
            yAxisLeft.setEnabled(false);
            yAxisRight.setLabelCount(8, true);
            yAxisRight.setEnabled(true);

            // The old data and highlight are cleared before the new data is set.
            chart.clear();
            markerView.resetHighlight();
            chart.setData(lineData);

            LogUtils.i(TAG, " mFirstEntry " + mFirstEntry.toString());
            // Finds the data set holding a point at mFirstEntry's coordinates and highlights that
            // point, so the marker opens on the day's earliest kept reading.
            LineDataSet ds = (LineDataSet) lineData.getDataSetForEntry(mFirstEntry);
            chart.highlightValue(mFirstEntry.getX(), mFirstEntry.getY(), lineData.getIndexOfDataSet(ds));
        }

        /**
         * The position is not used; the chart always redraws from the activity's current state.
         */
        public void bindView(int position) {
            renderChart();
        }
    }

    /**
     * One alarm row of the timeline: a dot, connector lines above and below, the time and a
     * description, chosen by the row's place in the list and the alarm type.
     */
    private final class OutPowerEventHolder extends RecyclerView.ViewHolder {
        private final View dotView;
        private final View topLineView;
        private final View bottomLineView;
        private final TextView timeView;
        private final TextView descView;
        SimpleDateFormat timeFormat;

        public OutPowerEventHolder(View itemView) {
            super(itemView);
            dotView = itemView.findViewById(R.id.dot);
            topLineView = itemView.findViewById(R.id.line1);
            bottomLineView = itemView.findViewById(R.id.line2);
            timeView = itemView.findViewById(R.id.text_tv);
            descView = itemView.findViewById(R.id.text_sub_tv);
            // The time pattern comes from a string resource and is formatted with English digits.
            timeFormat = new SimpleDateFormat(OutPowerCheckActivity.this.getString(R.string.date_format_HHmm), Locale.ENGLISH);
        }

        public void bindView(int position) {
            // The connectors link neighbouring rows: a lone alarm has none, the first has only the
            // lower one, the last only the upper one, and the last row also closes the card with
            // rounded bottom corners.
            if (alarms.size() == 1) {
                topLineView.setVisibility(View.GONE);
                bottomLineView.setVisibility(View.GONE);
                itemView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.dc_bg_white_round16_bottom));
            } else if (position == 1) {
                topLineView.setVisibility(View.GONE);
                bottomLineView.setVisibility(View.VISIBLE);
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
            } else if (position == alarms.size()) {
                topLineView.setVisibility(View.VISIBLE);
                bottomLineView.setVisibility(View.GONE);
                itemView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.dc_bg_white_round16_bottom));
            } else {
                topLineView.setVisibility(View.VISIBLE);
                bottomLineView.setVisibility(View.VISIBLE);
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
            }
            // Adapter position 1 is the first alarm, so the list index is position - 1.
            int aPosition = position - 1;
            DeviceAlarm alarm = alarms.get(aPosition);
            if (alarm.getCreateTime() != null) {
                timeView.setText(timeFormat.format(new Date(alarms.get(aPosition).getCreateTime())));
            } else {
                timeView.setText("");
            }
            if (alarm.getAlramType() != null) {
                // Type 105 gets the stop description and dot; any other type gets the park-off
                // description and dot.
                if (alarm.getAlramType() == 105) {
                    descView.setText(getString(R.string.dc_out_power_stop_des));
                    dotView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.dc_dot_out_power_event_stop));
                } else {
                    descView.setText(getString(R.string.dc_out_power_park_off_des));
                    dotView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.dc_dot_out_power_event_off));
                }
            } else {
                descView.setText("");
            }
        }
    }

    /**
     * 重写 drawLabels：最后一个 X 轴标签超出右侧内容区域时向左移动半个标签宽度
     */
    private static class TimeAxisRenderer extends XAxisRenderer {

        /**
         * Lays out label positions as the library renderer does, then applies its own edge
         * adjustment. The position array holds x,y pairs because pointValuesToPixel converts
         * pairs; only the x slots are filled and used.
         */
        @Override
        protected void drawLabels(Canvas c, float fixedPosition, MPPointF pointF) {
            float angle = mXAxis.getLabelRotationAngle();
            boolean centeringEnabled = mXAxis.isCenterAxisLabelsEnabled();

            // pre allocate to save performance (dont allocate in loop)
            int valueCount = mXAxis.mEntryCount * 2;

            // Two floats per label, so for five labels the array holds ten values.
            float[] position = new float[valueCount];

            for (int i = 0; i < position.length; i += 2) {
                if (centeringEnabled) {
                    position[i] = mXAxis.mCenteredEntries[i / 2];
                } else {
                    position[i] = mXAxis.mEntries[i / 2];
                }
            }

            mTrans.pointValuesToPixel(position);
            for (int i = 0; i < position.length; i += 2) {
                float x = position[i];

                // Labels whose pixel x falls outside the content area are not drawn.
                if (mViewPortHandler.isInBoundsX(x)) {
                    String label = mXAxis.getValueFormatter().getAxisLabel(mXAxis.mEntries[i / 2], mXAxis);
                    if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                        // Only applies with more than one label; the last label is moved only when
                        // its right edge would pass the chart's right content edge.
                        if (i / 2 == mXAxis.mEntryCount - 1 && mXAxis.mEntryCount > 1) {
                            float width = Utils.calcTextWidth(mAxisLabelPaint, label);
                            if (x + width > mViewPortHandler.getChartWidth() - mViewPortHandler.offsetRight()) {
                                x -= width / 2;
                            }
                        } else if (i == 0) {
                            float width = Utils.calcTextWidth(mAxisLabelPaint, label);
                            x += width / 2;
                        }
                    }

                    drawLabel(c, label, x, fixedPosition, pointF, angle);
                }
            }
        }

        public TimeAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
            super(viewPortHandler, xAxis, trans);
        }
    }

    /**
     * Swapped in by initChart; each override only calls the LineChartRenderer method, so drawing
     * is the same as the library renderer.
     */
    private static class OutPowerLineRenderer extends LineChartRenderer {

        public OutPowerLineRenderer(LineDataProvider chart, ChartAnimator animator,
                                    ViewPortHandler viewPortHandler) {
            super(chart, animator, viewPortHandler);
        }

        @Override
        protected void drawHighlightLines(Canvas c, float x, float y, ILineScatterCandleRadarDataSet set) {
            super.drawHighlightLines(c, x, y, set);
        }

        @Override
        protected void drawCircles(Canvas c) {
            super.drawCircles(c);
        }

        @Override
        protected void drawDataSet(Canvas c, ILineDataSet dataSet) {
            super.drawDataSet(c, dataSet);
        }
    }
}
