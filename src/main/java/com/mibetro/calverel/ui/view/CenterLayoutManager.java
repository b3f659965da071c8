/*
 * A linear layout manager whose smooth scrolls stop with the target item centered in the list,
 * instead of just bringing it into view. smoothScrollToPosition hands a new CenterSmoothScroller
 * to startSmoothScroll. The scroller aligns the item's center with the list's center and scrolls
 * more slowly than the default.
 */
package com.mibetro.calverel.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 平滑滚动时将目标项滚动到列表中间
 */
public class CenterLayoutManager extends LinearLayoutManager {
    /**
     * Time in milliseconds to scroll one inch. Dividing it by densityDpi gives the per-pixel
     * speed, so a larger value scrolls more slowly.
     */
    private static final float MILLISECONDS_PER_INCH = 80f;

    public CenterLayoutManager(Context context) {
        super(context);
    }

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        CenterSmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {
        CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int
                snapPreference) {
            // Distance from the view's center to the box's center; snapPreference is ignored.
            // Example: box 0..1000 and view 1200..1400 give 500 - 1300 = -800, which moves the
            // view 800 px toward the start.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // At 320 dpi this is 80 / 320 = 0.25 ms per pixel.
            return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
        }
    }

}
