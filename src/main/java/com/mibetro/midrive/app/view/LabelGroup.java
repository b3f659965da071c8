/*
 * Lays child chips out left to right with a fixed gap, starting a new row when the next chip would
 * pass the right edge of the content area. onMeasure and onLayout apply the same wrapping rule to
 * every child that is not GONE, so the measured height matches where the children end up. The same
 * gap separates chips within a row and also separates rows. setDetailLabel rebuilds the children
 * from a list of names.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetro.midrive.app.R;

import java.util.List;

/**
 * Shows a feed's board labels, one chip each, wrapping onto new rows when a row is full.
 */
public class LabelGroup extends ViewGroup {

    /**
     * The gap is 8dp converted to px, for example 24px at density 3.
     */
    private final int spacing;

    public LabelGroup(Context context) {
        this(context, null);
    }

    public LabelGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    /** Replaces the labels shown with one chip per name, in list order. */
    public void setDetailLabel(List<String> labels) {
        // Old chips are always cleared, so a null list leaves the group empty.
        removeAllViews();
        if (labels == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (String label : labels) {
            // The parent is passed so the chip's XML layout params are kept, and it is added by
            // addView.
            TextView labelView = (TextView) inflater.inflate(R.layout.item_detail_label, this, false);
            labelView.setText(label);
            addView(labelView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit, rows never wrap; otherwise the limit is the content width inside
        // the padding.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // The first chip of a row is placed even if it is wider than maxWidth. For example,
            // with maxWidth 200, spacing 24 and chips 100 then 90, 100+24+90=214 exceeds 200, so
            // the second chip starts a new row.
            if (lineWidth > 0 && lineWidth + spacing + cw > maxWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                totalHeight += lineHeight + spacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? spacing : 0) + cw;
            lineHeight = Math.max(lineHeight, ch);
        }
        // Adds the last row. With no visible children both sums stay 0, and the size is just the
        // padding.
        usedWidth = Math.max(usedWidth, lineWidth);
        totalHeight += lineHeight;
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right limit in this view's own coordinates.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // x already includes the trailing gap, so this test equals measure's
            // lineWidth+spacing+cw > maxWidth and wraps at the same chip.
            if (x > getPaddingLeft() && x + cw > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + cw, y + ch);
            x += cw + spacing;
            lineHeight = Math.max(lineHeight, ch);
        }
    }
}
