/*
 * Draws a bitmap through a clamped BitmapShader, scaled to cover the drawable's size. The
 * constructor fixes the bitmap, its size and the top offset once. onBoundsChange rebuilds the
 * shader matrix whenever the size changes, and draw only fills the bounds rectangle with the
 * shader paint, so nothing shows until bounds are set.
 */
package com.mibetro.calverel.ui.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A {@link Drawable} that scales a bitmap to its bounds. When the bitmap is wider than the bounds,
 * it fills the height and the top 8% of the bitmap is cropped away; otherwise it fills the width.
 */
public class BitmapCropDrawable extends Drawable {

    protected final int offsetY;
    protected final BitmapShader shader;
    protected final Bitmap bitmap;
    protected final RectF sourceRect;
    protected final Paint paint;
    /**
     * Drawing rectangle anchored at the origin with the current bounds' width and height; it stays
     * empty until onBoundsChange runs.
     */
    protected final RectF bounds = new RectF();
    protected final int imageWidth;
    protected final int imageHeight;

    /**
     * @param bitmap     The bitmap to crop.
     */
    public BitmapCropDrawable(Bitmap bitmap) {

        this.bitmap = bitmap;
        this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        sourceRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        // Rows trimmed from the top in the wide case; for a 500-pixel-tall bitmap this is (int)
        // 40.0 = 40.
        offsetY = (int) (0.08 * imageHeight);


        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        paint.setFilterBitmap(true);
        paint.setDither(true);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds.set(0, 0, bounds.width(), bounds.height());

        int dw = (int) this.bounds.width();
        int dh = (int) this.bounds.height();

        // Fit
        float scale;
        float dx = 0;
        float dy = 0;

        // Compares aspect ratios by cross-multiplying instead of dividing; a 1000x500 bitmap in
        // 200x200 bounds gives 200000 > 100000, so the wide branch runs.
        if (imageWidth * dh > dw * imageHeight) {
            // Scales the height left after trimming to fill dh: 200 / (500 - 40) ≈ 0.435. dy then
            // pushes the trimmed rows above the top, and dx centres horizontally: (200 - 434.8) /
            // 2 ≈ -117.4.
            scale = (float) dh / (float) (imageHeight - offsetY);
            dy = -(scale * offsetY);
            dx = (dw - scale * imageWidth) * 0.5f;
        } else {
            scale = (float) dw / (float) imageWidth;
            dy = (dh - scale * imageHeight) * 0.5f;
        }

        Matrix m = new Matrix();
        m.setScale(scale, scale);
        // Offsets are rounded to whole pixels, here -117 and -17; the scale is not rounded.
        m.postTranslate(Math.round(dx), Math.round(dy));
        shader.setLocalMatrix(m);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(bounds, paint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
