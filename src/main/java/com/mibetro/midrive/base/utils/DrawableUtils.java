package com.mibetro.midrive.base.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.content.ContextCompat;

import com.mibetro.midrive.base.R;

/**
 * Rounded backgrounds for setting cards and rows. The corner type picks which corners are
 * rounded: CORNERS_NONE, CORNERS_TOP, CORNERS_ALL or CORNERS_BOTTOM.
 */
public class DrawableUtils {

    public static final int CORNERS_NONE = 0;
    public static final int CORNERS_TOP = 1;
    public static final int CORNERS_ALL = 2;
    public static final int CORNERS_BOTTOM = 3;

    public static GradientDrawable createShapeDrawable(Context context, int colorRes, int cornerType, float radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(ContextCompat.getColor(context, colorRes));
        shape.setCornerRadii(cornerRadii(cornerType, radius));
        return shape;
    }

    /** A background that shows pressedColorRes while pressed and normalColorRes otherwise. */
    public static StateListDrawable createSelector(Context context, int cornerType, float radius,
                                                   int normalColorRes, int pressedColorRes) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed},
                createShapeDrawable(context, pressedColorRes, cornerType, radius));
        selector.addState(new int[]{},
                createShapeDrawable(context, normalColorRes, cornerType, radius));
        return selector;
    }

    /**
     * Backgrounds for a grouped list of setting rows, in this order: middle row (square),
     * first row (top corners), first row of a later group (top corners) and last row (bottom
     * corners).
     */
    public static StateListDrawable[] getItemBackgrounds(Context context) {
        float radius = DensityUtils.dp2px(16);
        int normal = R.color.bg_setting_card_normal;
        int pressed = R.color.bg_setting_card_press;
        return new StateListDrawable[]{
                createSelector(context, CORNERS_NONE, radius, normal, pressed),
                createSelector(context, CORNERS_TOP, radius, normal, pressed),
                createSelector(context, CORNERS_TOP, radius, normal, pressed),
                createSelector(context, CORNERS_BOTTOM, radius, normal, pressed),
        };
    }

    private static float[] cornerRadii(int cornerType, float r) {
        switch (cornerType) {
            case CORNERS_TOP:
                return new float[]{r, r, r, r, 0, 0, 0, 0};
            case CORNERS_ALL:
                return new float[]{r, r, r, r, r, r, r, r};
            case CORNERS_BOTTOM:
                return new float[]{0, 0, 0, 0, r, r, r, r};
            default:
                return new float[]{0, 0, 0, 0, 0, 0, 0, 0};
        }
    }
}
