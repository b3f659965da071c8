package com.mibetro.midrive.base.utils;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * dp/sp to pixel conversions. The one-argument forms use the system display metrics and return
 * whole pixels; the forms taking Resources return the exact float value.
 */
public class DensityUtils {

    private static float density() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * density());
    }

    public static float dpToPx(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static float dp2px(Resources resources, float dp) {
        return dpToPx(resources, dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    public static int dpToPxInt(float dp) {
        return dpToPx(dp);
    }

    public static float dipToPx(Resources resources, float dp) {
        return dpToPx(resources, dp);
    }

    public static float dipToPixels(Resources resources, float dp) {
        return dpToPx(resources, dp);
    }

    public static float dpToPxFloat(Resources resources, float dp) {
        return dpToPx(resources, dp);
    }

    public static int spToPx(float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                Resources.getSystem().getDisplayMetrics()));
    }
}
