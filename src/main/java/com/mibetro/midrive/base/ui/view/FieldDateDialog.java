/*
 * Shows a year, month and day picker in a dialog and reports the confirmed date, with a 1-based
 * month, through OnFieldDateSelectedListener. Callers set the title, the preselected time and the
 * unlimited-year flag before the dialog is shown, because setupWindow reads them when it builds
 * the pickers. By default years run from 1900 to today's year, and the month and day ranges end at
 * today. The unlimited flag raises the top year to 3000 and drops those today caps. Each change to
 * the year or month picker runs onValueChange, which recomputes the month and day limits.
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
import java.util.Locale;

public class FieldDateDialog extends BaseDialog implements View.OnClickListener, NumberPicker.OnValueChangeListener {

    //回调接口
    public interface OnFieldDateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }

    private NumberPicker yearPicker, monthPicker, dayPicker;
    private String title;
    private OnFieldDateSelectedListener listener;
    /**
     * The month is 1-based. A value of 0 means unset, and setupWindow then uses today's value
     * instead.
     */
    private int selectedYear, selectedMonth, selectedDay;
    private Calendar calendar = Calendar.getInstance();
    private Calendar todayCalendar = Calendar.getInstance();
    /**
     * Set in setupWindow; the picker labels are filled only for a Chinese default locale.
     */
    private boolean isChinese;
    /**
     * When true, years go up to 3000 and the today caps on month and day are skipped.
     */
    private boolean isUnlimitedYear;

    public FieldDateDialog(Context context) {
        super(context);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        //Update day range and attributes according to selected year/month
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, yearPicker.getValue());
        calendar.set(Calendar.MONTH, monthPicker.getValue() - 1);
        // Because the day was set to 1 first, this is the length of the chosen month. Had the day
        // stayed at 31 with February chosen, the lenient Calendar would roll into March and report
        // 31.
        int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The month maximum is reset to 12 before the today cap is reapplied, so leaving the
        // current year restores all twelve months.
        monthPicker.setMaxValue(12);
        dayPicker.setMaxValue(lastDay);
        if (!isUnlimitedYear && yearPicker.getValue() == todayCalendar.get(Calendar.YEAR)) {
            monthPicker.setMaxValue(todayCalendar.get(Calendar.MONTH) + 1);
        }
        // Days are capped only when both year and month are today's; on day 15 of the current
        // month, the day picker stops at 15.
        if (!isUnlimitedYear && yearPicker.getValue() == todayCalendar.get(Calendar.YEAR) &&
                monthPicker.getValue() == todayCalendar.get(Calendar.MONTH) + 1) {
            dayPicker.setMaxValue(todayCalendar.get(Calendar.DAY_OF_MONTH));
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
        // Only language codes are compared, so any Chinese regional locale counts.
        isChinese = Locale.getDefault().getLanguage().equals(new Locale("zh").getLanguage());
        yearPicker = (NumberPicker) window.findViewById(R.id.year);
        yearPicker.setLabel(isChinese ? getContext().getString(R.string.field_date_dailog_year) : "");
        monthPicker = (NumberPicker) window.findViewById(R.id.month);
        monthPicker.setLabel(isChinese ? getContext().getString(R.string.field_date_dailog_month) : "");
        dayPicker = (NumberPicker) window.findViewById(R.id.day);
        dayPicker.setLabel(isChinese ? getContext().getString(R.string.field_date_dailog_date) : "");
        //Limit year range to the current year
        todayCalendar.setTime(new Date(System.currentTimeMillis()));
        if (!isUnlimitedYear) {
            yearPicker.setMaxValue(todayCalendar.get(Calendar.YEAR));
        } else {
            yearPicker.setMaxValue(3000);
        }
        // The lowest year is 1900 in both modes.
        yearPicker.setMinValue(1900);
        yearPicker.setOnValueChangedListener(this);
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        //Set selected value if present
        if (selectedYear > 0) {
            yearPicker.setValue(selectedYear);
        } else {
            yearPicker.setValue(todayCalendar.get(Calendar.YEAR));
        }

        if (!isUnlimitedYear && yearPicker.getValue() == todayCalendar.get(Calendar.YEAR)) {
            monthPicker.setMaxValue(todayCalendar.get(Calendar.MONTH) + 1);
        } else {
            monthPicker.setMaxValue(12);
        }

        monthPicker.setMinValue(1);
        monthPicker.setOnValueChangedListener(this);
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        //Set selected value if present
        if (selectedMonth > 0) {
            monthPicker.setValue(selectedMonth);
        } else {
            monthPicker.setValue(todayCalendar.get(Calendar.MONTH) + 1);
        }

        //Update day range and attributes according to selected year/month
        calendar.set(Calendar.YEAR, yearPicker.getValue());
        calendar.set(Calendar.MONTH, monthPicker.getValue() - 1);
        // Calendar reports the length of the selected month, 28 to 31, including leap-year
        // Februaries.
        int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        dayPicker.setMaxValue(lastDay);
        if (!isUnlimitedYear && yearPicker.getValue() == todayCalendar.get(Calendar.YEAR) &&
                monthPicker.getValue() == todayCalendar.get(Calendar.MONTH) + 1) {
            dayPicker.setMaxValue(todayCalendar.get(Calendar.DAY_OF_MONTH));
        }

        dayPicker.setMinValue(1);
        dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        //Set selected value if present
        if (selectedDay > 0) {
            dayPicker.setValue(selectedDay);
        } else {
            dayPicker.setValue(todayCalendar.get(Calendar.DAY_OF_MONTH));
        }

        Button leftBtn = (Button) window.findViewById(R.id.btn_left);
        leftBtn.setText(R.string.cancel);
        leftBtn.setOnClickListener(this);
        Button rightBtn = (Button) window.findViewById(R.id.btn_right);
        rightBtn.setText(R.string.confirm);
        rightBtn.setOnClickListener(this);
    }


    /**
     * Only records the year, 1-based month and day; they take effect when setupWindow runs.
     */
    public void setSelectedMillis(long time) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        calendar.setTime(new Date(time));
        this.selectedYear = calendar.get(Calendar.YEAR);
        this.selectedMonth = calendar.get(Calendar.MONTH) + 1;
        this.selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Either button closes the dialog. Only confirm then calls the listener, with the current
        // picker values.
        dismiss();
        if (id == R.id.btn_right) {
            if (listener != null) {
                listener.onDateSelected(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
            }
        }
    }


    /**
     * Must be called before the dialog is shown, because setupWindow reads it to set the year
     * range.
     */
    public void setUnlimitedYear(boolean isUnlimitedYear){
        this.isUnlimitedYear=isUnlimitedYear;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_field_date;
    }

    public void setOnFieldDateSelectedListener(OnFieldDateSelectedListener listener) {
        this.listener = listener;
    }

    /** Same as setOnFieldDateSelectedListener. */
    public void setOnDateSelectedListener(OnFieldDateSelectedListener listener) {
        setOnFieldDateSelectedListener(listener);
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
