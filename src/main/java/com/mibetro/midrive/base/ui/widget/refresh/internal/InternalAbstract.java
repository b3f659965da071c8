package com.mibetro.midrive.base.ui.widget.refresh.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import constant.RefreshState;
import refresh.RefreshComponent;
import refresh.RefreshLayout;

/**
 * Base view for refresh headers and footers: every callback does nothing and onFinish keeps the
 * finished look for 500 ms. Subclasses inflate their own content into this layout.
 */
public abstract class InternalAbstract extends RelativeLayout implements RefreshComponent {

    protected InternalAbstract(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onInitialized(@NonNull RefreshLayout layout, int height, int maxDragHeight) {
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
    }

    @Override
    public void onStart(@NonNull RefreshLayout layout, int height, int maxDragHeight) {
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        return 500;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
    }

    /**
     * Footer callback: the default footer has no no-more-data look.
     */
    public boolean setNoMoreData(boolean noMoreData) {
        return false;
    }
}
