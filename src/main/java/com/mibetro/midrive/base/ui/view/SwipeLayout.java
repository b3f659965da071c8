/*
 * Lets the row's last child be dragged sideways by a ViewDragHelper, between its rest position and
 * a leftward offset equal to the width of the first child, which is pinned to the right edge.
 * Dragging, flings and the open and close methods all move that surface; each move works out the
 * status from the surface's left edge and tells the listeners when it differs from lastStatus. A
 * smooth move asked without notifying sets silentSlide, so its steps only record the status;
 * computeScroll drives each settle and clears the flag when it ends. onLayout carries the current
 * offset across relayouts.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A list row whose surface (the last child) slides left to reveal the actions behind it (the first
 * child), which sit at the right edge. The row is Close, Open (actions fully shown) or Middle.
 */
public class SwipeLayout extends FrameLayout {

    public enum OpenStatus {
        Middle, Open, Close
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final ViewDragHelper dragHelper;
    private final List<SwipeListener> listeners = new ArrayList<>();
    private boolean swipeEnabled = true;
    /**
     * The status last reported or quietly recorded; dispatchStatus compares against it so each
     * transition is reported once.
     */
    private OpenStatus lastStatus = OpenStatus.Close;
    /**
     * True while a smooth move asked with notify false is settling; set in moveSurfaceTo, cleared
     * in computeScroll once settling stops.
     */
    private boolean silentSlide;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        listeners.remove(listener);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
        // Disabling snaps an open or half-open row shut at once, with listeners notified.
        if (!enabled && getOpenStatus() != OpenStatus.Close) {
            closeLayout(false);
        }
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    /** The actions behind the surface, or null when the row has only a surface. */
    public View getCurrentBottomView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    /**
     * How far the surface can travel: the measured width of the actions, so 0 without them, in
     * which case the surface has nowhere to go.
     */
    private int dragRange() {
        View bottom = getCurrentBottomView();
        return bottom == null ? 0 : bottom.getMeasuredWidth();
    }

    public OpenStatus getOpenStatus() {
        View surface = getSurfaceView();
        if (surface == null) return OpenStatus.Close;
        // Status comes from geometry alone: with actions 120 px wide, a surface left of 0 is
        // Close, -120 is Open and -60 is Middle.
        int left = surface.getLeft() - getPaddingLeft();
        if (left == 0) return OpenStatus.Close;
        if (left == -dragRange()) return OpenStatus.Open;
        return OpenStatus.Middle;
    }

    public void openLayout(boolean smooth) {
        moveSurfaceTo(-dragRange(), smooth, true);
    }

    public void closeLayout(boolean smooth) {
        closeLayout(smooth, true);
    }

    /** notify false closes the row without telling the listeners. */
    public void closeLayout(boolean smooth, boolean notify) {
        moveSurfaceTo(0, smooth, notify);
    }

    private void moveSurfaceTo(int offset, boolean smooth, boolean notify) {
        View surface = getSurfaceView();
        if (surface == null) return;
        int left = getPaddingLeft() + offset;
        // Animating needs a laid-out view; before layout, or when smooth is false, the surface
        // jumps and the status is settled right away.
        if (smooth && isLaidOut()) {
            // Set before the slide starts, since onViewPositionChanged reads it on every animated
            // step.
            silentSlide = !notify;
            dragHelper.smoothSlideViewTo(surface, left, surface.getTop());
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            // offsetLeftAndRight takes a delta, hence the difference from the current left.
            surface.offsetLeftAndRight(left - surface.getLeft());
            if (notify) {
                dispatchStatus();
            } else {
                // Recording the status without dispatching keeps a later notifying move from
                // reporting this change.
                lastStatus = getOpenStatus();
            }
            invalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View surface = getSurfaceView();
        // Read before super.onLayout, which puts each child back at its rest position, so the
        // offset can be reapplied afterwards.
        int offset = surface == null ? 0 : surface.getLeft() - getPaddingLeft();
        super.onLayout(changed, l, t, r, b);
        View bottom = getCurrentBottomView();
        if (bottom != null) {
            // The actions stand at the right edge, under the surface.
            int right = getWidth() - getPaddingRight();
            bottom.layout(right - bottom.getMeasuredWidth(), bottom.getTop(), right, bottom.getBottom());
        }
        if (surface != null && offset != 0) {
            // Keep an open row open across layouts.
            int clamped = Math.max(-dragRange(), Math.min(0, offset));
            surface.offsetLeftAndRight(clamped);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without swipe or without actions the row behaves as a plain FrameLayout.
        if (!swipeEnabled || getCurrentBottomView() == null) {
            return super.onInterceptTouchEvent(ev);
        }
        boolean intercept = dragHelper.shouldInterceptTouchEvent(ev);
        if (intercept) {
            // Once a drag is captured, an enclosing parent is asked not to intercept, so it does
            // not take over the gesture.
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled || getCurrentBottomView() == null) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, which ViewDragHelper needs to
        // follow the drag.
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling advances one frame; posting another invalidate keeps it going until it
        // reports done.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            silentSlide = false;
        }
    }

    private void dispatchStatus() {
        OpenStatus status = getOpenStatus();
        if (status == lastStatus) return;
        OpenStatus previous = lastStatus;
        lastStatus = status;
        // Iterating over a copy lets a listener add or remove listeners while being called.
        for (SwipeListener listener : new ArrayList<>(listeners)) {
            // Open and Close are reported on arrival; reaching Middle reports a start according to
            // where the row came from, so Close to Middle fires onStartOpen once and moves within
            // Middle fire nothing.
            if (status == OpenStatus.Open) {
                listener.onOpen(this);
            } else if (status == OpenStatus.Close) {
                listener.onClose(this);
            } else if (previous == OpenStatus.Close) {
                listener.onStartOpen(this);
            } else if (previous == OpenStatus.Open) {
                listener.onStartClose(this);
            }
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Only the surface can be grabbed, and not while swipe is disabled.
            return swipeEnabled && child == getSurfaceView();
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            return dragRange();
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // With padding 0 and actions 120 wide, a drag to -200 stops at -120 and one to 30
            // stops at 0.
            int min = getPaddingLeft() - dragRange();
            return Math.max(min, Math.min(getPaddingLeft(), left));
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            // Returning the current top pins the surface vertically, so the drag is horizontal
            // only.
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            // During a silent move listeners get no updates; the status is only recorded.
            if (silentSlide) {
                lastStatus = getOpenStatus();
            } else {
                for (SwipeListener listener : new ArrayList<>(listeners)) {
                    listener.onUpdate(SwipeLayout.this, left - getPaddingLeft(), top - getPaddingTop());
                }
                dispatchStatus();
            }
            invalidate();
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            for (SwipeListener listener : new ArrayList<>(listeners)) {
                listener.onHandRelease(SwipeLayout.this, xvel, yvel);
            }
            int offset = releasedChild.getLeft() - getPaddingLeft();
            // A fling decides; otherwise the row settles to the nearer end.
            boolean open = xvel < 0 || (xvel == 0 && offset < -dragRange() / 2);
            // settleCapturedViewAt only starts the animation; computeScroll carries it to the end.
            dragHelper.settleCapturedViewAt(getPaddingLeft() + (open ? -dragRange() : 0), releasedChild.getTop());
            ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
        }
    }
}
