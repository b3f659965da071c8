/*
 * Draws a filled center disc with rings that spread outward from it and fade as they grow. start
 * adds the first ring and begins drawing. While animating, each onDraw enlarges and fades every
 * ring, spawns a new ring once the newest has travelled maxRadius, keeps at most three rings, and
 * schedules the next frame 15 ms later. The view is measured square from its width, and
 * onSizeChanged places the center.
 */
package com.mibetro.tirepressure.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mibetro.tirepressure.R;

import java.util.ArrayList;
import java.util.List;

public class SpreadView extends View {

    /**
     * Radius of the center disc, and also the starting offset given to each new ring.
     */
    private int radius = 100;

    private boolean animating;

    private int spreadDistance = 5;

    /**
     * How far the newest ring must move past its start before the next one is spawned.
     */
    private int maxRadius = 80;

    private Paint centerPaint;

    private Paint spreadPaint;

    private int viewSize;

    private float centerX;

    private float centerY;

    private int frameDelay = 15;

    /**
     * Parallel lists: index i holds the offset and the alpha of the same ring, so they must always
     * be added to and removed from together.
     */
    private List<Integer> circleRadii = new ArrayList<>();

    private List<Integer> circleAlphas = new ArrayList<>();

    private float scale;

    public SpreadView(Context context) {
        this(context, null, 0);
    }

    public SpreadView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpreadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.SpreadView, defStyleAttr, 0);

        radius = a.getInt(R.styleable.SpreadView_spread_radius, radius);
        maxRadius = a.getInt(R.styleable.SpreadView_spread_max_radius, maxRadius);

        int centerColor = a.getColor(R.styleable.SpreadView_spread_center_color, ContextCompat.getColor(context, R.color.tp_colorAccent));
        int spreadColor = a.getColor(R.styleable.SpreadView_spread_spread_color, ContextCompat.getColor(context, R.color.tp_colorAccent));
        spreadDistance = a.getInt(R.styleable.SpreadView_spread_distance, spreadDistance);

        a.recycle();

        centerPaint = new Paint();
        centerPaint.setColor(centerColor);
        centerPaint.setAntiAlias(true);

        spreadPaint = new Paint();
        spreadPaint.setAntiAlias(true);
        spreadPaint.setAlpha(0xFF);
        spreadPaint.setColor(spreadColor);
    }

    public void start() {
        animating = true;
        // The first ring starts at alpha 125 with an offset equal to radius, so it is first drawn
        // at twice the disc radius.
        circleAlphas.add(125);
        circleRadii.add(radius);
        invalidate();
    }

    public void stop() {
        animating = false;
        // Once animating is false, onDraw no longer schedules frames, and with the lists empty the
        // next draw shows only the center disc.
        circleAlphas.clear();
        circleRadii.clear();
    }

    public boolean isAnimating() {
        return animating;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < circleRadii.size(); i++) {
            int currentAlpha = circleAlphas.get(i);
            spreadPaint.setAlpha(currentAlpha);
            int currentRadius = circleRadii.get(i);
            // The offset is added to the disc radius, so a ring is drawn outside the disc.
            canvas.drawCircle(centerX, centerY, radius + currentRadius, spreadPaint);

            // fade the ring as it grows, until it reaches half the view size
            if (currentAlpha > 0 && currentRadius < (viewSize / 2)) {
                // Alpha falls with the offset, e.g. viewSize 400 gives scale 0.3125, so offset 100
                // gives alpha 93 and offset 200 gives 62; the result is kept at 1 or more.
                int newA = (int) (125 - scale * currentRadius);
                circleAlphas.set(i, newA > 0 ? newA : 1);
                circleRadii.set(i, currentRadius + spreadDistance);
            }

        }

        // A new ring is spawned once the newest ring has moved maxRadius past its starting offset,
        // so rings are spaced by at least maxRadius.
        if (circleRadii.size() > 0 && circleAlphas.size() > 0 && circleRadii.get(circleRadii.size() - 1) - radius > maxRadius) {
            circleRadii.add(radius);
            circleAlphas.add(125);
        }

        // Drops the oldest ring, so after a spawn at most three rings remain.
        if (circleRadii.size() >= 4) {
            circleAlphas.remove(0);
            circleRadii.remove(0);
        }

        // Drawn last, so the disc covers the inner part of every ring.
        canvas.drawCircle(centerX, centerY, radius, centerPaint);
        if (animating) {
            postInvalidateDelayed(frameDelay);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only the width spec is used and applied to both sides, so the view is always square.
        int size = getDefaultSize(0, widthMeasureSpec);
        setMeasuredDimension(size, size);

        viewSize = size;
        // Scale makes alpha drop by 125 over a full viewSize of offset; it assumes a non-zero
        // measured size.
        scale = 125f / viewSize;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
    }
}
