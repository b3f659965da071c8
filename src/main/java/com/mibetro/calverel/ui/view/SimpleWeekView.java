/*
 * Paints one week row of the calendar widget, one day per cell of mItemWidth by mItemHeight, with
 * the cell centre at x plus half the width. onPreviewHook sizes the highlight circle before
 * drawing, and onDrawSelected and onDrawText both use that radius. A selected day gets a filled
 * circle behind its number. Today gets a tinted circle drawn over its number, and a day with a
 * scheme gets a small dot near the bottom of its cell.
 */
package com.mibetro.calverel.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.mibetro.midrive.base.utils.DensityUtils;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;

/**
 * 简单绘制
 */
public class SimpleWeekView extends WeekView {

    /**
     * Shared by every scheme dot; its colour is set again before each dot, so no colour carries
     * over from the previous cell.
     */
    private final Paint dotPaint = new Paint();
    private final Paint schemePaint = new Paint();
    private final int dotMargin;
    private int circleRadius;
    /**
     * Used only for days after the current moment that have no scheme and are not selected.
     */
    private Paint futureTextPaint = new Paint();
    private int dotRadius;

    public SimpleWeekView(Context context) {
        super(context);
        futureTextPaint.setAntiAlias(true);
        futureTextPaint.setTextAlign(Paint.Align.CENTER);
        futureTextPaint.setColor(Color.parseColor("#33000000"));
        futureTextPaint.setFakeBoldText(true);
        futureTextPaint.setTextSize(DensityUtils.spToPx(14));

        mSelectedPaint.setColor(Color.parseColor("#ffFF631B"));

        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setTextAlign(Paint.Align.CENTER);
        dotPaint.setColor(Color.RED);
        dotMargin = DensityUtils.dpToPx(3);

        schemePaint.setAntiAlias(true);
        schemePaint.setStyle(Paint.Style.FILL);
        schemePaint.setTextAlign(Paint.Align.CENTER);
        schemePaint.setColor(Color.parseColor("#1aFF631B"));

        dotRadius = DensityUtils.dpToPx(2);
    }

    /**
     * Integer division runs before the multiply, so a 100 by 120 px cell gives 100 / 5 * 2 = 40
     * px, slightly smaller than two fifths for sizes not divisible by 5.
     */
    @Override
    protected void onPreviewHook() {
        circleRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
    }

    /**
     * Left empty; the scheme dot is drawn at the end of onDrawText instead.
     */
    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {

    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        // Returning false tells WeekView not to call onDrawScheme for the selected day.
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2, circleRadius, mSelectedPaint);
        return false;
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        int cy = mItemHeight / 2;
        final boolean isFuture = calendar.getTimeInMillis() > System.currentTimeMillis();
        boolean hasStamp = calendar.isCurrentDay();
        // Paint priority is selected, then scheme, then future, then the default current,
        // other-month or today paints.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine,
                    mSelectTextPaint);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine,
                    calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
        } else if (isFuture) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine,
                    futureTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine,
                    calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
        // Drawn after the number, so today's tint covers its text rather than sitting behind it.
        if (hasStamp) {
            canvas.drawCircle(cx, cy, circleRadius, schemePaint);
        }

        if (hasScheme) {
            if (isSelected) {
                dotPaint.setColor(Color.WHITE);
            } else {
                dotPaint.setColor(Color.parseColor("#ffFF631B"));
            }

            // With dotMargin of 3dp, the dot centre sits 9dp above the bottom of the cell.
            canvas.drawCircle(cx, mItemHeight - dotMargin * 3, dotRadius, dotPaint);
        }
    }
}
