/*
 * Shows a year and month picker in a dialog and reports the chosen pair through
 * OnDateSelectedListener when the confirm button is pressed. Callers store settings such as the
 * title, labels, selected time, lowest year and date range before the dialog is displayed, and
 * setupWindow reads them to configure the pickers. setDateRange also applies its limits directly
 * if the pickers already exist. Every change to either picker runs onValueChange, which recomputes
 * the month range for the shown year. With isLimitMax true, maxYear and maxMonth cap the
 * selection; with it false, they mark the earliest selectable year and month, and today's date
 * caps it.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Dialog for selecting a year and a month.
 */

public class DateSelectorDialog extends BaseDialog implements NumberPicker.OnValueChangeListener, View.OnClickListener {

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month);
    }

    private static final String TAG = "DateSelectorDialog";

    private static final int MIN_MONTH = 1;
    private static final int MAX_MONTH = 12;

    private int minMonth = MIN_MONTH;
    /**
     * Both stay 0 until setDateRange receives a non-null maxDate; setupWindow treats both being 0
     * as no range set.
     */
    private int maxMonth;
    /**
     * Lowest year offered by the year picker; setMinDate replaces it with the year of its date.
     */
    private int minYear = 2016;
    private int maxYear;
    private boolean showLabels = false;
    /**
     * calendar mirrors the picker values with a 0-based month. todayCalendar is refreshed to the
     * current time in setupWindow and serves as the today cap.
     */
    private Calendar calendar = Calendar.getInstance();
    private Calendar todayCalendar = Calendar.getInstance();

    /**
     * Both are 1-based; 0 means unset, and setupWindow then falls back to today's year or month.
     */
    private int selectedYear, selectedMonth;
    private NumberPicker yearPicker, monthPicker;

    private OnDateSelectedListener listener;

    private CharSequence title;

    /**
     * Decides how maxYear and maxMonth are read: as an upper cap when true, and as the lowest year
     * and month when false.
     */
    private boolean isLimitMax =false;

    public DateSelectorDialog(Context context) {
        super(context);
    }

    public DateSelectorDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Shows the year and month labels - disabled by default.
     */
    public void enableLabels() {
        this.showLabels = true;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    @Override
    public int getLayoutId() {
        return R.layout.base_date_selector_dialog;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Calendar months are 0-based while the picker shows 1 to 12, hence the minus one.
        calendar.set(Calendar.YEAR, yearPicker.getValue());
        calendar.set(Calendar.MONTH, monthPicker.getValue() - 1);
        // With isLimitMax false and maxMonth 4, landing on maxYear offers months 4 to 12. Any
        // other year first resets the range to 1 to 12.
        if (yearPicker.getValue() == maxYear) {
            if (isLimitMax) {
                monthPicker.setMaxValue(maxMonth);
                monthPicker.setMinValue(MIN_MONTH);
            } else {
                monthPicker.setMinValue(maxMonth);
                monthPicker.setMaxValue(MAX_MONTH);
            }
        } else {
            monthPicker.setMaxValue(MAX_MONTH);
            monthPicker.setMinValue(MIN_MONTH);
        }
        // The today check runs last so it overrides the range above. Without the max limit the
        // current month becomes the top, so with maxMonth 4 and today in month 7, a year that is
        // both maxYear and today's year offers 4 to 7.
        if (yearPicker.getValue() == todayCalendar.get(Calendar.YEAR)) {
            if (isLimitMax) {
                monthPicker.setMaxValue(maxMonth);
            } else {
                monthPicker.setMaxValue(todayCalendar.get(Calendar.MONTH) + 1);
            }
        }
    }

    @Override
    public void setupWindow(Window window) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }

        if (!TextUtils.isEmpty(title)) {
            ((TextView) window.findViewById(R.id.title)).setText(title);
        } else {
            window.findViewById(R.id.title).setVisibility(View.GONE);
        }

        yearPicker = (NumberPicker) window.findViewById(R.id.year);
        monthPicker = (NumberPicker) window.findViewById(R.id.month);

        //Limit year range to the current year
        todayCalendar.setTime(new Date(System.currentTimeMillis()));
        // Years run from minYear up to today's year; a stored range from setDateRange may replace
        // these bounds at the end of this method.
        yearPicker.setMaxValue(todayCalendar.get(Calendar.YEAR));
        yearPicker.setMinValue(minYear);
        yearPicker.setOnValueChangedListener(this);
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        yearPicker.setWrapSelectorWheel(false);

        //Set selected value if present
        if (selectedYear > 0) {
            yearPicker.setValue(selectedYear);
        } else {
            yearPicker.setValue(todayCalendar.get(Calendar.YEAR));
        }

        // The month maximum follows the year just chosen, so months after today's are hidden in
        // the current year.
        if (yearPicker.getValue() == todayCalendar.get(Calendar.YEAR)) {
            monthPicker.setMaxValue(todayCalendar.get(Calendar.MONTH) + 1);
        } else {
            monthPicker.setMaxValue(MAX_MONTH);
        }

        // Single-digit months are zero-padded, so 3 reads as 03.
        monthPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                if (value < 10) {
                    return "0" + value;
                } else {
                    return String.valueOf(value);
                }
            }
        });
        // minMonth is only ever MIN_MONTH, since nothing reassigns it.
        monthPicker.setMinValue(minMonth);
        monthPicker.setOnValueChangedListener(this);
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        //Set selected value if present
        if (selectedMonth > 0) {
            monthPicker.setValue(selectedMonth);
        } else {
            monthPicker.setValue(todayCalendar.get(Calendar.MONTH) + 1);
        }
        monthPicker.setWrapSelectorWheel(false);

        //Sync the calendar with the selected year/month
        calendar.set(Calendar.YEAR, yearPicker.getValue());
        calendar.set(Calendar.MONTH, monthPicker.getValue() - 1);

        //Show labels if enabled
        if (showLabels) {
            yearPicker.setLabel(getContext().getString(R.string.year));
            monthPicker.setLabel(getContext().getString(R.string.month));
        }

        Button leftBtn = (Button) window.findViewById(R.id.btn_left);
        leftBtn.setText(R.string.cancel);
        leftBtn.setOnClickListener(this);
        Button rightBtn = (Button) window.findViewById(R.id.btn_right);
        rightBtn.setText(R.string.confirm);
        rightBtn.setOnClickListener(this);
        // The range is applied last so that values stored by setDateRange before the pickers
        // existed override the today-based bounds set above.
        if (maxYear > 0 || maxMonth > 0) {
            if (isLimitMax) {
                yearPicker.setMaxValue(maxYear);
                yearPicker.setMinValue(minYear);
                limitMonthsToMaxYear();
            } else {
                // In this mode maxYear becomes the lowest year and today's year the highest.
                yearPicker.setMinValue(maxYear);
                yearPicker.setMaxValue(todayCalendar.get(Calendar.YEAR));
                updateMonthRange();
            }
        }
    }

    private void limitMonthsToMaxYear() {
        // For years at or after maxYear, months stop at maxMonth; earlier years show all twelve.
        if (yearPicker.getValue() >= maxYear) {
            monthPicker.setMinValue(MIN_MONTH);
            monthPicker.setMaxValue(maxMonth);
        } else {
            resetMonthRange();
        }
    }

    private void updateMonthRange() {
        // With maxMonth 3 and today in month 7, a year that is both maxYear and today's year
        // offers 3 to 7. maxYear alone offers 3 to 12, today's year alone offers 1 to 7, and any
        // other year offers 1 to 12.
        if (isMaxYear() && isCurrentYear()) {
            setMinMonthToStart();
            limitMonthsToToday();
        } else if (isMaxYear()) {
            setMinMonthToStart();
            monthPicker.setMaxValue(MAX_MONTH);
        } else if (isCurrentYear()) {
            monthPicker.setMinValue(MIN_MONTH);
            limitMonthsToToday();
        } else {
            resetMonthRange();
        }
    }

    private void resetMonthRange() {
        monthPicker.setMinValue(MIN_MONTH);
        monthPicker.setMaxValue(MAX_MONTH);
    }

    private boolean isCurrentYear() {
        return yearPicker.getValue() == todayCalendar.get(Calendar.YEAR);
    }

    private boolean isMaxYear() {
        return yearPicker.getValue() == maxYear;
    }

    private void limitMonthsToToday() {
        monthPicker.setMaxValue(todayCalendar.get(Calendar.MONTH) + 1);
    }

    /**
     * Uses maxMonth as the lowest month, which is the start month when isLimitMax is false.
     */
    private void setMinMonthToStart() {
        monthPicker.setMinValue(maxMonth);
    }

    public Date getMonthEndDate() {
        Calendar c = Calendar.getInstance();
        // Passing the 1-based picker month as Calendar's 0-based month lands on the first of the
        // following month at 00:00:00, and subtracting 1000 ms gives the last second of the
        // selected month. Picker month 2 yields the first of March, so the result is the last
        // second of February. Month 12 rolls over into January of the next year.
        c.set(yearPicker.getValue(), monthPicker.getValue(), 1, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.setTimeInMillis(c.getTimeInMillis() - 1000);
        return c.getTime();

    }

    public Date getMonthStartDate() {
        Calendar c = Calendar.getInstance();
        // Gives midnight on the first day of the selected month, with milliseconds cleared so the
        // value is exact to the second.
        c.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();

    }

    /**
     * Only records the year and the 1-based month; the pickers take them when setupWindow runs.
     */
    public void setSelectedMillis(long time) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        calendar.setTime(new Date(time));
        this.selectedYear = calendar.get(Calendar.YEAR);
        this.selectedMonth = calendar.get(Calendar.MONTH) + 1;
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The dialog closes for either button, and only the confirm button reports the values, as
        // year and 1-based month.
        dismiss();
        if (id == R.id.btn_right) {
            if (listener != null) {
                listener.onDateSelected(yearPicker.getValue(), monthPicker.getValue());
            }
        }
    }

    /**
     * Needs setupWindow to have run first, since it writes straight into the pickers.
     */
    public void setDate(Date date) {
        if (date == null) {
            return;
        }
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);

        yearPicker.setValue(instance.get(Calendar.YEAR));
        monthPicker.setValue(instance.get(Calendar.MONTH) + 1);
    }

    /**
     * Stores maxDate's year and 1-based month; a null maxDate keeps the earlier values. If the
     * pickers exist, the range is applied now; otherwise setupWindow applies it later. minDate
     * here only moves the current selection and needs the pickers. It does not change the lowest
     * year, which setMinDate does.
     */
    public void setDateRange(Date minDate, Date maxDate, boolean isLimitMax) {
        Calendar instance = Calendar.getInstance();
        this.isLimitMax = isLimitMax;
        if (maxDate != null) {
            instance.setTime(maxDate);
            maxYear = instance.get(Calendar.YEAR);
            maxMonth = instance.get(Calendar.MONTH) + 1;
        }
        if (yearPicker != null) {
            if (isLimitMax) {
                yearPicker.setMaxValue(maxYear);
                yearPicker.setMinValue(minYear);
                limitMonthsToMaxYear();
            } else {
                yearPicker.setMinValue(maxYear);
                yearPicker.setMaxValue(todayCalendar.get(Calendar.YEAR));
                updateMonthRange();
            }
        }
        if (minDate != null && yearPicker != null) {
            instance.setTime(minDate);
            yearPicker.setValue(instance.get(Calendar.YEAR));
            monthPicker.setValue(instance.get(Calendar.MONTH) + 1);
        }
    }

    /**
     * Changes only the lowest year used by the next setupWindow; the month of minDate is ignored.
     */
    public void setMinDate(Date minDate) {
        if (minDate == null) {
            return;
        }
        Calendar instance = Calendar.getInstance();
        instance.setTime(minDate);
        this.minYear = instance.get(Calendar.YEAR);
    }
}
