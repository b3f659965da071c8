/*
 * Shows a dialog in which the user picks a whole-number pressure on a NumberPicker bounded by the
 * configured minimum and maximum, with cancel and confirm buttons. The caller sets the title,
 * formatter, bounds, start value and listener through the setters. setupWindow reads those fields
 * when it builds the window, so they take effect only if set before it runs. Values 24, 28 and 29
 * carry a recommendation label, which is recomputed each time the picker value changes, and
 * confirming hands the picker's value to the listener.
 */
package com.mibetro.tirepressure.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mibetro.midrive.base.ui.view.BaseDialog;
import com.mibetro.midrive.base.ui.widget.NumberPicker;
import com.mibetro.tirepressure.R;

public class PressurePickerDialog extends BaseDialog implements View.OnClickListener, NumberPicker.OnValueChangeListener {

    private OnValueSelectedListener listener;
    private String title;
    /**
     * Start value for the picker; it also chooses the first label shown. If its setter is never
     * called it is 0.
     */
    private int currentValue;
    private NumberPicker picker;
    private PressureFormatter formatter;
    /**
     * Both bounds stay 0 unless their setters are called before setupWindow.
     */
    private int maxValue;
    private int minValue;

    public PressurePickerDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.tp_dialog_picker;
    }

    @Override
    public void setupWindow(Window window) {
        // An empty or null title hides the title view rather than showing blank text.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) window.findViewById(R.id.title)).setText(title);
        } else {
            window.findViewById(R.id.title).setVisibility(View.GONE);
        }
        picker = (NumberPicker) window.findViewById(R.id.content);
        if (formatter != null) {
            picker.setFormatter(formatter);
        }
        // Uses the same value-to-label mapping as onValueChange, so the label is already right
        // before the first scroll: 24, 28 and 29 get their recommendation strings and any other
        // value clears the label.
        if (currentValue == 24) {
            picker.setLabel(getContext().getString(R.string.tp_device_setting_pressure_small_car_recommend));
        } else if (currentValue == 28) {
            picker.setLabel(getContext().getString(R.string.tp_device_setting_pressure_pickup_trucks_recommend));
        } else if (currentValue == 29) {
            picker.setLabel(getContext().getString(R.string.tp_device_setting_pressure_business_car_recommend));
        } else {
            picker.setLabel("");
        }
        picker.setMaxValue(maxValue);
        picker.setMinValue(minValue);
        picker.setValue(currentValue);
        picker.setOnValueChangedListener(this);
        // Keeps the picker's child views from taking focus.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        Button button = (Button) window.findViewById(R.id.btn_left);
        button.setText(com.mibetro.midrive.base.R.string.cancel);
        button.setOnClickListener(this);
        button = (Button) window.findViewById(R.id.btn_right);
        button.setText(com.mibetro.midrive.base.R.string.confirm);
        button.setOnClickListener(this);
    }

    /**
     * Keeps the label in step with the scrolled value, using the mapping from setupWindow, then
     * sets the value on the picker that raised the event.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (newVal == 24) {
            picker.setLabel(getContext().getString(R.string.tp_device_setting_pressure_small_car_recommend));
        } else if (newVal == 28) {
            picker.setLabel(getContext().getString(R.string.tp_device_setting_pressure_pickup_trucks_recommend));
        } else if (newVal == 29) {
            picker.setLabel(getContext().getString(R.string.tp_device_setting_pressure_business_car_recommend));
        } else {
            picker.setLabel("");
        }
        picker.setValue(newVal);
    }

    /**
     * Either button dismisses the dialog first. Only the confirm button then reports the picker's
     * current value, and nothing is reported when no listener is set.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        dismiss();

        if (viewId == R.id.btn_right) {
            if(listener != null){
                listener.onValueSelected(picker.getValue());
            }
        }
    }

    public void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
    }

    public interface OnValueSelectedListener {
        void onValueSelected(int value);
    }

    /**
     * Narrows NumberPicker.Formatter to a pressure-specific type for setFormatter; it adds no
     * methods.
     */
    public interface PressureFormatter extends NumberPicker.Formatter {

    }

    public void setFormatter(PressureFormatter formatter) {
        this.formatter = formatter;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setListener(OnValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setTitleText(String title) {
        this.title = title;
    }
}
