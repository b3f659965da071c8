/*
 * Draws a circular dial of evenly spaced tick arcs and colours the first part of them according to
 * a progress value from 0 to 100. Attributes are read once at construction into sizes, angles and
 * colours. onMeasure makes the view square and builds the arc bounds and colour evaluator that
 * onDraw relies on. setProgress and reset store a value and request a redraw, choosing a posted or
 * a direct invalidation by comparing the calling thread with the thread that built the view.
 */
package com.mibetro.airpurifier.ui.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.mibetro.airpurifier.R;

public class DialCircleProgerssBar extends View {

    /**
     * Default gap and tick sweep in degrees, used when the tick_split_angle or tick_block_angle
     * attributes are absent; together they make one tick period.
     */
    private final int defaultTickSplitAngle = 3;
    private final int defaultTickBlockAngle = 3;

    /**
     * Default stroke widths: the normal one for ordinary ticks, and the thicker current one for
     * the single tick at the progress edge.
     */
    private final float defaultNormalTickSize = 60;
    private final float defaultCurrentTickSize = 85;

    private final int defaultGradientStartColor = 0xff00ff00;
    private final int defaultGradientEndColor = 0xffff0000;
    private final int defaultTickNormalColor = 0xff888888;

    private float tickSplitAngle;
    private float normalTickSize;
    private float currentTickSize;
    private float tickBlockAngle;

    /**
     * Default first-tick angle; drawArc measures degrees clockwise from three o'clock, so -90 puts
     * tick 0 at twelve o'clock.
     */
    private int startAngle = -90;
    private int tickStartAngle;
    private int gradientStartColor;
    private int gradientEndColor;
    private int tickNormalColor;

    private int barSize;

    private int tickCount;

    private RectF arcBounds;

    private Paint paint;

    private int progress;

    /**
     * Guards only the thread check and the invalidate call in setProgress and reset; the progress
     * field is written before the lock is taken.
     */
    private Object lock = new Object();

    private ArgbEvaluator evaluator;

    /**
     * Thread that ran the constructor, normally the UI thread; setProgress and reset compare the
     * caller against it.
     */
    private Thread uiThread;

    public DialCircleProgerssBar(Context context) {
        this(context, null);
    }

    public DialCircleProgerssBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialCircleProgerssBar(Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context.obtainStyledAttributes(attrs, R.styleable.DialCircleProgerssBar,
                defStyleAttr, 0));
    }

    private void loadAttributes(TypedArray typedArray) {
        tickSplitAngle =
                typedArray.getDimension(R.styleable.DialCircleProgerssBar_tick_split_angle,
                        defaultTickSplitAngle);

        normalTickSize =
                typedArray.getDimension(R.styleable.DialCircleProgerssBar_normal_tick_size,
                        defaultNormalTickSize);

        currentTickSize =
                typedArray.getDimension(R.styleable.DialCircleProgerssBar_current_tick_size,
                        defaultCurrentTickSize);

        tickBlockAngle =
                typedArray.getDimension(R.styleable.DialCircleProgerssBar_tick_block_angle,
                        defaultTickBlockAngle);

        tickStartAngle =
                typedArray.getInteger(R.styleable.DialCircleProgerssBar_tick_start_angle,
                        startAngle);

        gradientStartColor =
                typedArray.getColor(R.styleable.DialCircleProgerssBar_gradient_start_color,
                        defaultGradientStartColor);

        gradientEndColor =
                typedArray.getColor(R.styleable.DialCircleProgerssBar_gradient_end_color,
                        defaultGradientEndColor);

        tickNormalColor =
                typedArray.getColor(R.styleable.DialCircleProgerssBar_tick_normal_color,
                        defaultTickNormalColor);

        typedArray.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // Truncates to whole ticks: the default 3 + 3 degrees gives 360 / 6 = 60 ticks, while 5 +
        // 2 degrees gives 360 / 7 = 51.4, so 51 ticks and a small unused gap before tick 0.
        tickCount = (int) (360 / (tickSplitAngle + tickBlockAngle));

        uiThread = Thread.currentThread();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveMeasureSize(widthMeasureSpec);
        int height = resolveMeasureSize(heightMeasureSpec);
        // The smaller side is used for both dimensions, so the dial is square and the circle fits
        // either way.
        barSize = width < height ? width : height;
        setMeasuredDimension(barSize, barSize);

        // Insets the oval by half the widest stroke, because a stroke is centred on its path;
        // without this the thick current tick would be clipped at the edges. Example: barSize 400
        // and currentTickSize 85 give bounds from 42.5 to 357.5.
        arcBounds = new RectF(currentTickSize / 2, currentTickSize / 2,
                barSize - currentTickSize / 2,
                barSize - currentTickSize / 2);

        // onDraw uses this evaluator, so drawing depends on a measure pass having run first.
        evaluator = new ArgbEvaluator();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: progress 50 with 60 ticks gives 30, so ticks 0 to 28 are coloured and tick 29
        // is the thick current tick. Progress 0 gives 0, no index equals -1, and every tick stays
        // grey.
        int currentTick = (int) (progress / 100F * tickCount);
        for (int i = 0; i < tickCount; i++) {
            if (i == currentTick - 1) {
                paint.setStrokeWidth(currentTickSize);
                // The blend fraction is the tick's start angle over a full turn, so tick 29 of 60
                // sits 29 * 6 / 360 ≈ 0.48 of the way from start colour to end colour; the colour
                // follows position, not progress.
                paint.setColor((int) evaluator.evaluate(i * (tickBlockAngle +
                                tickSplitAngle) / 360,
                        gradientStartColor, gradientEndColor));
            } else if (i < currentTick) {
                paint.setStrokeWidth(normalTickSize);
                paint.setColor((int) evaluator.evaluate(i * (tickBlockAngle +
                                tickSplitAngle) / 360,
                        gradientStartColor, gradientEndColor));
            } else {
                paint.setStrokeWidth(normalTickSize);
                paint.setColor(tickNormalColor);
            }
            // Each tick starts one period after the previous one and sweeps only tickBlockAngle,
            // which leaves tickSplitAngle as the gap; useCenter false draws just the stroked arc.
            canvas.drawArc(arcBounds, i * (tickSplitAngle + tickBlockAngle) + tickStartAngle,
                    tickBlockAngle, false,
                    paint);
        }
    }

    /**
     * Returns the spec size for EXACTLY and AT_MOST and 0 for UNSPECIFIED, so the view has no
     * intrinsic size of its own.
     */
    private int resolveMeasureSize(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;

            case MeasureSpec.AT_MOST:
                result = Math.max(0, specSize);
                break;
        }
        return result;
    }

    /**
     * The value is not clamped: at 110, currentTick is 66 of 60 ticks, so every tick is coloured
     * and none is drawn thick.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        synchronized (lock) {
            // invalidate may only be called on the UI thread; from any other thread,
            // postInvalidate queues the redraw onto it.
            if (Thread.currentThread() != uiThread) {
                postInvalidate();
            } else {
                invalidate();
            }
        }
    }

    public void reset() {
        // Sets progress to 30 rather than 0, then redraws the same way setProgress does.
        this.progress = 30;
        synchronized (lock) {
            if (Thread.currentThread() != uiThread) {
                postInvalidate();
            } else {
                invalidate();
            }
        }
    }
}
