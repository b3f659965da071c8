package com.mibetro.midrive.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform number picker with listener and formatter types of its own, so callers receive
 * this class in their callbacks.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public interface Formatter {
        String format(int value);
    }

    private Formatter formatter;
    private String label = "";

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A null listener removes the current one. */
    public void setOnValueChangedListener(OnValueChangeListener listener) {
        if (listener == null) {
            super.setOnValueChangedListener(null);
        } else {
            super.setOnValueChangedListener((picker, oldVal, newVal) -> listener.onValueChange(this, oldVal, newVal));
        }
    }

    /** A null formatter shows the plain numbers. */
    public void setFormatter(Formatter formatter) {
        this.formatter = formatter;
        applyFormatter();
    }

    /** Text shown after every value, e.g. a unit; null or empty shows none. */
    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        applyFormatter();
    }

    private void applyFormatter() {
        if (formatter == null && label.isEmpty()) {
            super.setFormatter(null);
        } else {
            super.setFormatter(value -> (formatter != null ? formatter.format(value) : String.valueOf(value)) + label);
        }
    }
}
