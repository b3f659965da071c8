/*
 * Reports a coordinator layout's app bar as expanded or collapsed through a callback. The root is
 * used only when it is a CoordinatorLayout. In that case nested scrolling is turned off on the
 * holder's layout, and each AppBarLayout child gets an offset listener. Any error thrown while
 * binding is printed and swallowed.
 */
package com.mibetro.midrive.base.ui.widget.refresh.util;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import listener.AppBarOffsetCallback;
import refresh.CoordinatorBehaviorHolder;

public class AppBarOffsetHelper {
    public static void bindAppBarOffsetListener(View root, final CoordinatorBehaviorHolder behaviorHolder, final AppBarOffsetCallback callback) {
        try {
            if (root instanceof CoordinatorLayout) {
                behaviorHolder.getLayout().setNestedScrollingEnabled(false);
                ViewGroup rootCL = (ViewGroup) root;
                for (int i = rootCL.getChildCount() - 1; i >= 0; i--) {
                    View v = rootCL.getChildAt(i);
                    if (v instanceof AppBarLayout) {
                        ((AppBarLayout) v).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                            @Override
                            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                                // verticalOffset is 0 when the bar is fully shown and falls to
                                // minus the total scroll range when it is fully collapsed. With a
                                // range of 200, an offset of -200 makes isClose true, and an
                                // offset of -50 makes both flags false.
                                boolean isExpand = verticalOffset >= 0;
                                boolean isClose = appBarLayout.getTotalScrollRange() + verticalOffset <= 0;
                                callback.onStateChanged(isExpand, isClose);
                            }
                        });
                    }
                }
            }
        }catch (Throwable e) {
            e.printStackTrace();
        }

    }
}
