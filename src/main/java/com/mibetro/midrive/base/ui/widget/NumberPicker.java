package com.mibetro.midrive.base.ui.widget;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The platform number picker with an optional label shown after the selected value (for example
 * the "year" suffix of a date picker), and a value-change listener that receives this class.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    private String label = "";
    private Formatter valueFormatter;

    public NumberPicker(Context context) {
        super(context);
        installFormatter();
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        installFormatter();
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        installFormatter();
    }

    /** Text shown after the selected value, a space between; null or empty shows the bare value. */
    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        installFormatter();
    }

    public String getLabel() {
        return label;
    }

    /** The formatter for the value itself; the label is still appended to what it returns. */
    @Override
    public void setFormatter(Formatter formatter) {
        this.valueFormatter = formatter;
        installFormatter();
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        if (listener == null) {
            super.setOnValueChangedListener(null);
            return;
        }
        super.setOnValueChangedListener((picker, oldVal, newVal) -> listener.onValueChange(NumberPicker.this, oldVal, newVal));
    }

    private void installFormatter() {
        // The centre field shows the formatted text, as the rows around it do: the platform's
        // input filter on it keeps only digits ("26" for "2.6 BAR", nothing for "Turn on now").
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EditText) {
                ((EditText) getChildAt(i)).setFilters(new InputFilter[0]);
            }
        }
        super.setFormatter(value -> {
            String text = valueFormatter != null ? valueFormatter.format(value) : String.valueOf(value);
            return label == null || label.isEmpty() || value != getValue() ? text : text + " " + label;
        });
        invalidate();
    }
}
