package com.mibetro.powerstation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import functions.Consumer;

/**
 * One row of the unit's settings list (ps_activity_setting): it shows the setting's current value.
 * On the Java main screen (ps_activity_device_detail) an output's row: its switch on the left and
 * its countdown.
 */
public class OptionItemView extends LinearLayout {

    private final TextView descView;
    private final TextView dDescView;
    private final View leftView;

    public OptionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        leftView = new View(context);
        leftView.setBackgroundResource(com.mibetro.powerstation.R.drawable.ps_option_switch);
        leftView.setVisibility(GONE);
        addView(leftView, new LayoutParams(48, 48));
        descView = new TextView(context);
        addView(descView);
        dDescView = new TextView(context);
        addView(dDescView);
    }

    /** The countdown the row shows. */
    public void setDDesc(CharSequence desc) {
        dDescView.setText(desc);
    }

    public void setEnable(boolean enable) {
        setEnabled(enable);
        leftView.setEnabled(enable);
    }

    /** The switch on the left: switches the output at once. */
    public void setLeftClick(Consumer<View> click) {
        leftView.setVisibility(VISIBLE);
        leftView.setOnClickListener(v -> {
            try {
                click.accept(v);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** The value the row shows, e.g. "110V". */
    public void setDesc(CharSequence desc) {
        descView.setText(desc);
    }
}
