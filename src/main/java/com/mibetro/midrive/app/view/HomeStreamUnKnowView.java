package com.mibetro.midrive.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mibetro.midrive.app.R;

/**
 * Home device list item for a device no installed plugin can show: tells the user this device
 * needs a newer app version.
 */
public class HomeStreamUnKnowView extends FrameLayout {

    public HomeStreamUnKnowView(Context context) {
        this(context, null);
    }

    public HomeStreamUnKnowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_home_stream_unknow, this);
    }
}
