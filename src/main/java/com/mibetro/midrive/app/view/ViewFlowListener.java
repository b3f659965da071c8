package com.mibetro.midrive.app.view;

import android.view.View;

/** Follows a ViewFlow: which page shows and how far the strip has scrolled. */
public interface ViewFlowListener {
    void setViewFlow(ViewFlow view);

    void onFlowSwitched(int position);

    void onViewSwitched(View view, int position);

    void onScrolled(long h, long v, long oldh, long oldv);
}
