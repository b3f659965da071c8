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
        if (formatter == null) {
            super.setFormatter(null);
        } else {
            super.setFormatter(formatter::format);
        }
    }
}
