/*
 * Draws a ring-shaped progress gauge: a grey full circle as the track, a rounded teal arc drawn
 * clockwise from the top over it, a white number with one decimal in the centre, and a label below
 * it. Two fields, progress (arc sweep in degrees) and kmNumber (the displayed value), are the only
 * state that onDraw reads. animateProgress runs a two-second animation from 0 to a target, and
 * each frame writes both fields and redraws. The public setters only store values, so a caller
 * using them directly must call invalidate afterwards.
 */
package com.mibetro.midrive.app.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

import com.mibetro.midrive.app.R;

public class WheelPathProgressView extends View {

    private Paint trackPaint;
    private Paint progressPaint;

    private Paint valuePaint;
    private Paint unitPaint;
    private Paint.FontMetrics fontMetrics;
    private float radius;
    /**
     * Holds the arc sweep in degrees, not a percentage, because onDraw passes it straight to
     * drawArc.
     */
    private float progress = 0;
    private Context context;
    /**
     * Formatted with one decimal in onDraw, so 12.34 is shown as "12.3".
     */
    private float kmNumber = 0;

    public WheelPathProgressView(Context context) {
        this(context, null);
    }


    private void initView(Context mContext) {
        context = mContext;
        progress = 0;
        kmNumber = 0;
        // The radius is measured to the middle of the 20dp stroke, so the ring reaches from 60dp
        // to 80dp from the centre.
        radius = dp(70);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(Color.parseColor("#293039"));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(dp(20));

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(Color.parseColor("#12C6CE"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(dp(20));
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        //数字
        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setColor(Color.parseColor("#FFFFFF"));
        valuePaint.setStyle(Paint.Style.FILL);
        valuePaint.setTextSize(dp(40));
        valuePaint.setTextAlign(Paint.Align.CENTER);
        // Measured once for the 40dp text size. onDraw uses these metrics to centre the number
        // vertically.
        fontMetrics = new Paint.FontMetrics();
        valuePaint.getFontMetrics(fontMetrics);

        //km
        unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unitPaint.setColor(Color.parseColor("#FFFFFF"));
        unitPaint.setStyle(Paint.Style.FILL);
        unitPaint.setTextSize(dp(12));
        unitPaint.setTextAlign(Paint.Align.CENTER);
    }

    private void onProgressUpdate(ValueAnimator valueAnimator) {
        float animatorVal = (float) valueAnimator.getAnimatedValue();
        // The same animated value drives both outputs. A value of 50 gives a sweep of 180 degrees
        // (half a ring) and shows "50.0", so a target of 100 fills the ring.
        setProgress(animatorVal * 360 / 100);
        setKmNumber(animatorVal);
        invalidate();
    }

    public void reset() {
        progress = 0;
        kmNumber = 0;
        invalidate();
    }

    /**
     * 加载动画
     *
     * @param progress 目标值
     */
    public void animateProgress(float progress) {
        // The update listener converts each animated value and sets progress and km number itself.
        ValueAnimator animator = ValueAnimator.ofFloat(0, progress);
        animator.addUpdateListener(this::onProgressUpdate);
        animator.setDuration(2000);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, trackPaint);
        // A start angle of -90 is the top of the circle, and a positive sweep runs clockwise.
        canvas.drawArc(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius, -90, progress, false, progressPaint);
        String value = String.format("%.1f", kmNumber);
        // Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // to centre the glyphs on the middle of the view. getHeight() / 2 uses integer division.
        canvas.drawText(value, getWidth() / 2f, getHeight() / 2 - (fontMetrics.ascent + fontMetrics.descent) / 2f, valuePaint);

        // The label's baseline sits 35dp below the centre, under the number.
        canvas.drawText(context.getString(R.string.wheel_path_total_km_desc), getWidth() / 2f, getHeight() / 2 + dp(35), unitPaint);
    }

    public WheelPathProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public WheelPathProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * Converts using the system display metrics rather than this view's context resources.
     */
    public static float dp(int var) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, var, Resources.getSystem().getDisplayMetrics());
    }

    public float getProgress() {
        return progress;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    /**
     * Only stores the value; no redraw happens until invalidate is called.
     */
    public void setKmNumber(float kmNumber) {
        this.kmNumber = kmNumber;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
