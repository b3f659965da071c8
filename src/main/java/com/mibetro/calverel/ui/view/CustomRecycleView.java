/*
 * A recycler view that keeps its parent from intercepting a touch gesture until the list reaches a
 * vertical edge. dispatchTouchEvent compares each event's y with the previous one stored in
 * lastTouchY. When the list cannot scroll further in the direction the finger travels, it lets the
 * parent take over the gesture.
 */
package com.mibetro.calverel.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class CustomRecycleView extends RecyclerView{
    private int lastTouchX = 0;
    private int lastTouchY = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            // 按下时禁止父控件拦截事件
            case MotionEvent.ACTION_DOWN:
                // Claiming the gesture on down stops a parent scroll container from taking it
                // before the first move.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // 垂直方向滑动到边界时，允许父控件拦截事件
                int diff_y = y - lastTouchY;
                boolean down = canScrollVertically(1);// 是否能向下滚动
                boolean top = canScrollVertically(-1);// 是否能向上滚动
                // A finger moving up (negative delta) scrolls toward the end. Once the end is
                // reached, the parent may intercept.
                if (!down && diff_y < 0) {//已到底部
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (!top && diff_y > 0) {//已到顶部
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
        }
        // Updated for every action, so the next move compares against the latest position.
        lastTouchY = y;
        return super.dispatchTouchEvent(ev);
    }


    public CustomRecycleView(Context context) {
        super(context);
    }

    public CustomRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
