/*
 * Draws a filled circle in the middle of a square view, with up to four fading rings that grow
 * outward from it while the animation runs. start() seeds one ring and triggers drawing. Each
 * onDraw then grows and fades every ring, adds a new ring once the newest has grown far enough,
 * drops the oldest, and schedules the next frame while running is true. onMeasure supplies the
 * size used for fading, and onSizeChanged supplies the centre.
 */
package com.mibetro.powerstation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mibetro.powerstation.R;

import java.util.ArrayList;
import java.util.List;

public class SpreadView extends View {

    private float centerX;
    private float centerY;

    private Paint centerPaint;
    private Paint spreadPaint;

    /**
     * Radius of the filled centre circle; also the starting value stored for each ring, which is
     * drawn at this radius plus its stored value.
     */
    private int spreadRadius = 100;

    /**
     * Pixels a ring's stored value grows by each frame.
     */
    private int spreadStep = 5;

    /**
     * A new ring is added once the newest ring has grown past this value beyond its starting offset.
     */
    private int maxRadius = 80;

    /**
     * Milliseconds between animation frames.
     */
    private int frameDelay = 15;

    /**
     * Parallel lists: index i in both describes one ring (stored growth value and current alpha),
     * so every add or remove must touch both.
     */
    private List<Integer> radii = new ArrayList<>();
    private List<Integer> alphas = new ArrayList<>();

    private int viewSize;
    /**
     * Alpha lost per pixel of growth, so a ring fades over half the view size.
     */
    private float alphaPerPixel;

    private boolean running;

    public SpreadView(Context context) {
        this(context, null, 0);
    }

    public SpreadView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpreadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attribute values fall back to the field defaults above or the accent colour when not set
        // in XML.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SpreadView, defStyleAttr, 0);
        spreadRadius = typedArray.getInt(R.styleable.SpreadView_spread_radius, spreadRadius);
        maxRadius = typedArray.getInt(R.styleable.SpreadView_spread_max_radius, maxRadius);
        int c_color = typedArray.getColor(R.styleable.SpreadView_spread_center_color, ContextCompat.getColor(context, R.color.ps_colorAccent));
        int s_color = typedArray.getColor(R.styleable.SpreadView_spread_spread_color, ContextCompat.getColor(context, R.color.ps_colorAccent));
        spreadStep = typedArray.getInt(R.styleable.SpreadView_spread_distance, spreadStep);
        typedArray.recycle();

        centerPaint = new Paint();
        centerPaint.setColor(c_color);
        centerPaint.setAntiAlias(true);

        spreadPaint = new Paint();
        spreadPaint.setAntiAlias(true);
        // 设置透明度
        spreadPaint.setAlpha(255);
        spreadPaint.setColor(s_color);
    }

    public void start() {
        running = true;
        // Each call adds another ring at alpha 125, so calling start twice seeds two overlapping
        // rings.
        alphas.add(125);
        radii.add(spreadRadius);
        invalidate();
    }

    public void stop() {
        // Clearing the lists leaves only the centre circle for the next draw, and with running
        // false onDraw schedules no further frames.
        running = false;
        alphas.clear();
        radii.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < radii.size(); i++) {
            int transparency = alphas.get(i);
            spreadPaint.setAlpha(transparency);
            int radiu = radii.get(i);
            canvas.drawCircle(centerX, centerY, spreadRadius + radiu, spreadPaint);
            // A ring stops changing once its stored value reaches half the view size; alpha is
            // clamped to at least 1 below.
            if (transparency > 0 && radiu < viewSize / 2) {
                // Example: viewSize 400 gives alphaPerPixel 0.3125, so a ring at 100 gets alpha
                // 125 - 31.25 = 93.
                int alpha = (int) (125 - radiu * alphaPerPixel);
                alphas.set(i, alpha > 0 ? alpha : 1);
                radii.set(i, radiu + spreadStep);
            }
        }

        if (radii.size() > 0 && alphas.size() > 0) {
            // With spreadRadius 100 and maxRadius 80, the newest ring must pass 180; at 5 pixels
            // per frame that is 185, after 17 frames.
            if (radii.get(radii.size() - 1) - spreadRadius > maxRadius) {
                radii.add(spreadRadius);
                alphas.add(125);
            }

            // Removing the oldest whenever four exist keeps at most three rings between frames.
            if (radii.size() >= 4) {
                alphas.remove(0);
                radii.remove(0);
            }
        }

        // Drawn after the rings so it covers their inner area.
        canvas.drawCircle(centerX, centerY, spreadRadius, centerPaint);

        if (running) {
            postInvalidateDelayed(frameDelay);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height spec is ignored; the view is forced square using the width.
        int result = getDefaultSize(0, widthMeasureSpec);
        setMeasuredDimension(result, result);
        viewSize = result;
        alphaPerPixel = 125f / viewSize;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
    }

    public boolean isRunning() {
        return running;
    }
}
