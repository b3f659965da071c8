/*
 * A refresh footer that only inflates an empty footer layout and leaves all behavior to
 * InternalAbstract, with no state or overrides of its own.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.util.AttributeSet;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.widget.refresh.internal.InternalAbstract;

import refresh.RefreshFooter;

public class EmptyRefreshFooter extends InternalAbstract implements RefreshFooter {


    public EmptyRefreshFooter(Context context) {
        this(context, null);
    }

    public EmptyRefreshFooter(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        inflate(getContext(), R.layout.layout_empty_footer, this);
    }
}
