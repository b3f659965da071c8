/*
 * Places children left to right in rows, wraps to a new row when the next child and its margins
 * would pass the width inside the padding, and centers each row horizontally. onMeasure measures
 * every visible child and runs the wrapping pass to sum row heights and find the widest row. It
 * uses those totals for any dimension that is not EXACTLY. onLayout repeats the same wrapping on
 * the measured sizes and gives each finished row to layoutLine, which places the row's children
 * from a centered start. Children must carry MarginLayoutParams, which the generateLayoutParams
 * overrides supply.
 */
package com.mibetro.calverel.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式居中布局
 */
public class CenteredFlowLayout extends ViewGroup {
    public CenteredFlowLayout(Context context) {
        super(context);
    }

    public CenteredFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenteredFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 每一行view的居中显示
    private void layoutLine(List<View> list, int line_top, int lineHeight, int width, int line_view_width) {
        // Centers the row in the width inside the padding. Example: width 1000 and a 700 px row start at 150. A
        // single child wider than the layout gets a negative start, e.g. (1000 - 1200) / 2 = -100.
        int left = getPaddingLeft() + (width - line_view_width) / 2;
        // Each child is offset by its own left and top margin. The cursor then advances by the
        // child's width plus both horizontal margins, which matches the row width summed in
        // onLayout.
        for (View v : list) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            int left_v = left + params.leftMargin;
            int top_v = line_top + params.topMargin;
            v.layout(left_v, top_v,
                    left_v + v.getMeasuredWidth(),
                    top_v + v.getMeasuredHeight());
            left += v.getMeasuredWidth() + params.leftMargin + params.rightMargin;
        }
    }


    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Lets layout_margin attributes on children in XML be read, since both measure and layout
        // cast every child's params to MarginLayoutParams.
        return new ViewGroup.MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new ViewGroup.MarginLayoutParams(p);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Row limit for layout. onMeasure wraps against the same inner width, so both passes break
        // rows at the same children when the layout receives the width it measured.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        int cur_top = getPaddingTop();
        int cur_left = 0;
        int cur_line_height = 0;
        List<View> cur_line_views = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            // GONE children take no space and are not laid out. INVISIBLE ones still keep their
            // slot.
            if (view.getVisibility() == GONE) continue;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            int view_width = view.getMeasuredWidth();
            int view_height = view.getMeasuredHeight();
            // 允许当前空间放下view的宽度=总宽度-左右margin-已占用宽度
            if (cur_left + view_width + params.leftMargin + params.rightMargin > width) {
                // cur_left here is the finished row's width with margins. If the first visible
                // child is already too wide, this lays out an empty row of zero height, and the
                // child starts the next row.
                layoutLine(cur_line_views, cur_top, cur_line_height, width, cur_left);
                // 切换到下一行
                cur_top += cur_line_height;
                // The child that overflowed starts the new row, so its height seeds the row height
                // and cur_left restarts from zero.
                cur_line_height = view_height + params.topMargin + params.bottomMargin;
                // 清空上一行数据
                cur_line_views.clear();
                cur_left = 0;
            }
            // 如果空间重新分配为0，第一个view宽度超出总宽度，显示不全

            cur_left += view_width + params.leftMargin + params.rightMargin;
            cur_line_height = Math.max(cur_line_height, view_height + params.topMargin + params.bottomMargin);
            cur_line_views.add(view);
        }

        // The loop never closes the last row, so it is laid out here. With no visible children
        // this lays out an empty list.
        layoutLine(cur_line_views, cur_top, cur_line_height, width, cur_left);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int count = getChildCount();
        int cur_line_width = 0;
        int cur_line_height = 0;
        int cur_total_height = 0;
        int cur_total_width = 0;
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view.getVisibility() == GONE) continue;
            // measureChild takes this layout's padding off the space it offers the child, but not
            // the child's margins.
            measureChild(view, widthMeasureSpec, heightMeasureSpec);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            int view_width = view.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            int view_height = view.getMeasuredHeight() + params.topMargin + params.bottomMargin;
            // Example: inner width 300 and items 120 px wide with margins. The first two fit (120,
            // 240). The third makes 360 > 300, so it wraps: 240 goes into the widest-row max, the
            // row height is added to the total, and the new row starts at 120.
            if (cur_line_width + view_width > width - getPaddingLeft() - getPaddingRight()) {
                // 换行
                cur_total_width = Math.max(cur_total_width, cur_line_width);
                cur_total_height += cur_line_height;
                cur_line_height = view_height;
                cur_line_width = view_width;
            } else {
                cur_line_height = Math.max(cur_line_height, view_height);
                cur_line_width += view_width;
            }
        }

        // The loop never folds in the last row, so its width is included here and its height is
        // added below.
        cur_total_width = Math.max(cur_total_width, cur_line_width);
        // Under AT_MOST or UNSPECIFIED the content size plus padding is reported as is, without
        // comparing it to the offered size.
        if (widthMode != MeasureSpec.EXACTLY) {
            // 使用真实宽度
            width = cur_total_width + getPaddingLeft() + getPaddingRight();
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            // 使用真实高度
            height = cur_total_height + cur_line_height + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(width, height);
    }
}
