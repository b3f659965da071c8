/*
 * Image view for cropping: the user pans and pinches a bitmap behind a dimmed overlay with a
 * rounded clear window, then cuts that window out as a new bitmap. The window's size and corner
 * radius come from RectV2View's static fields. It is centered horizontally by cropMargin, taken
 * from the screen width, and vertically by cropTop, set in onSizeChanged. The first draw after
 * setImage fits the bitmap over the window, records minScale and sets cropRect; later draws paint
 * the overlay. Touches drive a scroll detector that translates and clamps the matrix and a scale
 * detector that stops at minScale.
 */
package com.mibetro.midrive.base.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.DisplayUtils;
import com.mibetro.midrive.base.utils.ExifUtils;
import com.mibetro.midrive.base.utils.LogUtils;

import java.io.File;

public class ScaleV2View extends AppCompatImageView {

    public static final String TAG = "ScaleView";

    private static final float INITIAL_SCALE = 1;

    private final float[] matrixValues = new float[9];


    private Matrix imageMatrix;
    private ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private Paint overlayPaint;
    private Paint clearPaint;
    private PorterDuffXfermode clearMode;
    private Bitmap bitmap;
    private float cropRadius;
    private float cropMargin;
    private int viewWidth;
    private int viewHeight;
    private RectF cropRect;//绘制的矩形
    private float cropTop;
    /**
     * Larger of window/bitmap width and height ratios, so the bitmap covers the window in both
     * directions; e.g. a 300×300 window and a 600×400 bitmap give max(0.5, 0.75) = 0.75.
     */
    private float minScale;
    private boolean initialized = false;
    private RectF drawableRect = new RectF();
    int screenWidth;


    public ScaleV2View(Context context) {
        this(context, null);
    }

