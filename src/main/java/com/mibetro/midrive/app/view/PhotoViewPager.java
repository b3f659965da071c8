/*
 * ViewPager whose paging can be switched off and which turns exceptions from its base touch
 * handling into unhandled events. While disableTouch is set, both interception and touch handling
 * return false at once. Interception catches any exception, while touch handling catches only
 * IllegalArgumentException.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class PhotoViewPager extends ViewPager {
    boolean disableTouch;

    public PhotoViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(disableTouch) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(disableTouch) {
            return false;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            //不做操作
            return false;
        }
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisableTouchEvent(boolean disableTouchEvent) {
        this.disableTouch = disableTouchEvent;
    }
}
