/*
 * Base for the pager indicator views: the driver calls onPageChanged with the page count and
 * current page, then onPageSelected as the selection moves. Subclasses draw from count,
 * currentPosition and the colours in config, using the shared paint. The colour setters store into
 * config and redraw, and the view hides itself whenever there are fewer than two pages.
 */
package com.mibetro.midrive.base.ui.widget.banner.indicator;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mibetro.midrive.base.ui.widget.banner.config.IndicatorConfig;

/**
 * Common state of the indicators: page count, current page and the two colours.
 */
public abstract class BaseIndicator extends View implements Indicator {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int count;
    protected int currentPosition;
    protected final IndicatorConfig config = new IndicatorConfig();

    public BaseIndicator(Context context) {
        this(context, null);
    }

    public BaseIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected int dp(float dp) {
        // Converts dp to whole pixels, rounding to nearest: 6 dp at density 2.75 gives 16.5 + 0.5,
        // which truncates to 17 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public IndicatorConfig getIndicatorConfig() {
        return config;
    }

    public void setNormalColor(int color) {
        config.setNormalColor(color);
        invalidate();
    }

    public void setSelectedColor(int color) {
        config.setSelectedColor(color);
        invalidate();
    }

    @Override
    public View getIndicatorView() {
        return this;
    }

    @Override
    public void onPageChanged(int count, int currentPosition) {
        this.count = count;
        this.currentPosition = currentPosition;
        // A single page needs no indicator.
        setVisibility(count > 1 ? VISIBLE : GONE);
        // Subclasses size themselves from count in onMeasure, so a new count needs a fresh layout
        // and not only a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        // Only a redraw is needed here, because the subclasses' measured size depends on count and
        // not on the selected position.
        invalidate();
    }

    /** Pager callbacks for an indicator that no Banner drives; only the selection is drawn. */
    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
