/*
 * Draws a rectangular progress bar: a stroked rectangle along the view bounds as the track, and
 * over it a stroke that runs clockwise from the top-left corner for a share of the perimeter.
 * onMeasure builds the rectangle path once and loads it into the PathMeasure. setProgress cuts a
 * segment of that length into progressPath and asks for a redraw, and onDraw paints both. Progress
 * set before the first nonzero measure yields an empty segment, since the measured length is still
 * 0.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.mibetro.midrive.app.R;

public class RectProgress extends View {

    /**
     * Holds the perimeter path. Its length stays 0 until onMeasure sees a nonzero size, and that
     * nonzero length is what keeps the path from being built again.
     */
    private final PathMeasure pathMeasure = new PathMeasure();
    private final Path trackPath = new Path();
    private final Path progressPath = new Path();
    private int progressColor;
    private int trackColor;
    private int strokeWidth;
    private Paint paint;

    public RectProgress(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public RectProgress(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RectProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(attrs, defStyleAttr);
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.RectProgress, defStyleAttr, 0);
        progressColor = array.getColor(0,
                ResourcesCompat.getColor(getResources(), R.color.color_accent_80, null));
        trackColor = array.getColor(1,
                ResourcesCompat.getColor(getResources(), R.color.grey_ddd, null));

        // Without the attribute the stroke is 25 raw pixels, not scaled by density. The stroke is
        // centered on the bounds, so half of it falls outside the view.
        strokeWidth = array.getDimensionPixelSize(2, 25);
        array.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(trackColor);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(progressColor);
        canvas.drawPath(progressPath, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (width != 0 && height != 0 && pathMeasure.getLength() == 0) {
            trackPath.addRect(0, 0, width, height, Path.Direction.CW);
            pathMeasure.setPath(trackPath, false);
        }
    }

    public void setProgress(int progress) {
        progressPath.reset();
        // Progress is a percent: for a 100x50 view the perimeter is 300, so 50 gives a 150-long
        // segment covering the top edge and the right edge down to the bottom-right corner.
        pathMeasure.getSegment(0, progress / 100f * pathMeasure.getLength(), progressPath, true);
        postInvalidate();
    }
}
