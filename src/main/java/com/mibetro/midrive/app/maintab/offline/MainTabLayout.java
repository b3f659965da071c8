/*
 * A TabLayout that can swallow a touch that starts on one chosen tab and run a callback instead.
 * setTabInterceptor names the tab and the action, and setCanIntercept turns the check on. Both
 * have to be set for anything to happen.
 */
package com.mibetro.midrive.app.maintab.offline;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.midrive.base.utils.LogUtils;
import com.google.android.material.tabs.TabLayout;

import functions.ThrowingRunnable;

public class MainTabLayout extends TabLayout {
    private TabLayout.Tab interceptTab;
    private ThrowingRunnable interceptAction;

    private boolean needIntercept = false;

    public MainTabLayout(@NonNull Context context) {
        this(context, null);
    }

    private Rect tabBounds = new Rect();

    private boolean canIntercept = false;

    public void setTabInterceptor(TabLayout.Tab targetTab, ThrowingRunnable action) {
        this.interceptTab = targetTab;
        this.interceptAction = action;
    }

    public MainTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the down event is tested. Intercepting it takes the whole gesture away from the
        // tab, so that touch does not select it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && canIntercept && interceptTab != null) {
            int left = interceptTab.view.getLeft();
            int top = interceptTab.view.getTop();
            int right = interceptTab.view.getRight();
            int bottom = interceptTab.view.getBottom();
            // The tab view's bounds are in its parent's coordinates and are compared directly with
            // the event position.
            tabBounds.set(left, top, right, bottom);
            if (tabBounds.contains((int) ev.getX(), (int) ev.getY())) {
                needIntercept = true;
                LogUtils.d("ssssss needIntercept ");
                if (interceptAction != null) {
                    try {
                        // An exception from the action is printed, and the touch is still
                        // intercepted.
                        interceptAction.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                LogUtils.e("ssssss  ", "  " + tabBounds.toString());
                return needIntercept;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setCanIntercept(boolean canIntercept) {
        this.canIntercept = canIntercept;
    }
}
