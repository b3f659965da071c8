package com.mibetro.midrive.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Root layout of a page that lets one TouchEventInterceptor see every touch first and take the
 * gesture away from the children.
 */
public class CustomRootView extends LinearLayout {

    /**
     * Sees the page's touches before its children do.
     */
    public interface TouchEventInterceptor {

        /**
         * Sees every touch event reaching the root.
         *
         * @return true to consume the event so no child receives it
         */
        boolean onRootTouchUp(MotionEvent ev);

        /**
         * @return true to take the gesture from the children and consume it at the root
         */
        boolean shouldInterceptTouch(MotionEvent ev);
    }

    private TouchEventInterceptor touchEventInterceptor;

    public CustomRootView(Context context) {
        super(context);
    }

    public CustomRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Replaces the interceptor; null removes it. */
    public void setTouchEventInterceptor(TouchEventInterceptor touchEventInterceptor) {
        this.touchEventInterceptor = touchEventInterceptor;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchEventInterceptor != null && touchEventInterceptor.onRootTouchUp(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchEventInterceptor != null && touchEventInterceptor.shouldInterceptTouch(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
