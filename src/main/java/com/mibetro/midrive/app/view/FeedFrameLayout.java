/*
 * A frame layout that imitates rounded corners by painting opaque white wedges over its children
 * after they draw. When cornerRadius is positive, dispatchDraw draws the children into an
 * offscreen layer, fills the area outside a quarter circle at each enabled corner, and then
 * restores the layer. With a radius of zero, it draws normally. The corner flags and the radius
 * come from the FeedItemView styled attributes and can be changed later through the setters.
 * Because the wedges are white rather than cut away, the corners blend in only against a white
 * background.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mibetro.midrive.app.R;

/**
 * 圆角
 *
 */
public class FeedFrameLayout extends FrameLayout {

    /**
     * Radius in pixels as read by getDimension; 0 turns corner painting off.
     */
    private float cornerRadius = 0f;
    private final Paint cornerPaint;
    private final Paint layerPaint;
    private boolean startTopRound;
    private boolean startBottomRound;
    private boolean endTopRound;
    private boolean endBottomRound;


    public FeedFrameLayout(Context context) {
        this(context, null);
    }

    public FeedFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            // Attributes are read by index from the FeedItemView styleable, which FeedImageView
            // shares. Without attrs, every flag stays false and the radius stays 0.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FeedItemView, defStyleAttr, 0);
            startTopRound = typedArray.getBoolean(6, false);
            startBottomRound = typedArray.getBoolean(5, false);
            endTopRound = typedArray.getBoolean(4, false);
            endBottomRound = typedArray.getBoolean(3, false);
            cornerRadius = typedArray.getDimension(2, 0f);
            typedArray.recycle();
        }
        cornerPaint = new Paint();
        cornerPaint.setColor(0xffffffff);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setStyle(Paint.Style.FILL);
        layerPaint = new Paint();
        // A null xfermode means the layer is composited with normal source-over when it is
        // restored.
        layerPaint.setXfermode(null);
    }

    /**
     * Fills the area between the bottom-left corner and a quarter circle of radius cornerRadius.
     * With a radius of 10 and a height of 100, the path goes from (0,90) to (0,100) to (10,100),
     * then along the arc from its bottom point at 90° clockwise to its left point at 180°, closing
     * at (0,90).
     */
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

    /**
     * Draws the same shape at the top-left: the arc starts at its top point (-90°) and sweeps
     * counter-clockwise to its left point, so the wedge lies between (0,0), (r,0) and (0,r).
     */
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
            // The layer spans the whole canvas, so the wedges drawn after super.dispatchDraw land
            // on top of the children before compositing.
            canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), layerPaint, Canvas.ALL_SAVE_FLAG);
            super.dispatchDraw(canvas);
            if (startTopRound) {
                drawStartTopRound(canvas);
            }
            if (endTopRound) {
                drawEndTopRound(canvas);
            }
            if (startBottomRound) {
                drawStartBottomRound(canvas);
            }
            if (endBottomRound) {
                drawEndBottomRound(canvas);
            }
            canvas.restore();
        }else{
            super.dispatchDraw(canvas);
        }
    }


    public void resetRounds() {
        this.startTopRound = false;
        this.startBottomRound = false;
        this.endTopRound = false;
        this.endBottomRound = false;
        invalidate();
    }

    /**
     * Unlike setRounds and resetRounds, this method and the single-corner setters below do not
     * call invalidate, so the change shows at the next redraw.
     */
    public void enableAllRounds() {
        this.startTopRound = true;
        this.startBottomRound = true;
        this.endTopRound = true;
        this.endBottomRound = true;
    }

    public void setRounds(boolean startTopRound, boolean startBottomRound, boolean endTopRound, boolean endBottomRound) {
        this.startTopRound = startTopRound;
        this.startBottomRound = startBottomRound;
        this.endTopRound = endTopRound;
        this.endBottomRound = endBottomRound;
        invalidate();
    }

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
