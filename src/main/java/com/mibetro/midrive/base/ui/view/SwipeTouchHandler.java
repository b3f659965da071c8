/*
 * Intercepts touches at a CustomRootView so that an open SwipeLayout closes when the user touches
 * elsewhere. attachLayout registers a listener on each SwipeLayout once, and that listener records
 * the layout that most recently opened. While that layout is open, shouldInterceptTouch decides
 * whether the root takes a gesture. onRootTouchUp closes the layout when a gesture starts, ends or
 * is cancelled.
 */
package com.mibetro.midrive.base.ui.view;

import android.view.MotionEvent;
import android.view.View;

import com.mibetro.midrive.base.ui.widget.CustomRootView;

public class SwipeTouchHandler implements CustomRootView.TouchEventInterceptor {
    private static final String TAG = "z";
    /**
     * Movement in pixels, on each axis, up to which a move still counts as a tap.
     */
    private static final float TOUCH_SLOP = 5;
    /**
     * Last layout reported open by a SwipeLayoutListener; detachLayout clears it.
     */
    private SwipeLayout openLayout;
    float downX;
    float downY;
    float lastX;
    float lastY;
    private float deltaX;
    private float deltaY;
    private boolean isClick;

    @Override
    public boolean onRootTouchUp(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_DOWN:
                if (openLayout != null && openLayout.getOpenStatus() != SwipeLayout.OpenStatus.Close) {
                    openLayout.closeLayout(true);
                }
        }
        return false;
    }

    @Override
    public boolean shouldInterceptTouch(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //初始化
                downX = ev.getX();
                downY = ev.getY();
                // With a layout open, a down outside its bottom view is intercepted, and a down
                // inside passes on so the revealed views receive it.
                if (openLayout != null && openLayout.getOpenStatus() == SwipeLayout.OpenStatus.Open) {
                    return !isTouchInBottomView(openLayout, ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                lastX = ev.getX();
                lastY = ev.getY();
                deltaX = Math.abs(downX - lastX);
                deltaY = Math.abs(downY - lastY);
                // Example: a down at (100, 50) and a move to (104, 52) give deltas of 4 and 2,
                // both within 5, so the move stays a tap and a touch inside the bottom view passes
                // on. A move to (110, 50) gives 10 and is intercepted.
                isClick = deltaX <= TOUCH_SLOP && deltaY <= TOUCH_SLOP;
                if (openLayout != null && openLayout.getOpenStatus() == SwipeLayout.OpenStatus.Open) {
                    return !isTouchInBottomView(openLayout, ev) || !isClick;
                }
                break;
        }
        return false;
    }

    /**
     * Compares raw screen coordinates with the view's on-screen bounds, edges included. Example: a
     * view at (600, 200) sized 120 by 80 contains a raw touch at (650, 240) but not one at (730,
     * 240).
     */
    private boolean isTouchInBottomView(SwipeLayout swipeLayout, MotionEvent ev) {
        View bottomView = swipeLayout.getCurrentBottomView();
        if (bottomView == null) {
            return false;
        }
        int[] location = new int[2];
        bottomView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        if (ev.getRawX() < x
                || ev.getRawX() > x + bottomView.getWidth()
                || ev.getRawY() < y
                || ev.getRawY() > y + bottomView.getHeight()) {
            return false;
        }
        return true;
    }

    public void attachLayout(SwipeLayout swipeLayout) {
        swipeLayout.requestLayout();

        // The listener is stored as a tag keyed by the layout's own id, so attaching the same
        // layout again adds no second listener.
        if (swipeLayout.getTag(swipeLayout.getId()) == null) {
            SwipeLayoutListener listener = new SwipeLayoutListener();
            swipeLayout.addSwipeListener(listener);
            swipeLayout.setTag(swipeLayout.getId(), listener);
        }
    }

    public void closeOpenLayout() {
        if (openLayout != null && openLayout.getOpenStatus() != SwipeLayout.OpenStatus.Close) {
            openLayout.closeLayout(false, true);
        }
    }

    public void detachLayout() {
        if (openLayout != null) {
            openLayout = null;
        }
    }

    /**
     * Only onOpen acts: it records the opened layout for the interception checks. The other
     * callbacks do nothing.
     */
    class SwipeLayoutListener implements SwipeLayout.SwipeListener {

        @Override
        public void onClose(SwipeLayout layout) {

        }

        @Override
        public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

        }

        @Override
        public void onStartClose(SwipeLayout layout) {

        }

        @Override
        public void onStartOpen(SwipeLayout layout) {

        }

        @Override
        public void onOpen(SwipeLayout layout) {
            openLayout = layout;
        }

        @Override
        public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

        }
    }

}