    public ScaleV2View(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleV2View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        cropRadius = RectV2View.cornerRadius;
        screenWidth = DisplayUtils.getRealWidth(getContext());
        // Equal margins on both sides, e.g. a 1080 px screen and a 900 px window give 90 px.
        cropMargin = (screenWidth - RectV2View.width) / 2.0F;

        imageMatrix = getImageMatrix();
        imageMatrix.getValues(matrixValues);
        cropRect = new RectF();
        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        overlayPaint.setColor(0x7f000000);

        scaleDetector = new ScaleGestureDetector(
                context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        if (getDrawable() == null) return true;
                        float scale = detector.getScaleFactor();
                        float currentScale = getScale();
                        LogUtils.e(TAG, "mScaleGesture scale " + currentScale + " scaleFactor  " + scale + " mScale " + minScale);
                        // A step that would drop below minScale is shrunk to land exactly on it,
                        // e.g. current 0.8, factor 0.9, minimum 0.75 gives 0.75 / 0.8 = 0.9375.
                        if (currentScale * scale < minScale) {
                            scale = minScale / currentScale;
                        }
                        imageMatrix.postScale(scale, scale, detector.getFocusX(), detector.getFocusY());
                        setImageMatrix(imageMatrix);
                        return true;
                    }
                }
        );
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getDrawable() == null) return true;
                LogUtils.e(TAG, "GestureDetector  distanceX " + distanceX + " distanceY  " + distanceY);
                // distanceX/Y point opposite to the finger's motion, hence the negation; the clamp
                // then keeps the window covered.
                imageMatrix.postTranslate(-distanceX, -distanceY);
                constrainTranslation();
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    public void setCropRadius(boolean circle) {
        if (!circle) {
            cropRadius = DensityUtils.dp2px(7);
        }
    }


    private float getScale() {
        imageMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Requires a drawable; the result is the shared drawableRect, overwritten on every call.
     */
    private RectF mapDrawableRect(Matrix m) {
        Drawable d = getDrawable();

        drawableRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        m.mapRect(drawableRect);
        return drawableRect;
    }

    /**
     * Shifts the image back so no gap shows in the crop window. If its left edge lies right of the
     * window's left, it moves left by the difference, e.g. left 120 and margin 90 give dLeft -30.
     * Otherwise, if its right edge falls short of the window's right, it moves right. Top and
     * bottom follow the same rule against cropTop and the window height.
     */
    private void constrainTranslation() {
        RectF rectF = mapDrawableRect(imageMatrix);
        final int viewWidth = this.viewWidth;
        float dLeft = 0;
        float dTop = 0;

        if (rectF.left > cropMargin) {
            dLeft = -rectF.left + cropMargin;
        } else if (rectF.right < viewWidth - cropMargin) {
            dLeft = viewWidth - cropMargin - rectF.right;
        }
        if (rectF.top > cropTop) {
            dTop = -rectF.top + cropTop;
        } else if (rectF.bottom < cropTop + RectV2View.height) {
            dTop = cropTop + RectV2View.height - rectF.bottom;
        }
        imageMatrix.postTranslate(dLeft, dTop);
    }

    /**
     * Renders the view into an offscreen bitmap clipped to the rounded window, then copies out
     * cropRect, so it needs the first draw to have run. With recycle true the result is ARGB_8888
     * at window size; otherwise it is RGB_565 scaled to 50×50 px.
     */
    public Bitmap getCroppedBitmap(boolean recycle) {
        Bitmap output = Bitmap.createBitmap(getWidth(), getHeight(),
                recycle ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(output);

        Path path = new Path();
        path.addRoundRect(cropRect, cropRadius, cropRadius, Path.Direction.CW);
        canvas.clipPath(path);
        draw(canvas);
        Bitmap croppedBitmap = Bitmap.createBitmap(output, (int) cropRect.left, (int) cropRect.top, (int) cropRect.width(), (int) cropRect.height());
        LogUtils.e(TAG, "crop: " + croppedBitmap.getWidth() + "; " + croppedBitmap.getHeight());
        if (!recycle) {
            croppedBitmap = Bitmap.createScaledBitmap(croppedBitmap, 50, 50, true);
        }
        return croppedBitmap;
    }

    /**
     * Rounded smaller of the source/request ratios. Source sides are swapped when rotate is true.
     * The requested sides are swapped in place by add/subtract when the source is landscape.
     * Example: a 4000×3000 source with a 1080×1920 request becomes 1920×1080, ratios 2.08 and
     * 2.78, result 2.
     */
    public int calculateSampleSize(int width, int height, BitmapFactory.Options options, boolean rotate) {
        final int srcWidth = rotate ? options.outHeight : options.outWidth;
        final int srcHeight = rotate ? options.outWidth : options.outHeight;
        int inSampleSize = 1;
        if (srcWidth > srcHeight) {
            width = height + width;
            height = width - height;
            width = width - height;
        }
        if (srcWidth > width || srcHeight > height) {

            //Calculate ratios of requested height and width to the raw height and width
            final float widthRatio = (float) srcWidth / (float) width;
            final float heightRatio = (float) srcHeight / (float) height;

            //Use the smaller ratio as the sample size
            inSampleSize = Math.round(Math.min(widthRatio, heightRatio));
        }
        LogUtils.e(TAG, "getFitInSampleSize: " + srcWidth + "  " + srcHeight + "  " + inSampleSize);
        return inSampleSize;
    }

    public static boolean needsRotation(int orientation) {
        return (orientation == 90
                || orientation == 270
                || orientation == 180);
    }

    /**
     * Returns null for an empty path or a missing file. Bounds are read first without pixels. The
     * sample size is the source width (height when rotated) divided by the screen width,
     * truncated, e.g. 4000 on 1080 gives 3. The decoded bitmap is then redrawn through a rotation
     * by the EXIF angle when needed.
     */
    public Bitmap decodeSampledBitmap(String photoPath) {
        if (TextUtils.isEmpty(photoPath)) return null;
        File f = new File(photoPath);
        if (!f.exists()) return null;
        int orientation = ExifUtils.readPictureDegree(photoPath);
        boolean rotate = needsRotation(orientation);
        LogUtils.e(TAG, "getFitSampleBitmap: " + "path=" + photoPath + "  " + orientation + "; rotate = " + rotate);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, options);

        int scaleWidth = DisplayUtils.getRealWidth(getContext());
        int width = rotate ? options.outHeight : options.outWidth;
        int scale = width / scaleWidth;
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        Bitmap sourceBm = BitmapFactory.decodeFile(photoPath, options);
        //不需要旋转
        if (!rotate) return sourceBm;

        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        sourceBm = Bitmap.createBitmap(sourceBm, 0, 0,
                sourceBm.getWidth(), sourceBm.getHeight(), matrix, false);
        return sourceBm;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        // One-time fit: scale is the larger of filling the view's width and covering the window's
        // height, centered horizontally in the view and vertically on the window. Example:
        // 1000×500 bitmap, 1080 px view, 900×900 window give minScale = max(0.9, 1.8) = 1.8, scale
        // = max(1.08, 1.8) = 1.8 and dx = (1800 - 1080) / 2 = 360.
        if (!initialized) {
            initialized = true;
            int inH = bitmap.getHeight();
            int inW = bitmap.getWidth();
            float scaleX = RectV2View.width * 1f / inW;
            float scaleY = RectV2View.height * 1f / inH;
            LogUtils.e(TAG, "onMeasure: inH = " + inH + "; inW = " + inW + "; scaleX = " +
                    scaleX + "; scaleY = " + scaleY);
            minScale = Math.max(scaleX, scaleY);
            float scale = Math.max(viewWidth * INITIAL_SCALE / inW, scaleY);
            float dy = cropTop - ((inH * scale - RectV2View.height) / 2);
            float dx = (inW * scale - viewWidth) / 2;
            imageMatrix.postScale(scale, scale);
            imageMatrix.postTranslate(-dx, dy);
            cropRect.set((int) cropMargin, (int) cropTop, (int) (cropMargin + RectV2View.width), (int) (cropTop + RectV2View.height));
            setImageMatrix(imageMatrix);
            setImageBitmap(bitmap);
        } else {
            // The overlay goes into its own layer so CLEAR punches the window only out of the dim
            // layer, leaving the image beneath intact.
            int count = canvas
                    .saveLayer(0f, 0f, getWidth(), getHeight(), null,
                            Canvas.ALL_SAVE_FLAG);


            canvas.drawRect(0, 0, viewWidth, viewHeight, overlayPaint);
            clearPaint.setColor(Color.GREEN);
            clearPaint.setXfermode(clearMode);

            canvas.drawRoundRect(cropRect, cropRadius, cropRadius, clearPaint);

            clearPaint.setXfermode(null);

            canvas.restoreToCount(count);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        viewWidth = w;
        viewHeight = h;
        // Centers the window vertically, e.g. a 1920 px view and a 900 px window give 510.
        cropTop = (viewHeight - RectV2View.height) / 2.0F;
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return scaleDetector.onTouchEvent(event);

    }

    /**
     * Before the first fitted draw the bitmap is only stored; afterwards it replaces the drawable
     * without refitting the matrix or minScale.
     */
    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (initialized) {
            setImageBitmap(bitmap);
        }
        invalidate();
    }
}
