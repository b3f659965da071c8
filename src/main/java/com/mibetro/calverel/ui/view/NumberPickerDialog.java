/*
 * Dialog wrapping a NumberPicker with a title and cancel and confirm buttons. The setters only
 * store values, and setupWindow reads them all, so they take effect only if set before it runs.
 * While the user scrolls, onValueChange relabels the picker for a few specific values. Confirm
 * reports the picker's current value to the listener.
 */
package com.mibetro.calverel.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.ui.view.BaseDialog;
import com.mibetro.midrive.base.ui.widget.NumberPicker;

public class NumberPickerDialog extends BaseDialog implements View.OnClickListener, NumberPicker.OnValueChangeListener {

    private String titleText;
    private String[] displayedValues;
    private PickerFormatter formatter;
    private ConfirmListener confirmListener;
    private int maxValue;
    private NumberPicker picker;
    /**
     * Initial picker value; setupWindow checks it against the same three values as onValueChange,
     * so the first label matches the starting value.
     */
    private int selectedValue;
    private int minValue;

    public NumberPickerDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.tire_pressure_dialog_picker;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Only 24, 28 and 29 carry a label from string resources, and any other value clears it.
        // The same mapping is repeated in setupWindow, and both copies must change together.
        if (newVal == 24) {
            picker.setLabel(getContext().getString(R.string.dc_cars_to_recommend));
        } else if (newVal == 28) {
            picker.setLabel(getContext().getString(R.string.dc_pickup_truck_recommendation));
        } else if (newVal == 29) {
            picker.setLabel(getContext().getString(R.string.dc_commercial_vehicle_recommendation));
        } else {
            picker.setLabel("");
        }
        picker.setValue(newVal);
    }

    @Override
    public void setupWindow(Window window) {

        // An empty or null title hides the title view instead of showing blank text.
        if (!TextUtils.isEmpty(titleText)) {
            TextView textView = window.findViewById(R.id.title);
            textView.setText(titleText);
        } else {
            window.findViewById(R.id.title).setVisibility(View.GONE);
        }
        picker = (NumberPicker) window.findViewById(R.id.content);
        if (formatter != null) {
            picker.setFormatter(formatter);
        }
        if (selectedValue == 24) {
            picker.setLabel(getContext().getString(R.string.dc_cars_to_recommend));
        } else if (selectedValue == 28) {
            picker.setLabel(getContext().getString(R.string.dc_pickup_truck_recommendation));
        } else if (selectedValue == 29) {
            picker.setLabel(getContext().getString(R.string.dc_commercial_vehicle_recommendation));
        } else {
            picker.setLabel("");
        }
        picker.setMaxValue(maxValue);
        picker.setMinValue(minValue);
        picker.setValue(selectedValue);
        picker.setDisplayedValues(displayedValues);
        picker.setOnValueChangedListener(this);
        // Blocking descendant focus keeps the picker's child views from taking focus.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        Button left = (Button) window.findViewById(R.id.btn_left);
        left.setText(com.mibetro.midrive.base.R.string.cancel);
        left.setOnClickListener(this);

        Button confirm = (Button) window.findViewById(R.id.btn_right);
        confirm.setText(com.mibetro.midrive.base.R.string.confirm);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // The dialog is dismissed before the callback, but picker is a field, so getValue still
        // reads the value shown at the moment of the click.
        dismiss();
        // Only the right button confirms; the left button just closes.
        if (id == R.id.btn_right) { //confirm
            if (confirmListener != null) {
                confirmListener.onConfirm(picker.getValue());
            }
        }
    }

    public void setSelectedValue(int selectedValue) {
        this.selectedValue = selectedValue;
    }

    public void setDisplayedValues(String[] displayedValues) {
        this.displayedValues = displayedValues;
    }

    /**
     * Marker type over NumberPicker.Formatter; with no formatter set, the picker keeps its own
     * formatting.
     */
    public interface PickerFormatter extends NumberPicker.Formatter {

    }

    public interface ConfirmListener {
        void onConfirm(int selectedValue);
    }

    public void setFormatter(PickerFormatter formatter) {
        this.formatter = formatter;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }
}
