// Stand-in for the calendarview library (com.haibin.calendarview): only what the app calls.
package com.haibin.calendarview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/** Pages through the months of the calendar's range. */
public final class MonthViewPager extends ViewPager {
    /**
     * Pages through months: each page is a fresh delegate month view filled with
     * CalendarUtil.monthGrid for the year and month monthAt gives, page changes are reported to
     * the delegate, and height is six item rows.
     */
    private final CalendarView mDelegate;

    MonthViewPager(Context context, CalendarView delegate) {
        super(context);
        mDelegate = delegate;
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mDelegate.onMonthPageSelected(position);
            }
        });
    }

    void refresh() {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mDelegate.getMonthCount();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                int[] ym = mDelegate.monthAt(position);
                BaseView view = mDelegate.newMonthView();
                view.setup(mDelegate, CalendarUtil.monthGrid(ym[0], ym[1]));
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
    }

    void redrawPages() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mDelegate.getCalendarItemHeight() * 6, MeasureSpec.EXACTLY));
    }
}
