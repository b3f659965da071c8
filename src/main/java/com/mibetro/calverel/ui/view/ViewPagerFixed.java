package com.mibetro.calverel.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that can ignore swipes while still changing pages through setCurrentItem.
 */
public class ViewPagerFixed extends ViewPager {
    /**
     * 默认情况允许jump，不允许滑动
     */
    private boolean scrollEnabled = false;

    public ViewPagerFixed(@NonNull Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While scrolling is off, touches are neither intercepted nor handled, so they pass to the
        // children or up to the parent.
        if (!scrollEnabled) return false;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) return false;
        return super.onTouchEvent(ev);
    }

    public ViewPagerFixed(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    /**
     * Despite the parameter name, passing true turns swiping on and false turns it off.
     */
    public void setNoScroll(boolean noScroll) {
        this.scrollEnabled = noScroll;
    }
}
