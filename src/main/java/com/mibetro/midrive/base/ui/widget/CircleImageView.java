/*
 * Turns whatever drawable the view holds into a bitmap, wraps it in a clamped BitmapShader and
 * paints one anti-aliased circle with it, so the image appears cropped to a disc. Every image
 * setter and init() call updateBitmap(), which rebuilds the bitmap and the shader. The shader's
 * matrix is refitted there and again on each size change, because the cover scale depends on both
 * the image size and the content size. When no bitmap can be made, drawing falls back to the plain
 * ImageView.
 */
package com.mibetro.midrive.base.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that shows its image centre-cropped inside the largest circle that fits the view.
 */
public class CircleImageView extends AppCompatImageView {

    // Set in init(): the super constructor may set an image before field initialisers run.
    private Paint bitmapPaint;
    /**
     * Reused for every fit, so a resize allocates no new matrix.
     */
    private Matrix shaderMatrix;
    private Bitmap bitmap;
    private BitmapShader shader;

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shaderMatrix = new Matrix();
        // Picks up an image the super constructor set from attributes, which updateBitmap()
        // skipped while the paint was still null.
        updateBitmap();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBitmap();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateBitmap();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        updateBitmap();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShaderMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no bitmap, for example for a drawable with no intrinsic size, the view draws as an
        // ordinary ImageView.
        if (bitmap == null) {
            super.onDraw(canvas);
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Half the shorter content side: a 200 x 100 content area gives radius 50, centred in the
        // padded area.
        float radius = Math.min(width, height) / 2f;
        canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, radius, bitmapPaint);
    }

    private void updateBitmap() {
        // Image setters called from the super constructor arrive before init() and are ignored
        // here.
        if (bitmapPaint == null) {
            return;
        }
        bitmap = toBitmap(getDrawable());
        if (bitmap == null) {
            shader = null;
            bitmapPaint.setShader(null);
        } else {
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            bitmapPaint.setShader(shader);
            updateShaderMatrix();
        }
        invalidate();
    }

    /** Scales and centres the bitmap so that it covers the content area. */
    private void updateShaderMatrix() {
        if (shader == null || bitmap == null) {
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Not laid out yet; onSizeChanged() runs this again once a size exists.
        if (width <= 0 || height <= 0) {
            return;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        // The larger factor makes the image cover the content. A 100 x 50 bitmap in an 80 x 80
        // area scales by max(0.8, 1.6) = 1.6 to 160 x 80, and the translate below shifts it by (80
        // - 160) / 2 = -40 so the middle shows.
        float scale = Math.max(width / bw, height / bh);
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(getPaddingLeft() + (width - bw * scale) / 2f,
                getPaddingTop() + (height - bh * scale) / 2f);
        shader.setLocalMatrix(shaderMatrix);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        try {
            // A ColorDrawable has no intrinsic size, so a 2 x 2 bitmap is painted instead; the
            // clamped shader spreads its colour over the whole circle.
            int w = drawable instanceof ColorDrawable ? 2 : drawable.getIntrinsicWidth();
            int h = drawable instanceof ColorDrawable ? 2 : drawable.getIntrinsicHeight();
            if (w <= 0 || h <= 0) {
                return null;
            }
            Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            return result;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
