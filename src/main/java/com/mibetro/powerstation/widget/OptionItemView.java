package com.mibetro.powerstation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One row of the unit's settings list (ps_activity_setting): it shows the setting's current value. */
public class OptionItemView extends LinearLayout {

    private final TextView descView;

    public OptionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        descView = new TextView(context);
        addView(descView);
    }

    /** The value the row shows, e.g. "110V". */
    public void setDesc(CharSequence desc) {
        descView.setText(desc);
    }
}
