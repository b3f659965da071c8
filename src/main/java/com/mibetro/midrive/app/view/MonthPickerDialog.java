/*
 * Lets the user pick a year and month, from the previous year up to the current month, and reports
 * them with a 1-based month to an OnDateSetListener. setSelectedTime and setTitle store values
 * that setupWindow reads when it seeds two NumberPickers. onValueChange mirrors both pickers into
 * selectedCalendar and caps the month at today's month whenever the current year is shown. The
 * confirm button dismisses and passes the picker values on; cancel only dismisses.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.view.BaseDialog;
import com.mibetro.midrive.base.ui.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * 月选择弹窗
 */
public class MonthPickerDialog extends BaseDialog implements NumberPicker.OnValueChangeListener, View.OnClickListener {
    /**
     * Calendar's lowest month index is 0 under the Gregorian calendar, so the month picker starts
     * at 1.
     */
    private int minMonth = Calendar.getInstance().getActualMinimum(Calendar.MONTH) + 1;
    private OnDateSetListener dateSetListener;
    private CharSequence title;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private int selectedYear;
    private int selectedMonth;
    /**
     * Mirrors the pickers' year and month; setSelectedTime also derives selectedYear and
     * selectedMonth from it.
     */
    private Calendar selectedCalendar = Calendar.getInstance();
    /**
     * Reset to now in setupWindow and used as the upper bound for both year and month.
     */
    private Calendar todayCalendar = Calendar.getInstance();


    public interface OnDateSetListener {
        void onDateSet(int year, int month);
    }

    public MonthPickerDialog(Context context) {
        super(context, R.style.cloud_gallery_time_filter);
    }


    public MonthPickerDialog(Context context, int style) {
        super(context, style);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_cloud_gallery_time_filter;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Stores Calendar's 0-based month, one less than the picker's 1-based value.
        selectedCalendar.set(Calendar.YEAR, yearPicker.getValue());
        selectedCalendar.set(Calendar.MONTH, monthPicker.getValue() - 1);
        // Reset to 12 first so switching to the previous year lifts the cap; for example, with the
        // current month 6 the current year allows 1 to 6 and the previous year 1 to 12.
        monthPicker.setMaxValue(12);
        if (yearPicker.getValue() == todayCalendar.get(Calendar.YEAR)) {
            monthPicker.setMaxValue(todayCalendar.get(Calendar.MONTH) + 1);
        }
    }

    @Override
    public void setupWindow(Window window) {
        if (selectedCalendar == null) {
            selectedCalendar = Calendar.getInstance();
        }
        if (!TextUtils.isEmpty(title)) {
            ((TextView) window.findViewById(R.id.title)).setText(title);
        } else {
            window.findViewById(R.id.title).setVisibility(View.GONE);
        }
        //初始化年
        yearPicker = ((NumberPicker) window.findViewById(R.id.year));
        //初始化月
        monthPicker = ((NumberPicker) window.findViewById(R.id.month));
        Date serverTime = new Date(System.currentTimeMillis());
        todayCalendar.setTime(serverTime);
        yearPicker.setMaxValue(todayCalendar.get(Calendar.YEAR));
        // Only the current and the previous year can be chosen.
        yearPicker.setMinValue(todayCalendar.get(Calendar.YEAR) - 1);
        yearPicker.setOnValueChangedListener(this);
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // 0 means setSelectedTime was never called, so the current year and month are used.
        if (selectedYear > 0) {
            yearPicker.setValue(selectedYear);
        } else {
            yearPicker.setValue(todayCalendar.get(Calendar.YEAR));
        }
        // The month cap is set before the month value, so a month later than today cannot be
        // selected in the current year.
        if (yearPicker.getValue() == todayCalendar.get(Calendar.YEAR)) {
            monthPicker.setMaxValue(todayCalendar.get(Calendar.MONTH) + 1);
        } else {
            monthPicker.setMaxValue(12);
        }
        monthPicker.setMinValue(minMonth);
        monthPicker.setOnValueChangedListener(this);
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if (selectedMonth > 0) {
            monthPicker.setValue(selectedMonth);
        } else {
            monthPicker.setValue(todayCalendar.get(Calendar.MONTH) + 1);
        }
        selectedCalendar.set(Calendar.YEAR, yearPicker.getValue());
        selectedCalendar.set(Calendar.MONTH, monthPicker.getValue() - 1);
        Button btnLeft = (Button) window.findViewById(R.id.btn_left);
        btnLeft.setText(R.string.cancel);
        btnLeft.setOnClickListener(this);
        Button btnRight = (Button) window.findViewById(R.id.btn_right);
        btnRight.setText(R.string.confirm);
        btnRight.setOnClickListener(this);
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        this.dateSetListener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * Splits the time into a year and a 1-based month for setupWindow, so it takes effect only
     * when called before the dialog is set up.
     */
    public void setSelectedTime(long defaultTimeInMillis) {
        if (selectedCalendar == null) {
            selectedCalendar = Calendar.getInstance();
        }
        selectedCalendar.setTime(new Date(defaultTimeInMillis));
        selectedYear = selectedCalendar.get(Calendar.YEAR);
        selectedMonth = selectedCalendar.get(Calendar.MONTH) + 1;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Either button closes the dialog; only the right one reports, passing the picker's
        // 1-based month.
        dismiss();
        if (id == R.id.btn_right) {
            if (dateSetListener != null) {
                dateSetListener.onDateSet(yearPicker.getValue(), monthPicker.getValue());
            }
        }
    }
}
