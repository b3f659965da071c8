package com.mibetro.midrive.base.ui.widget.banner.indicator;

import android.view.View;

/**
 * Shows how many pages a Banner has and which one is current.
 */
public interface Indicator {

    View getIndicatorView();

    /** The page count or the current page changed, e.g. after new data was set. */
    void onPageChanged(int count, int currentPosition);

    void onPageSelected(int position);
}
