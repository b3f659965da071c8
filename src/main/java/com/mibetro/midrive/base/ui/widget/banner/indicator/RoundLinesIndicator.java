/*
 * Draws the page indicator as one rounded track, count segments long, with the current page's
 * segment painted over it. The 10 dp segment width and 3 dp height are fixed at construction, and
 * the colours come from config. The track is centred in the view both ways.
 */
package com.mibetro.midrive.base.ui.widget.banner.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * A rounded track split into one segment per page, the current page's segment filled in the
 * selected colour.
 */
public class RoundLinesIndicator extends BaseIndicator {

    private final int segmentWidth;
    private final int lineHeight;
    private final RectF rect = new RectF();

    public RoundLinesIndicator(Context context) {
        this(context, null);
    }

    public RoundLinesIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundLinesIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        segmentWidth = dp(10);
        lineHeight = dp(3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is count segments: 5 pages at 10 px give 50 px. One page or none gives zero, so
        // the view takes no room.
        int width = count <= 1 ? 0 : count * segmentWidth;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(lineHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count <= 1) {
            return;
        }
        float left = (getWidth() - count * segmentWidth) / 2f;
        float top = (getHeight() - lineHeight) / 2f;
        float radius = lineHeight / 2f;
        paint.setColor(config.getNormalColor());
        rect.set(left, top, left + count * segmentWidth, top + lineHeight);
        // The whole track is drawn in the normal colour first and the selected segment over it, so
        // the order of these two draws matters.
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(config.getSelectedColor());
        // The selected segment starts currentPosition widths in: position 2 with 10 px segments
        // starts 20 px after the track's left edge.
        float start = left + currentPosition * segmentWidth;
        rect.set(start, top, start + segmentWidth, top + lineHeight);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
