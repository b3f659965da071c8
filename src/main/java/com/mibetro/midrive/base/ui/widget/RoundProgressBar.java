/*
 * Paints a track circle, a rounded arc that starts at the top and sweeps clockwise by progress /
 * max of a full turn, and the whole percentage as centred text. max and progress are guarded by
 * the object's lock, so the setters may run on any thread. They redraw through postInvalidate(),
 * and onDraw() reads both fields under the lock in one step, so it never pairs a new max with an
 * old progress.
 */
package com.mibetro.midrive.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.mibetro.midrive.base.R;

/**
 * Circular progress ring: a full track, an arc clockwise from the top for progress / max, and
 * the percentage in the middle.
 */
public class RoundProgressBar extends View {

    private static final int TRACK_COLOR = 0xFFE5E5E5;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        int color = ContextCompat.getColor(context, R.color.colorPrimary);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(3 * density);
        trackPaint.setColor(TRACK_COLOR);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(color);
        textPaint.setColor(color);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 48 dp, but resolveSize() lets an exact or smaller parent size win.
        int defaultSize = (int) (48 * getResources().getDisplayMetrics().density);
        int width = resolveSize(defaultSize, widthMeasureSpec);
        int height = resolveSize(defaultSize, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = progressPaint.getStrokeWidth();
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Half the stroke is taken off so the line stays inside the content: 96 px of content with
        // a 6 px stroke gives radius 45. A view too small for that draws nothing.
        float radius = Math.min(contentWidth, contentHeight) / 2f - stroke / 2f;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, trackPaint);
        int max;
        int progress;
        synchronized (this) {
            max = this.max;
            progress = this.progress;
        }
        // Progress 25 of max 100 sweeps 90 degrees; a max of 0 draws no arc and shows 0%.
        float sweep = max > 0 ? 360f * progress / max : 0;
        canvas.drawArc(arcBounds, -90, sweep, false, progressPaint);
        // The long product keeps progress * 100 from overflowing int for large progress values.
        int percent = max > 0 ? (int) ((long) progress * 100 / max) : 0;
        // ascent is negative and descent positive, so subtracting their half-sum puts the text's
        // vertical middle on cy.
        float textY = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(percent + "%", cx, textY, textPaint);
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
        // Keeps progress within the new max: lowering max from 100 to 50 with progress 80 leaves
        // progress at 50.
        if (progress > max) {
            progress = max;
        }
        postInvalidate();
    }

    public synchronized int getProgress() {
        return progress;
    }

    /** Clamped to 0..max; may be called from any thread. */
    public synchronized void setProgress(int progress) {
        // With max 100, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }
}
