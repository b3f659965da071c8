/*
 * Draws each bar data set of an MPAndroidChart bar chart as rounded rectangles instead of plain
 * ones. drawDataSet follows the base renderer's steps: optional full-height shadows, then feeding
 * the data set into its BarBuffer and converting it to pixels, then per-bar color and gradient.
 * Each bar is emitted as a rounded-rect path using the stored radius. The radius comes from the
 * constructor and can be replaced through setRadius, which takes effect on the next draw. The
 * bounds rectangle is reused for every shadow bar rather than allocated per entry.
 */
package com.mibetro.calverel.ui.view.mpandroidchart;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class RoundBarRenderer extends BarChartRenderer {
    /**
     * Corner radius in canvas pixels, used as both the x and y radius of every corner of bars and
     * shadows.
     */
    private float radius = 0;
    private RectF bounds = new RectF();

    public RoundBarRenderer(BarDataProvider c, ChartAnimator animator, ViewPortHandler viewPortHandler, int radius) {
        super(c, animator, viewPortHandler);
        this.radius = radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    protected void drawDataSet(Canvas canvas, IBarDataSet dataSet, int index) {
        Transformer trans = this.mChart.getTransformer(dataSet.getAxisDependency());

        mBarBorderPaint.setColor(dataSet.getBarBorderColor());
        mBarBorderPaint.setStrokeWidth(Utils.convertDpToPixel(dataSet.getBarBorderWidth()));

        // A border is drawn only for a positive width; the width is given in dp and converted to
        // pixels for the paint.
        final boolean drawBorder = dataSet.getBarBorderWidth() > 0.f;

        float phaseX = this.mAnimator.getPhaseX();
        float phaseY = this.mAnimator.getPhaseY();


        // draw the bar shadow before the values
        if (this.mChart.isDrawBarShadowEnabled()) {
            mShadowPaint.setColor(dataSet.getBarShadowColor());

            // Half the bar width in x-value units; a bar width of 0.8 gives 0.4, so an entry at
            // x=3 spans 2.6 to 3.4 before transformation.
            float barWidth = this.mChart.getBarData().getBarWidth() / 2f;

            // During an x animation only the leading share of entries gets a shadow: 10 entries at
            // phaseX 0.35 give ceil(3.5)=4, and the min caps the count at the entry count.
            int visibleCount = Math.min((int) Math.ceil((float) (dataSet.getEntryCount()) * phaseX), dataSet.getEntryCount());

            for (int j = 0; j < visibleCount; j++) {

                float val = dataSet.getEntryForIndex(j).getX();

                bounds.left = val - barWidth;
                bounds.right = val + barWidth;

                trans.rectValueToPixel(bounds);

                // Entries are walked in x order, so a bar ending left of the viewport is skipped
                // and the first bar starting right of it ends the loop.
                if (!mViewPortHandler.isInBoundsLeft(bounds.right))
                    continue;

                if (!this.mViewPortHandler.isInBoundsRight(bounds.left))
                    break;

                // Shadows fill the whole content height, whatever the entry's value.
                bounds.top = mViewPortHandler.contentTop();
                bounds.bottom = mViewPortHandler.contentBottom();

                canvas.drawRoundRect(bounds, radius, radius, mShadowPaint);
            }
        }

        // initialize the buffer
        BarBuffer buffer = mBarBuffers[index];
        buffer.setPhases(phaseX, phaseY);
        buffer.setDataSet(index);
        buffer.setInverted(this.mChart.isInverted(dataSet.getAxisDependency()));
        buffer.setBarWidth(this.mChart.getBarData().getBarWidth());
        buffer.feed(dataSet);

        // The buffer holds four floats per bar (left, top, right, bottom), converted from values
        // to pixels in place.
        trans.pointValuesToPixel(buffer.buffer);

        final boolean isSingleColor = dataSet.getColors().size() == 1;
        if (isSingleColor)
            mRenderPaint.setColor(dataSet.getColor());


        // Steps one bar at a time; j/4 is the bar's index, used for per-entry colors and
        // gradients.
        for (int j = 0; j < buffer.size(); j += 4) {

            if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2]))
                continue;

            if (!this.mViewPortHandler.isInBoundsRight(buffer.buffer[j]))
                break;

            if (!isSingleColor) {
                // Set the color for the currently drawn value.
                mRenderPaint.setColor(dataSet.getColor(j / 4));
            }

            // The gradient runs vertically from the bar's bottom (start color) to its top (end
            // color); once set, the shader stays on mRenderPaint for the bars drawn after it.
            if (dataSet.getGradientColor() != null) {
                LinearGradient linearGradient = new LinearGradient(
                        buffer.buffer[j], buffer.buffer[j + 3], buffer.buffer[j], buffer.buffer[j + 1],
                        dataSet.getGradientColor().getStartColor(), dataSet.getGradientColor().getEndColor(), Shader.TileMode.MIRROR);
                mRenderPaint.setShader(linearGradient);
            }
            // Applied after the single gradient, so a per-entry gradient list takes precedence
            // when both are present.
            if (dataSet.getGradientColors() != null) {
                LinearGradient linearGradient = new LinearGradient(
                        buffer.buffer[j], buffer.buffer[j + 3], buffer.buffer[j], buffer.buffer[j + 1],
                        dataSet.getGradientColor(j / 4).getStartColor(), dataSet.getGradientColor(j / 4).getEndColor(), Shader.TileMode.MIRROR);
                mRenderPaint.setShader(linearGradient);
            }
            RectF rect = new RectF(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 3]);
            Path path = new Path();
            // Eight values give the x and y radius of each of the four corners, so all corners are
            // rounded equally.
            float[] rids = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
            path.addRoundRect(rect, rids, Path.Direction.CCW);
            canvas.drawPath(path, mRenderPaint);

            if (drawBorder) {
                canvas.drawRect(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 3], mBarBorderPaint);
            }
        }
    }
}
