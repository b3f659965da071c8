package com.mibetro.midrive.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image with a round hole punched through it at the pierce position (in the view's pixels), so
 * what lies under the view shows through. The hole's diameter is the view's shorter side.
 */
public class PiercedImageView extends AppCompatImageView {
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float pierceX = -1, pierceY = -1;

    public PiercedImageView(Context context) {
        this(context, null);
    }

    public PiercedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setPiercePosition(float x, float y) {
        pierceX = x;
        pierceY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        if (pierceX >= 0 && pierceY >= 0) {
            canvas.drawCircle(pierceX, pierceY, Math.min(getWidth(), getHeight()) / 2f, holePaint);
        }
        canvas.restoreToCount(layer);
    }
}
