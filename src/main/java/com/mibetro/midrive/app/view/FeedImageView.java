/*
 * An image view with the same white-wedge corner painting as FeedFrameLayout, plus two additions.
 * An allRounds flag paints all four corners whatever the per-corner flags say, and a square mode
 * sizes the view from its width spec alone. Corners are painted in dispatchDraw, which View.draw
 * runs after onDraw, so the wedges land on top of the image. The flags, radius and square mode
 * come from the FeedItemView styled attributes, and the setters can change the flags later.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.mibetro.midrive.app.R;

/**
 * 圆角
 *
 */
public class FeedImageView extends AppCompatImageView {

    private float cornerRadius = 0f;
    private final Paint cornerPaint;
    private final Paint layerPaint;
    private boolean startTopRound;
    private boolean startBottomRound;
    private boolean endTopRound;
    private boolean endBottomRound;
    private boolean square;
    /**
     * Combined with OR against each corner flag in dispatchDraw; no method here clears it.
     */
    private boolean allRounds;


    public FeedImageView(Context context) {
        this(context, null);
    }

    public FeedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FeedItemView, defStyleAttr, 0);
            startTopRound = typedArray.getBoolean(6, false);
            startBottomRound = typedArray.getBoolean(5, false);
            endTopRound = typedArray.getBoolean(4, false);
            endBottomRound = typedArray.getBoolean(3, false);
            allRounds = typedArray.getBoolean(0, false);
            cornerRadius = typedArray.getDimension(2, 0f);
            // square and allRounds are read from further indices of the same shared styleable.
            square = typedArray.getBoolean(1, false);
            typedArray.recycle();
        }
        cornerPaint = new Paint();
        cornerPaint.setColor(0xffffffff);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setStyle(Paint.Style.FILL);
        layerPaint = new Paint();
        layerPaint.setXfermode(null);
    }

    private void drawStartBottomRound(Canvas canvas) {
        int h = getHeight();
        Path path = new Path();
        path.moveTo(0, h - cornerRadius);
        path.lineTo(0, h);
        path.lineTo(cornerRadius, h);
        path.arcTo(new RectF(0, h - cornerRadius * 2, cornerRadius * 2, h), 90f, 90f);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    /**
     * With w 200, h 100 and r 10, the path runs from (190,100) to (200,100) to (200,90), then
     * along the arc in (180,80,200,100) from 0° clockwise to 90°, ending back at (190,100).
     */
    private void drawEndBottomRound(Canvas canvas) {
        int h = getHeight();
        int w = getWidth();
        Path path = new Path();
        path.moveTo(w - cornerRadius, h);
        path.lineTo(w, h);
        path.lineTo(w, h - cornerRadius);
        path.arcTo(new RectF(w - cornerRadius * 2, h - cornerRadius * 2, w, h), 0f, 90f);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    private void drawStartTopRound(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, cornerRadius);
        path.lineTo(0, 0);
        path.lineTo(cornerRadius, 0);
        path.arcTo(new RectF(0, 0, cornerRadius * 2, cornerRadius * 2), -90f, -90f);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    private void drawEndTopRound(Canvas canvas) {
        int w = getWidth();
        Path path = new Path();
        path.moveTo(w - cornerRadius, 0);
        path.lineTo(w, 0);
        path.lineTo(w, cornerRadius);
        path.arcTo(new RectF(w - cornerRadius * 2, 0, w, cornerRadius * 2), 0f, -90f);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (cornerRadius > 0) {
            canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), layerPaint, Canvas.ALL_SAVE_FLAG);
            super.dispatchDraw(canvas);
            if (startTopRound || allRounds) {
                drawStartTopRound(canvas);
            }
            if (endTopRound || allRounds) {
                drawEndTopRound(canvas);
            }
            if (startBottomRound || allRounds) {
                drawStartBottomRound(canvas);
            }
            if (endBottomRound || allRounds) {
                drawEndBottomRound(canvas);
            }
            canvas.restore();
        }else{
            super.dispatchDraw(canvas);
        }
    }


    /**
     * allRounds is left unchanged, so after enableAllRounds every corner is still painted.
     */
    public void resetRounds() {
        this.startTopRound = false;
        this.startBottomRound = false;
        this.endTopRound = false;
        this.endBottomRound = false;
        invalidate();
    }

    public void enableAllRounds() {
        this.allRounds = true;
        invalidate();
    }

    public void setRounds(boolean startTopRound, boolean startBottomRound, boolean endTopRound, boolean endBottomRound) {
        this.startTopRound = startTopRound;
        this.startBottomRound = startBottomRound;
        this.endTopRound = endTopRound;
        this.endBottomRound = endBottomRound;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size comes from the width spec alone: getDefaultSize returns the spec size for
        // EXACTLY and AT_MOST, and 0 for UNSPECIFIED. An exact width of 300 px gives a 300×300
        // view, and the maximum width and height are pinned to that size as well.
        if (square) {
            int size = getDefaultSize(0, widthMeasureSpec);
            setMeasuredDimension(size, size);
            setMaxHeight(size);
            setMaxWidth(size);
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    /**
     * Like the other single-corner setters, this does not invalidate, so the change shows at the
     * next redraw.
     */
    public void setEndBottomRound(boolean endBottomRound) {
        this.endBottomRound = endBottomRound;
    }

    public void setEndTopRound(boolean endTopRound) {
        this.endTopRound = endTopRound;
    }

    public void setStartBottomRound(boolean startBottomRound) {
        this.startBottomRound = startBottomRound;
    }

    public void setStartTopRound(boolean startTopRound) {
        this.startTopRound = startTopRound;
    }
}
