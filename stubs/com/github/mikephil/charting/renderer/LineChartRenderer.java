// Stand-in for MPAndroidChart (com.github.mikephil.charting): only what the app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineScatterCandleRadarDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws each line data set as a path through its points, with fill and circles if enabled. */
public class LineChartRenderer extends DataRenderer {
    protected LineDataProvider mChart;
    protected Paint mCirclePaintInner;
    private final Path linePath = new Path();
    private final Path fillPath = new Path();

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mCirclePaintInner = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaintInner.setStyle(Paint.Style.FILL);
        mCirclePaintInner.setColor(android.graphics.Color.WHITE);
    }

    @Override
    public void initBuffers() {
    }

    @Override
    public void drawData(Canvas c) {
        LineData lineData = mChart.getLineData();
        if (lineData == null) {
            return;
        }
        for (ILineDataSet set : lineData.getDataSets()) {
            if (set.isVisible() && set.getEntryCount() > 0) {
                drawDataSet(c, set);
            }
        }
        // Circles are drawn within drawData, unlike MPAndroidChart, which draws them in the
        // separate drawExtras pass.
        drawCircles(c);
    }

    /** Pixel positions of the animated part of the set, as x,y pairs. */
    private float[] visiblePoints(ILineDataSet dataSet) {
        int count = (int) Math.ceil(dataSet.getEntryCount() * mAnimator.getPhaseX());
        count = Math.min(count, dataSet.getEntryCount());
        float[] pts = new float[count * 2];
        for (int i = 0; i < count; i++) {
            Entry e = dataSet.getEntryForIndex(i);
            pts[i * 2] = e.getX();
            pts[i * 2 + 1] = e.getY() * mAnimator.getPhaseY();
        }
        mChart.getTransformer(dataSet.getAxisDependency()).pointValuesToPixel(pts);
        return pts;
    }

    protected void drawDataSet(Canvas c, ILineDataSet dataSet) {
        float[] pts = visiblePoints(dataSet);
        if (pts.length < 2) {
            return;
        }
        // The points are always joined by straight segments, unlike MPAndroidChart, which also
        // draws cubic, horizontal-bezier and stepped lines by the set's mode.
        linePath.reset();
        linePath.moveTo(pts[0], pts[1]);
        for (int i = 2; i < pts.length; i += 2) {
            linePath.lineTo(pts[i], pts[i + 1]);
        }
        if (dataSet.isDrawFilledEnabled() && pts.length >= 4) {
            drawFilled(c, dataSet, pts);
        }
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setStrokeWidth(dataSet.getLineWidth());
        mRenderPaint.setColor(dataSet.getColor());
        mRenderPaint.setShader(null);
        c.drawPath(linePath, mRenderPaint);
        mRenderPaint.setStyle(Paint.Style.FILL);
    }

    /** Fills the area between the line and the bottom of the content. */
    protected void drawFilled(Canvas c, ILineDataSet dataSet, float[] pts) {
        // The fill always reaches the content bottom, unlike MPAndroidChart, which fills to the
        // position the set's fill formatter gives.
        float bottom = mViewPortHandler.contentBottom();
        fillPath.reset();
        fillPath.moveTo(pts[0], bottom);
        for (int i = 0; i < pts.length; i += 2) {
            fillPath.lineTo(pts[i], pts[i + 1]);
        }
        fillPath.lineTo(pts[pts.length - 2], bottom);
        fillPath.close();
        Drawable drawable = dataSet.getFillDrawable();
        if (drawable != null) {
            int save = c.save();
            c.clipPath(fillPath);
            drawable.setBounds((int) mViewPortHandler.contentLeft(), (int) mViewPortHandler.contentTop(),
                    (int) mViewPortHandler.contentRight(), (int) bottom);
            drawable.draw(c);
            c.restoreToCount(save);
        } else {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(dataSet.getFillColor());
            // The alpha is fixed at 85, unlike MPAndroidChart, which uses the set's fill alpha (85
            // by default).
            paint.setAlpha(85);
            c.drawPath(fillPath, paint);
        }
    }

    protected void drawCircles(Canvas c) {
        LineData lineData = mChart.getLineData();
        if (lineData == null) {
            return;
        }
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (ILineDataSet set : lineData.getDataSets()) {
            if (!set.isVisible() || !set.isDrawCirclesEnabled() || set.getEntryCount() == 0) {
                continue;
            }
            float[] pts = visiblePoints(set);
            float radius = set.getCircleRadius();
            for (int i = 0; i < pts.length; i += 2) {
                if (!mViewPortHandler.isInBoundsX(pts[i]) || !mViewPortHandler.isInBoundsY(pts[i + 1])) {
                    continue;
                }
                mRenderPaint.setColor(set.getCircleColor(i / 2));
                c.drawCircle(pts[i], pts[i + 1], radius, mRenderPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    // The hole is white with half the radius, unlike MPAndroidChart, which uses
                    // the set's hole colour and hole radius.
                    c.drawCircle(pts[i], pts[i + 1], radius / 2f, mCirclePaintInner);
                }
            }
        }
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        LineData lineData = mChart.getLineData();
        if (lineData == null || indices == null) {
            return;
        }
        for (Highlight high : indices) {
            ILineDataSet set = lineData.getDataSetByIndex(high.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) {
                continue;
            }
            // Nothing checks the entry against the visible x range, unlike MPAndroidChart, which
            // skips such entries.
            Entry e = set.getEntryForXValue(high.getX());
            if (e == null) {
                continue;
            }
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            float x = trans.valueToPixelX(e.getX());
            float y = trans.valueToPixelY(e.getY() * mAnimator.getPhaseY());
            high.setDraw(x, y);
            drawHighlightLines(c, x, y, set);
        }
    }

    protected void drawHighlightLines(Canvas c, float x, float y, ILineScatterCandleRadarDataSet set) {
        mHighlightPaint.setColor(set.getHighLightColor());
        mHighlightPaint.setStrokeWidth(set.getHighlightLineWidth());
        if (set.isVerticalHighlightIndicatorEnabled()) {
            c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mHighlightPaint);
        }
        if (set.isHorizontalHighlightIndicatorEnabled()) {
            c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mHighlightPaint);
        }
    }
}
