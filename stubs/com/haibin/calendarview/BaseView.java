// Stand-in for the calendarview library (com.haibin.calendarview): only what the app calls.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A row or grid of day cells; subclasses draw each cell through their hooks. */
public abstract class BaseView extends View {
    CalendarView mDelegate;
    protected List<Calendar> mItems = new ArrayList<>();
    protected int mItemWidth;
    protected int mItemHeight;
    protected float mTextBaseLine;
    protected Paint mCurMonthTextPaint = new Paint();
    protected Paint mOtherMonthTextPaint = new Paint();
    protected Paint mSchemeTextPaint = new Paint();
    protected Paint mSchemePaint = new Paint();
    protected Paint mSelectedPaint = new Paint();
    protected Paint mSelectTextPaint = new Paint();
    protected Paint mCurDayTextPaint = new Paint();
    private float downX;
    private float downY;

    public BaseView(Context context) {
        super(context);
        // The text size is fixed at 14sp in this stub, while the library takes it from the
        // calendar's day_text_size attribute.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        for (Paint p : new Paint[]{mCurMonthTextPaint, mOtherMonthTextPaint, mSchemeTextPaint, mSelectTextPaint, mCurDayTextPaint}) {
            p.setAntiAlias(true);
            p.setTextAlign(Paint.Align.CENTER);
            p.setTextSize(textSize);
        }
        mCurMonthTextPaint.setColor(0xFF111111);
        mOtherMonthTextPaint.setColor(0xFFE1E1E1);
        mSchemeTextPaint.setColor(0xFF111111);
        mSelectTextPaint.setColor(Color.WHITE);
        mCurDayTextPaint.setColor(Color.RED);
        mSchemePaint.setAntiAlias(true);
        mSchemePaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0x80CFCFCF);
    }

    void setup(CalendarView delegate, List<Calendar> items) {
        mDelegate = delegate;
        mItems = items;
        mItemHeight = delegate.getCalendarItemHeight();
        delegate.applyColors(this);
        invalidate();
    }

    /** Called before each draw pass, once the cell size is known. */
    protected void onPreviewHook() {
    }

    protected void measureCells(int columns) {
        mItemWidth = getWidth() / columns;
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (metrics.ascent + metrics.descent) / 2f;
    }

    /** Marks today and copies the scheme of the day (if any); returns whether it has one. */
    protected boolean prepareCell(Calendar calendar) {
        calendar.setCurrentDay(calendar.isSameDay(mDelegate.getToday()));
        Calendar scheme = mDelegate.getSchemeFor(calendar);
        if (scheme == null) {
            calendar.setScheme(null);
            calendar.setSchemeColor(0);
            return false;
        }
        calendar.setScheme(scheme.getScheme());
        calendar.setSchemeColor(scheme.getSchemeColor());
        return true;
    }

    protected boolean isSelected(Calendar calendar) {
        return calendar.isSameDay(mDelegate.getSelectedCalendar());
    }

    /** The cell under a point, or null. */
    protected abstract Calendar cellAt(float x, float y);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            // Only a short tap is handled in this stub, while the library also reports long
            // presses through its long-click listener.
            case MotionEvent.ACTION_UP:
                float slop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
                if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
                    Calendar calendar = cellAt(event.getX(), event.getY());
                    if (calendar != null && mDelegate != null) {
                        mDelegate.onDayClicked(calendar);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
