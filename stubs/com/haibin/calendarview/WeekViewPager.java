// Stand-in for the calendarview library (com.haibin.calendarview): only what the app calls.
package com.haibin.calendarview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/** Pages through the weeks of the calendar's range. */
public final class WeekViewPager extends ViewPager {
    /**
     * Pages through weeks counted from the delegate's minimum calendar: each page is a fresh
     * delegate week view, page changes go back to the delegate, setScrollable(false) blocks
     * swiping by refusing touch events, and height is one item row.
     */
    private final CalendarView mDelegate;
    private boolean scrollable = true;

    WeekViewPager(Context context, CalendarView delegate) {
        super(context);
        mDelegate = delegate;
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mDelegate.onWeekPageSelected(position);
            }
        });
    }

    void refresh() {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mDelegate.getWeekCount();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                BaseView view = mDelegate.newWeekView();
                view.setup(mDelegate, CalendarUtil.weekDays(mDelegate.getMinCalendar(), position));
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
    }

    void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    void redrawPages() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mDelegate.getCalendarItemHeight(), MeasureSpec.EXACTLY));
    }
}
