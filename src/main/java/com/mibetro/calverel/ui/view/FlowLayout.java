/*
 * Arranges children in rows, left to right or right to left when ActivityNavigator reports RTL,
 * starting a new row when the next child would cross the padded edge. Spacing between children and
 * rows comes from the FlowLayout styleable attributes, read once at construction. onMeasure
 * measures every child and adds up row heights to get this view's height; onLayout then repeats
 * the row-breaking walk with the final width and places each child. Measuring counts each child's
 * width plus horizontalSpacing against the content width, while layout tests the bare child width
 * against the edge minus padding, so changes to one walk should be checked against the other.
 */
package com.mibetro.calverel.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.utils.ActivityNavigator;

public class FlowLayout extends ViewGroup {

    /**
     * Both spacings are in pixels and default to 0 when the attribute is absent.
     */
    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;

    public FlowLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int viewWidth = r - l;

        int maxRight, lineHeight;

        int paddingTop = getPaddingTop();

        // Direction comes from ActivityNavigator.isRtl(), not from this view's own layout
        // direction.
        boolean isRtl = ActivityNavigator.isRtl();

        // 考虑Rtl
        if (isRtl) {
            // In RTL maxRight is the right edge of the next child and moves left; in LTR the same
            // variable is the left edge and moves right.
            maxRight = viewWidth - getPaddingRight();
        } else {
            maxRight = getPaddingLeft();
        }

        lineHeight = 0;

        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            int childHeight = child.getMeasuredHeight();
            int childWidth = child.getMeasuredWidth();
            // LTR example: width 300, right padding 10, cursor at 200 and a 100-wide child give
            // 200+100+10 = 310 > 300, so the child starts a new row.
            boolean changeLine = isRtl ?
                    maxRight - childWidth - getPaddingLeft() < 0 : maxRight + childWidth + getPaddingRight() > viewWidth;
            if (changeLine) {
                // 考虑Rtl
                if (isRtl) {
                    maxRight = viewWidth - getPaddingRight();
                } else {
                    maxRight = getPaddingLeft();
                }
                // The next row starts below the tallest child of the finished row plus
                // verticalSpacing.
                paddingTop += (lineHeight + verticalSpacing);
                lineHeight = 0;
            }
            if (isRtl) {
                child.layout(maxRight - childWidth, paddingTop, maxRight, paddingTop + childHeight);
                maxRight -= (childWidth + horizontalSpacing);
            } else {
                child.layout(maxRight, paddingTop, maxRight + childWidth, paddingTop + childHeight);
                maxRight += (childWidth + horizontalSpacing);
            }

            // Tracked per row so a short child does not let the next row overlap a taller
            // neighbour.
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure only sets provisional sizes; setMeasuredDimension at the end replaces
        // them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Both sizes exclude padding, so the wrap test compares row width against the content area
        // only.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        int lineWidth = 0;
        int lineHeight = 0;
        int totlaHeight = 0;
        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            childWidth += horizontalSpacing;
            int childHeight = child.getMeasuredHeight();
            lineWidth += childWidth;
            // Example with content width 200 and spacing 10: children of 90 add 100, then 200,
            // both fitting; a third makes 300, so the row closes and that child starts the next
            // one.
            if (lineWidth <= widthSize) {
                lineHeight = Math.max(lineHeight, childHeight);
            } else {
                totlaHeight += lineHeight + verticalSpacing;
                lineHeight = childHeight;
                lineWidth = childWidth;
            }
        }

        // When width is not EXACTLY, the full available width is reported, not the width of the
        // widest row.
        int width = getPaddingLeft() + getPaddingRight() + widthSize;
        // The loop adds a row's height only when a later child wraps, so the last row's height is
        // added here.
        int height = getPaddingTop() + getPaddingBottom() + totlaHeight + lineHeight;
        width = widthMode != MeasureSpec.EXACTLY ? width : MeasureSpec.getSize(widthMeasureSpec);
        height = heightMode != MeasureSpec.EXACTLY ? height : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout, defStyle, 0);
        horizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_horizontalSpacing, 0);
        verticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_verticalSpacing, 0);
        // The TypedArray must be recycled after its values are read.
        a.recycle();
        init();
    }

    private void init() {
    }
}
