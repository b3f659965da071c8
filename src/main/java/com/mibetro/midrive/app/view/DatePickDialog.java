/*
 * Shows a date-time picker with a text preview and returns the chosen date and its text to a
 * callback on confirm. setInitialDate stores a date that setupWindow uses to seed the picker,
 * defaulting to now. The picker's listener keeps selectedDate, selectedText and the preview in
 * step; the sure button sends them through onConfirm and the cancel button only dismisses.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.util.Consumer;
import androidx.core.util.Pair;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.view.BaseDialog;
import com.mibetro.midrive.base.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期选择弹窗
 */
public class DatePickDialog extends BaseDialog {

    private static final String TAG = "DatePickViewDialog";
    TextView dateText;
    /**
     * Optional; when null the confirm button only closes the dialog.
     */
    private Consumer<Pair<Date, String>> callback;
    private Date selectedDate;
    /**
     * The picker's own text for the selection, which onConfirm prefers over dateFormat output when
     * it is not empty.
     */
    private String selectedText;
    public SimpleDateFormat dateFormat;

    public DatePickDialog(Context context) {
        super(context);
        // The pattern comes from a string resource; Locale.ENGLISH fixes the formatting symbols
        // regardless of the device locale.
        dateFormat = new SimpleDateFormat(context.getString(R.string.date_format_yyyyMMddHHmm), Locale.ENGLISH);

    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_feedback_time_pick;
    }

    @Override
    public void setupWindow(Window window) {
        DatePickerView dp = window.findViewById(R.id.pickView);
        // selectedDate is read only here, so setInitialDate moves the picker only if it is called
        // before the window is set up.
        Date defaultDate = selectedDate;
        if (defaultDate == null) {
            defaultDate = new Date();
        }
        dp.setSelectDate(defaultDate.getTime());
        dateText = window.findViewById(R.id.tvDate);
        dateText.setText(dateFormat.format(defaultDate));
        dp.setOnSelectCheckListener(new DatePickerView.DateSelectListener() {
            @Override
            public void onDateTextChanged(String selected) {
                selectedText = selected;
                LogUtils.d(TAG, "onSelected: " + selected);
            }

            @Override
            public void onDateChanged(Date selected) {
                LogUtils.d(TAG, "onSelected: "+selected.toString());
                selectedDate = selected;
                dateText.setText(dateFormat.format(selected));
            }
        });

        window.findViewById(R.id.tvCancel).setOnClickListener(this::onCancel);
        window.findViewById(R.id.tvSure).setOnClickListener(this::onConfirm);
    }

    private void onCancel(View view) {
        dismiss();
    }

    /**
     * The date falls back to now when none was set.
     * The text falls back to that date, formatted, when the picker never sent any.
     */
    private void onConfirm(View view) {
        if (callback != null) {
            Date date = selectedDate == null ? new Date() : selectedDate;
            callback.accept(Pair.create(
                    date,
                            TextUtils.isEmpty(selectedText) ? dateFormat.format(date) : selectedText));
        }

        dismiss();
    }


    public void setCallback(Consumer<Pair<Date, String>> callback) {
        this.callback = callback;
    }


    /**
     * Sets both the picker's starting position and the date onConfirm falls back to.
     */
    public void setInitialDate(long timestamp) {
        this.selectedDate = new Date(timestamp);
    }
}
