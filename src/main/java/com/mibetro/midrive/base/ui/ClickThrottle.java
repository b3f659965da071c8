/*
 * Drops repeated clicks app-wide through one static timestamp shared by every caller.
 */
package com.mibetro.midrive.base.ui;

public class ClickThrottle {

    private static long lastClickTime = 0;

    /**
     * 频繁点击间隔 默认 500 ms
     */
    public static final long MIN_CLICK_INTERVAL = 500;

    /**
     * Only accepted clicks move the window: clicks at 1000, 1400 and 1600 ms return false, true,
     * false.
     */
    public static boolean isFastClick() {
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) > MIN_CLICK_INTERVAL) {
            lastClickTime = currentClickTime;
            return false;
        }
        return true;
    }

    public static void reset() {
        lastClickTime = 0L;
    }
}
