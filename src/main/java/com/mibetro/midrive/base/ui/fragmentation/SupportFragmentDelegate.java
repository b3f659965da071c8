package com.mibetro.midrive.base.ui.fragmentation;

/**
 * Stack settings of one BaseStackFragment. With animation off, the fragment is started (start,
 * startWithPop, startForResult) without any transition. Swipe-back: the stack itself offers no
 * swipe gesture, so the flag only records whether a host that adds one may let the user swipe
 * this fragment away (default true).
 */
public class SupportFragmentDelegate {

    private boolean animationEnabled = true;
    private boolean swipeBackEnable = true;

    public void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    public boolean isAnimationEnabled() {
        return animationEnabled;
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    public boolean isSwipeBackEnable() {
        return swipeBackEnable;
    }
}
