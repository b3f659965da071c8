/*
 * Shows a one-column hour picker in a dialog and, when the confirm button is pressed, passes the
 * chosen hour to a listener. setTitle and setTime only store values, and setupWindow reads them
 * when the window is built, so they must be called before showing. setupWindow starts the picker
 * at the stored hour, or at the current clock hour if none was set. The picker runs from 1 to 24,
 * and onValueChange copies its value into selectedTime.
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

public class HourPickerDialog extends BaseDialog implements View.OnClickListener, NumberPicker.OnValueChangeListener {

    private String title;
    private OnHourSelectListener listener;
    private Calendar selectedTime = Calendar.getInstance();
    private Calendar nowTime = Calendar.getInstance();
    private int hour;

    public HourPickerDialog(Context context) {
        super(context);
    }

    private NumberPicker hourPicker;

    @Override
    public void setupWindow(Window window) {
        if (selectedTime == null) {
            selectedTime = Calendar.getInstance();
        }
        if (!TextUtils.isEmpty(title)) {
            ((TextView)(window.findViewById(R.id.title))).setText(title);
        } else {
            window.findViewById(R.id.title).setVisibility(View.GONE);
        }

        hourPicker = (NumberPicker)window.findViewById(R.id.hour);

        hourPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Each picker value is shown as that hour with minutes fixed at 0, through the
                // time_hour_minute string resource.
                return getContext().getString(R.string.time_hour_minute, value, 0);
            }
        });

        nowTime.setTime(new Date(System.currentTimeMillis()));
        // The range is 1 to 24 rather than 0 to 23, which is why setTime stores midnight as 24.
        hourPicker.setMaxValue(24);
        hourPicker.setMinValue(1);
        hourPicker.setOnValueChangedListener(this);
        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // A stored hour of 0 counts as unset and falls back to the current hour. setTime stores
        // midnight as 24.
        if (hour  > 0) {
            hourPicker.setValue(hour);
        } else {
            // Current clock hour, 0 to 23, read from nowTime, which was refreshed just above.
            hourPicker.setValue(nowTime.get(Calendar.HOUR_OF_DAY));
        }

        Button btn = (Button) window.findViewById(R.id.btn_left);
        btn.setText(R.string.cancel);
        btn.setOnClickListener(this);
        btn = (Button) window.findViewById(R.id.btn_right);
        btn.setText(R.string.confirm);
        btn.setOnClickListener(this);
    }

    public void setTime(long time) {
        if (selectedTime == null) {
            selectedTime = Calendar.getInstance();
        }
        Date date = new Date(time);
        this.selectedTime.setTime(date);

        // Example: a time of 00:30 gives 0 here and is stored as 24, while 13:05 stays 13.
        hour = selectedTime.get(Calendar.HOUR_OF_DAY);
        if (hour == 0) {
            hour = 24;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Either button closes the dialog. Only the right (confirm) button then reports the
        // picker's current value, which is 1 to 24.
        dismiss();
        if (id == R.id.btn_right && listener != null) {
            listener.onHourSelected(hourPicker.getValue());
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Reads hourPicker, the only picker this dialog registers on, so the value equals newVal.
        // Calendar is lenient by default, so setting 24 rolls over to hour 0 of the next day.
        selectedTime.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_field_hour_layout;
    }

    public void setListener(OnHourSelectListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public interface OnHourSelectListener {
        void onHourSelected(int hour);
    }
}
