/*
 * Draws a rounded shadow rectangle at the first child's bounds before the children are drawn, so
 * the child covers all of it except the blurred rim and the downward offset. The layer is software
 * because the shadow layer is used on a shape, and default padding reserves room for the blur.
 */
package com.mibetro.midrive.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Frame around one card-like child that draws a soft rounded shadow behind it. The layout keeps
 * padding on every side so the shadow has room.
 */
public class CustomShadowLayout extends FrameLayout {

    private static final int SHADOW_COLOR = 0x1A000000;

    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF shadowBounds = new RectF();
    private final float shadowRadius;
    private final float cornerRadius;
    private final float offsetY;

    public CustomShadowLayout(Context context) {
        this(context, null);
    }

    public CustomShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        shadowRadius = 8 * density;
        cornerRadius = 8 * density;
        offsetY = 2 * density;
        // setShadowLayer on shapes needs software drawing.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
        shadowPaint.setColor(0x00FFFFFF);
        shadowPaint.setShadowLayer(shadowRadius, 0, offsetY, SHADOW_COLOR);
        // Blur plus offset is 10 dp in all, which at density 2 is 20 px on every side. Padding set
        // in XML is kept, because this applies only when all four sides are zero.
        int padding = (int) (shadowRadius + offsetY);
        if (getPaddingLeft() == 0 && getPaddingTop() == 0 && getPaddingRight() == 0 && getPaddingBottom() == 0) {
            setPadding(padding, padding, padding, padding);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            // A hidden or gone child leaves no shadow behind.
            if (child.getVisibility() == View.VISIBLE) {
                shadowBounds.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                canvas.drawRoundRect(shadowBounds, cornerRadius, cornerRadius, shadowPaint);
            }
        }
        super.dispatchDraw(canvas);
    }
}
