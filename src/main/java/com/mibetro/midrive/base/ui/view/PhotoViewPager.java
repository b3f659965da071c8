/*
 * A ViewPager whose touch handling can be turned off. It also reports events as not handled when
 * ViewPager's own touch code throws.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class PhotoViewPager extends ViewPager {

    boolean disableTouch;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisableTouchEvent(boolean disableTouch) {
        this.disableTouch = disableTouch;
    }

   @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (disableTouch) {
            return false;
        }

        // Any exception while intercepting means no intercept, while onTouchEvent catches only
        // IllegalArgumentException and lets other exceptions propagate.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
          return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (disableTouch) {
            return false;
        }

       try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e){
            return false;
        }
    }
}
