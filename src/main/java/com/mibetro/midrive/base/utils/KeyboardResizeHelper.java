/*
 * Shrinks an activity's content view while the soft keyboard covers part of the window, and
 * restores it afterwards. assist creates an instance that registers a global layout listener on
 * the first child of the android.R.id.content frame. On each layout pass, the listener compares
 * the visible window height with the root height minus any navigation bar. When the visible height
 * has changed, it rewrites that child's layout height.
 */
package com.mibetro.midrive.base.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardResizeHelper {

    private Activity activity;
    private View contentView;
    private FrameLayout.LayoutParams contentParams;
    /**
     * Visible height recorded on the last resize. It starts at 0, so the first layout pass always
     * resizes.
     */
    private int usableHeightPrevious;

    private KeyboardResizeHelper(Activity activity) {
        this.activity = activity;
        FrameLayout rootContainer = ((FrameLayout) activity.findViewById(android.R.id.content));
        this.contentView = rootContainer.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeChildOfContent();
            }
        });
        this.contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    private void resizeChildOfContent() {
        //当有虚拟按键时，需要获取虚拟按键的高度
        int actionBarHeight = 0;
        if(StatusBarUtils.hasNavigationBar(activity.getWindow())) {
            actionBarHeight = StatusBarUtils.getNavigationBarHeight(activity);
        }
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = contentView.getRootView().getHeight() - actionBarHeight;
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A shortfall of more than a quarter of the full height counts as the keyboard being
            // open. With a full height of 2000 and a visible height of 1200, the difference is 800
            // and the threshold is 500, so the content is set to 1200. With a visible height of
            // 1900, the difference is only 100, so the content stays at 2000.
            int threshold = usableHeightSansKeyboard/4;
            LogUtils.log("possiblyResizeChildOfContent", usableHeightSansKeyboard+"  "+usableHeightNow + "       "+heightDifference + "  "+threshold);

            if (heightDifference > threshold) {
                contentParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                contentParams.height = usableHeightSansKeyboard;
            }
            // requestLayout applies the new height.
            contentView.requestLayout();
            // Records the visible height only after a resize, so later passes with the same height
            // do nothing.
            usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * @param activity the Activity around which to resize content
     */
    public static void assist(final Activity activity) {
        new KeyboardResizeHelper(activity);
    }
}
