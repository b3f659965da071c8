// Stand-in for the calendarview library (com.haibin.calendarview): only what the app calls.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** Holds a CalendarView above its content and switches it between month and week display. */
public class CalendarLayout extends LinearLayout {
    private CalendarView calendarView;
    private boolean expanded = true;

    public CalendarLayout(Context context) {
        this(context, null);
    }

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        calendarView = findCalendarView(this);
        if (calendarView != null) {
            expanded = calendarView.isMonthShown();
        }
    }

    private static CalendarView findCalendarView(View view) {
        if (view instanceof CalendarView) {
            return (CalendarView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CalendarView found = findCalendarView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public boolean isExpand() {
        return expanded;
    }

    /** Shows the whole month. */
    public boolean expand() {
        // In this stub, expand() and shrink() switch at once and always return true, while the
        // library animates the change and can return false, for instance while an animation is
        // running.
        expanded = true;
        if (calendarView != null) {
            calendarView.showMonth();
        }
        return true;
    }

    /** Shows only the selected week. */
    public boolean shrink() {
        expanded = false;
        if (calendarView != null) {
            calendarView.showWeek();
        }
        return true;
    }
}
