/*
 * Draws the page indicator as a centred row of circles, one per page, the selected one larger and
 * in the selected colour. The constructor sets the sizes in config: 6 dp dots, an 8 dp selected
 * dot and 5 dp gaps. onMeasure and onDraw use the same width formula, so the row fits the measured
 * width and is centred within any extra space.
 */
package com.mibetro.midrive.base.ui.widget.banner.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * A row of dots, the current page's dot in the selected colour and a little larger.
 */
public class CircleIndicator extends BaseIndicator {

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        config.setNormalWidth(dp(6));
        config.setSelectedWidth(dp(8));
        config.setIndicatorSpace(dp(5));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int normalRadius = config.getNormalWidth() / 2;
        int selectedRadius = config.getSelectedWidth() / 2;
        int space = config.getIndicatorSpace();
        // The row is one selected diameter plus count - 1 normal diameters, each with a gap: with
        // 6, 8 and 5 px and 4 pages, 3 * (6 + 5) + 8 = 41 px. One page or none gives zero width.
        int width = count <= 1 ? 0 : (count - 1) * (normalRadius * 2 + space) + selectedRadius * 2;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(selectedRadius * 2, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count <= 1) {
            return;
        }
        int normalRadius = config.getNormalWidth() / 2;
        int selectedRadius = config.getSelectedWidth() / 2;
        int space = config.getIndicatorSpace();
        float cy = getHeight() / 2f;
        // The left edge centres the row when the view is wider than the measured content.
        float left = (getWidth() - ((count - 1) * (normalRadius * 2 + space) + selectedRadius * 2)) / 2f;
        for (int i = 0; i < count; i++) {
            boolean selected = i == currentPosition;
            int radius = selected ? selectedRadius : normalRadius;
            paint.setColor(selected ? config.getSelectedColor() : config.getNormalColor());
            canvas.drawCircle(left + radius, cy, radius, paint);
            // Advances by this dot's own diameter, so the larger selected dot pushes every later
            // dot right by the difference.
            left += radius * 2 + space;
        }
    }
}
