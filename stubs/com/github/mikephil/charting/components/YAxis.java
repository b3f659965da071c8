// Stand-in for MPAndroidChart (com.github.mikephil.charting): only what the app calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.Utils;

/** A vertical axis on the left or right of the chart. */
public class YAxis extends AxisBase {
    private final AxisDependency mAxisDependency;
    private float mMinWidth = 0f;
    private boolean mInverted;

    public enum AxisDependency {
        LEFT, RIGHT
    }

    public YAxis() {
        this(AxisDependency.LEFT);
    }

    public YAxis(AxisDependency position) {
        mAxisDependency = position;
        mYOffset = 0f;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    /** Least width in dp the axis takes beside the content. */
    public void setMinWidth(float minWidth) {
        mMinWidth = minWidth;
    }

    public float getMinWidth() {
        return mMinWidth;
    }

    public void setInverted(boolean inverted) {
        mInverted = inverted;
    }

    public boolean isInverted() {
        return mInverted;
    }

    /** Width the labels need beside the content, in pixels. */
    public float getRequiredWidthSpace(android.graphics.Paint p) {
        p.setTextSize(mTextSize);
        float width = Utils.calcTextWidth(p, getLongestLabel()) + getXOffset() * 2f;
        return Math.max(width, Utils.convertDpToPixel(mMinWidth));
    }

    public boolean needsOffset() {
        return isEnabled() && isDrawLabelsEnabled();
    }
}
