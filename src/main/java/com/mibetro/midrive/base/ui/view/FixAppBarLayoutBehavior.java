/*
 * A behavior that stops app bar flings early. A tap during an app bar fling halts it at once, and
 * a non-touch nested scroll is stopped once the bar reaches full expansion or full collapse. The
 * tap handling reaches a private scroller field by reflection. The scroll handling runs after the
 * normal behavior in both nested-scroll callbacks.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.mibetro.midrive.base.utils.LogUtils;
import com.google.android.material.appbar.AppBarLayout;

import java.lang.reflect.Field;

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {

    private static final String TAG = "FixAppBarLayoutBehavior";

    public FixAppBarLayoutBehavior() {
    }

    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // If the reflective lookup fails, the result is null and the abort is skipped, while
            // the normal intercept still runs.
            Object scrollerObject = getSuperField(this, "scroller");
            if(scrollerObject != null && scrollerObject instanceof OverScroller) {
                ((OverScroller) scrollerObject).abortAnimation();
            }
        }
        return super.onInterceptTouchEvent(parent, child, ev);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);

        // Stop the fling once the app bar is at either end
        fixOverScroll(dyUnconsumed, child, target, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);

        // Stop the fling once the app bar is at either end
        fixOverScroll(dy, child, target, type);
    }

    // Stops a non-touch (fling) nested scroll when the app bar is fully expanded or collapsed
    private void fixOverScroll(int dy, AppBarLayout child, View target, int type) {
        if (type != ViewCompat.TYPE_NON_TOUCH) {
            return;
        }
        int topOffset = getTopAndBottomOffset();
        // Offset 0 is fully expanded and -getTotalScrollRange() is fully collapsed; with a range
        // of 300, a fling still pushing dy = 20 at offset -300 is stopped, as is dy = -15 at
        // offset 0.
        if ((dy < 0 && topOffset == 0)
                || (dy > 0 && topOffset == -child.getTotalScrollRange())) {
            ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
        }
    }

    private Object getSuperField(Object obj, String fieldStr) {
        Object result = null;
        try {
            // The field is looked up three superclasses above the runtime class, so subclassing
            // this behavior changes which class is searched; each successful lookup also writes
            // two error-level log lines.
            Class<?> superclass = obj.getClass().getSuperclass().getSuperclass().getSuperclass();
            LogUtils.e(TAG, "getSuperSuperField " + superclass.getName());
            Field field = superclass.getDeclaredField(fieldStr);
            field.setAccessible(true);
            LogUtils.e(TAG, "getSuperSuperField access " + field.getName());
            result = field.get(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
