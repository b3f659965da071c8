/*
 * Custom month view for the calendar library that draws each day cell. The selected day gets a
 * filled circle in the inherited selection paint, today gets a low-alpha circle, and days with a
 * scheme get a small dot under the number. The colour of a day's text depends on selection,
 * scheme, whether the date lies in the future and whether it falls in the current month. Circle
 * and dot sizes are computed in onPreviewHook.
 */
package com.mibetro.calverel.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.mibetro.midrive.base.utils.DensityUtils;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;

public class SimpleMonthView extends MonthView {

    /**
     * 自定义点的尺寸
     */
    private int mDotRadius;

    /**
     * 自定义点的偏移量
     */
    private final int mDotOffset;

    /**
     * 圆的半径
     */
    private int mCircleRadius;

    /**
     * 标记点的画笔
     */
    private final Paint mSelectedPaint = new Paint();

    /**
     * 未来日期文字的画笔
     */
    private final Paint mSchemeTextPaint = new Paint();

    /**
     * 圆形背景的画笔
     */
    private final Paint mSchemeCirclePaint = new Paint();

    public SimpleMonthView(Context context) {
        super(context);
        mSchemeTextPaint.setAntiAlias(true);
        mSchemeTextPaint.setTextAlign(Paint.Align.CENTER);
        mSchemeTextPaint.setColor(Color.parseColor("#33000000"));
        mSchemeTextPaint.setFakeBoldText(true);
        mSchemeTextPaint.setTextSize(DensityUtils.spToPx(14));

        // Colours the inherited paint that onDrawSelected uses for the selected circle; the field
        // of the same name declared here shadows it and is used only for the scheme dots.
        super.mSelectedPaint.setColor(Color.parseColor("#ffFF631B"));

        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setTextAlign(Paint.Align.CENTER);
        mSelectedPaint.setColor(Color.RED);

        // Set once because the field is final; the dot is centred 3 * mDotOffset, which is 9 dp,
        // above the cell bottom.
        mDotOffset = DensityUtils.dpToPx(3);

        mSchemeCirclePaint.setAntiAlias(true);
        mSchemeCirclePaint.setStyle(Paint.Style.FILL);
        mSchemeCirclePaint.setTextAlign(Paint.Align.CENTER);
        mSchemeCirclePaint.setColor(Color.parseColor("#1aFF631B"));
    }

    @Override
    protected void onLoopStart(int x, int y) {

    }

    @Override
    protected void onPreviewHook() {
        // Integer division runs first: a 103-pixel cell gives 103 / 5 = 20, then 20 * 2 = 40
        // pixels, about two fifths of the smaller side.
        mCircleRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
        mDotRadius = DensityUtils.dpToPx(2);
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {

    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        // Fills a circle centred in the cell, then returns false.
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight / 2, mCircleRadius, super.mSelectedPaint);
        return false;
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {

        final float baseLine = y + mTextBaseLine;

        final int cx = x + mItemWidth / 2;

        final int cy = y + mItemHeight / 2;

        // True only for today's cell, which gets the background circle below.
        final boolean hasCustomScheme = calendar.isCurrentDay();

        // Future dates that are neither selected nor schemed are drawn with mSchemeTextPaint.
        final boolean isAfterTime = calendar.getTimeInMillis() > System.currentTimeMillis();

        // Branch order decides the text paint: selection first, then scheme, then a future date,
        // then the usual today, current-month or other-month choice.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, mSelectTextPaint);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
        } else if (isAfterTime) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, mSchemeTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }

        if (hasCustomScheme) {

            // Drawn after the text, so the low-alpha circle lies over the digits.
            canvas.drawCircle(cx, cy, mCircleRadius, mSchemeCirclePaint);

        }
        if (hasScheme) {
            if (isSelected) {
                // The shared dot paint is recoloured before every draw: white on a selected day,
                // the accent colour otherwise.
                mSelectedPaint.setColor(Color.WHITE);
            } else {
                mSelectedPaint.setColor(Color.parseColor("#ffFF631B"));
            }

            canvas.drawCircle(cx, y + mItemHeight - mDotOffset * 3, mDotRadius, mSelectedPaint);

        }
    }
}
