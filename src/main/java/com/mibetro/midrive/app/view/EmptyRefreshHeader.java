/*
 * A refresh header that inflates an empty header layout and passes each lifecycle and refresh
 * callback straight to InternalAbstract, except state changes, which it ignores.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.widget.refresh.internal.InternalAbstract;

import refresh.RefreshHeader;
import refresh.RefreshLayout;
import constant.RefreshState;

public class EmptyRefreshHeader extends InternalAbstract implements RefreshHeader {

    public EmptyRefreshHeader(Context context) {
        this(context, null);
    }

    public EmptyRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        inflate(getContext(), R.layout.refresh_layout_empty_header, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onStart(@NonNull RefreshLayout layout, int height, int maxDragHeight) {
        super.onStart(layout, height, maxDragHeight);
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        return super.onFinish(layout, success);
    }

    /**
     * Has an empty body and does not call the base class, unlike the other overrides, so state
     * transitions cause nothing here.
     */
    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
    }
}
