/*
 * Holds pages in one horizontal LinearLayout, which is the scroll view's only child. onMeasure
 * sets every page to the strip's width, so one page fills the view. Every scroll change goes to
 * the listener, and when the offset is an exact multiple of the width it also reports which page
 * is showing. setFlowIndicator links both ways by handing the listener this view.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal strip of pages, each as wide as the strip, that tells its listener (a flow
 * indicator) where it has scrolled and which page it settled on.
 */
public class ViewFlow extends HorizontalScrollView {
    private final LinearLayout pages;
    private ViewFlowListener listener;

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        // super.addView puts the container in as the scroll view's single child.
        super.addView(pages);
    }

    public void addPage(View page) {
        // Before the first layout the width is 0, so MATCH_PARENT is used, and onMeasure later
        // sets the real width.
        pages.addView(page, new LinearLayout.LayoutParams(getWidth() > 0 ? getWidth() : LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            // For example, a strip 1080px wide makes every page 1080px wide.
            pages.getChildAt(i).getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int getViewsCount() {
        return pages.getChildCount();
    }

    public void setFlowIndicator(ViewFlowListener listener) {
        this.listener = listener;
        // The listener must be non-null; it is given this view back.
        listener.setViewFlow(this);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null) {
            return;
        }
        listener.onScrolled(l, t, oldl, oldt);
        int width = getWidth();
        // With width 1080, an offset of 2160 reports page 2, and an offset of 1500 only reaches
        // onScrolled. Any frame that lands exactly on a multiple also reports, including offset 0.
        if (width > 0 && l % width == 0) {
            int position = l / width;
            listener.onViewSwitched(pages.getChildAt(position), position);
            listener.onFlowSwitched(position);
        }
    }
}
