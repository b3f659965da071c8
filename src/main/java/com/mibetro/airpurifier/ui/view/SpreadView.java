/*
 * Animates rings that spread out from a filled centre disc, as a pulse driven by onDraw itself.
 * start seeds one ring and invalidates. Each frame then draws every ring, advances and fades it,
 * adds a new ring once the newest has spread far enough, drops the oldest, and schedules the next
 * frame while spreading is true. radii and alphas are parallel lists indexed together, and
 * onMeasure and onSizeChanged supply the size, fade scale and centre that drawing uses.
 */
package com.mibetro.airpurifier.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mibetro.airpurifier.R;

import java.util.ArrayList;
import java.util.List;

public class SpreadView extends View {

    /**
     * Radius of the centre disc and also each new ring's starting offset; a ring is drawn at
     * radius plus its offset, so it first appears at twice this radius.
     */
    private int radius = 100;
    /**
     * Pixels added to a ring's offset on each frame.
     */
    private int spreadDistance = 5;
    /**
     * How far the newest ring must spread before the next ring is added.
     */
    private int maxRadius = 80;
    /**
     * Milliseconds between frames while spreading.
     */
    private int frameDelay = 15;

    private boolean spreading;

    /**
     * Entry i of each list describes the same ring, so both lists must be added to and removed
     * from together.
     */
    private List<Integer> radii = new ArrayList<>();
    private List<Integer> alphas = new ArrayList<>();

    private Paint centerPaint;
    private Paint spreadPaint;

    private float centerX;
    private float centerY;

    private int viewSize;

    /**
     * Equal to 125 / viewSize: the amount of fade per pixel of offset.
     */
    private float scaleFactor;

    public SpreadView(Context context) {
        this(context, null, 0);
    }

    public SpreadView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpreadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.SpreadView, defStyleAttr, 0);
        radius = typedArray.getInt(R.styleable.SpreadView_spread_radius, radius);
        maxRadius = typedArray.getInt(R.styleable.SpreadView_spread_max_radius, maxRadius);
        int centerColor = typedArray.getColor(R.styleable.SpreadView_spread_center_color
                , ContextCompat.getColor(context, R.color.ap_colorAccent));
        int spreadColor = typedArray.getColor(R.styleable.SpreadView_spread_spread_color
                , ContextCompat.getColor(context, R.color.ap_colorAccent));
        spreadDistance = typedArray.getInt(R.styleable.SpreadView_spread_distance, spreadDistance);

        typedArray.recycle();

        centerPaint = new Paint();
        centerPaint.setColor(centerColor);
        centerPaint.setAntiAlias(true);

        spreadPaint = new Paint();
        spreadPaint.setAntiAlias(true);
        spreadPaint.setAlpha(255);
        spreadPaint.setColor(spreadColor);
    }

    public void start() {
        spreading = true;
        // Seeds one ring at alpha 125 of 255 at the base offset; calling start again adds another
        // ring next to any that exist.
        alphas.add(125);
        radii.add(radius);
        invalidate();
    }

    /**
     * Clears the rings without invalidating, so the last frame stays on screen until the next
     * redraw, which shows only the centre disc; onDraw stops scheduling frames once spreading is
     * false.
     */
    public void stop() {
        spreading = false;
        alphas.clear();
        radii.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < radii.size(); i++) {
            int alpha = alphas.get(i);
            spreadPaint.setAlpha(alpha);
            int r = radii.get(i);
            canvas.drawCircle(centerX, centerY, radius + r,
                    spreadPaint);
            // Alpha is floored at 1 below, so this alpha test stays true and growth stops only
            // when the offset reaches half the view size, where the ring then stays. Example:
            // viewSize 400 gives scaleFactor 0.3125, and offset 100 fades to (int) (125 - 31.25) =
            // 93.
            if (alpha > 0 && r < viewSize / 2) {
                alpha = (int) (125 - r * scaleFactor);
                alphas.set(i, alpha > 0 ? alpha : 1);
                r += spreadDistance;
                radii.set(i, r);
            }
        }
        if (radii.size() > 0 && alphas.size() > 0) {
            // A new ring starts once the newest one has moved maxRadius past its starting offset.
            // Dropping the oldest at four leaves at most three after each frame.
            if (radii.get(radii.size() - 1) - radius > maxRadius) {
                // With the defaults, the newest offset starts at 100 and must pass 180, which
                // happens at 185 after 17 frames, so a new ring starts every 17 frames.
                radii.add(radius);
                alphas.add(125);
            }
            if (radii.size() >= 4) {
                alphas.remove(0);
                radii.remove(0);
            }
        }

        // Drawn after the rings so the disc covers their inner area.
        canvas.drawCircle(centerX, centerY, radius, centerPaint);
        // Reschedules itself, which gives a loop of about frameDelay ms per frame until stop is
        // called.
        if (spreading) postInvalidateDelayed(frameDelay);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The square is sized from the width spec alone; the height spec is ignored.
        int result = getDefaultSize(0, widthMeasureSpec);
        setMeasuredDimension(result, result);
        viewSize = result;
        scaleFactor = 125F / viewSize;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The centre is recomputed on every size change, so rings stay centred after a resize.
        centerX = w / 2F;
        centerY = h / 2F;
    }

    public boolean isSpreading() {
        return spreading;
    }
}
