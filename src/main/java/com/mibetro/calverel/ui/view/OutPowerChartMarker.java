/*
 * Implements MPAndroidChart's IMarker with an inflated RelativeLayout. The constructor inflates
 * the layout and lays it out at its natural size, and refreshContent measures and lays it out
 * again. draw(Canvas, float, float) moves the canvas to the highlighted point plus an adjusted
 * offset and paints the view there. getOffsetForDrawingAtPoint works out that offset from the
 * stored offset, the view's size and the chart set through setChartView, which is held weakly.
 */
package com.mibetro.calverel.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mibetro.midrive.base.utils.LogUtils;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.lang.ref.WeakReference;

/**
 * Custom implementation of the MarkerView.
 * 
 */
public class OutPowerChartMarker extends RelativeLayout implements IMarker {

    /**
     * Base offset added to the touch point. It starts at (0,0) and is never null, since setOffset
     * replaces null with a new point.
     */
    private MPPointF offset = new MPPointF();
    private WeakReference<Chart> chartRef;
    /**
     * Reused for every result of getOffsetForDrawingAtPoint, so the next call overwrites any point
     * already returned.
     */
    private MPPointF adjustedOffset = new MPPointF();

    /**
     * Constructor. Sets up the MarkerView with a custom layout resource.
     *
     * @param context
     */
    public OutPowerChartMarker(Context context, int layoutResource) {
        super(context);
        setupLayoutResource(layoutResource);
    }

    private void setupLayoutResource(int layoutResource) {

        // With this as the root, the inflated layout is attached to the marker and the marker
        // itself is returned. The params, measure and layout below therefore apply to the whole
        // marker.
        View inflated = LayoutInflater.from(getContext()).inflate(layoutResource, this);

        inflated.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // UNSPECIFIED lets the content take its natural size. Laying it out at the origin gives
        // getWidth and getHeight real values before the marker has a parent.
        inflated.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        inflated.layout(0, 0, inflated.getMeasuredWidth(), inflated.getMeasuredHeight());
    }



    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF offset = getOffsetForDrawingAtPoint(posX, posY);
        // Restoring to saveId undoes the translation, so the chart's later drawing is not shifted.
        int saveId = canvas.save();
        // translate to the correct position and draw
        LogUtils.e("power", " " + posX + " " + posY + " " + offset.x + " " + offset.y);
        canvas.translate(posX + offset.x, posY + offset.y);
        // Calls View.draw, which paints the laid-out children at the translated origin.
        draw(canvas);
        canvas.restoreToCount(saveId);
    }


    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {

        MPPointF offset = getOffset();
        adjustedOffset.x = offset.x;
        adjustedOffset.y = offset.y;

        Chart chart = getChartView();

        float width = getWidth();
        float height = getHeight();

        // Keeps the marker inside the chart horizontally. posX 5 with offset.x -20 becomes -5,
        // putting the left edge at 0. With chart width 300, marker width 80 and posX 280 the
        // offset becomes -60, putting the left edge at 220. Without a chart only the left edge is
        // checked.
        if(posX + adjustedOffset.x < 0)
            adjustedOffset.x = - posX;
        else if(chart != null  && posX + width + adjustedOffset.x > chart.getWidth())
            adjustedOffset.x = chart.getWidth() - posX - width;

        if(posY + adjustedOffset.y < 0)
            adjustedOffset.y = - posY;
        else if(chart != null && posY + height  + adjustedOffset.y > chart.getHeight())
            adjustedOffset.y= chart.getHeight() - posY - height;
        // Whatever the checks above chose, y ends as -posY, so draw translates the marker's top
        // edge to 0.
        adjustedOffset.y =  - posY ;


        return adjustedOffset;
    }


    /**
     * e and highlight are not read here; only the measure and layout are redone.
     */
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // this method will be called every time the markerview is updated
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Sets the offset for this RelativeLayout
     */
    public void setOffsetXY(float offsetX, float offsetY) {
        // Writes into the current offset object, which after setOffset may be a point the caller
        // still holds.
        this.offset.x = offsetX;
        this.offset.y = offsetY;
    }

    /**
     * Sets the offset for this RelativeLayout
     *
     * @param offset
     */
    public void setOffset(MPPointF offset) {
        this.offset = offset;

        if (this.offset == null) {
            this.offset = new MPPointF();
        }
    }

    public Chart getChartView() {
        // Null when no chart was set or the chart has been collected.
        return chartRef == null ? null : chartRef.get();
    }

    @Override
    public MPPointF getOffset() {
        return offset;
    }

    public void setChartView(Chart chartView) {
        this.chartRef = new WeakReference<>(chartView);
    }

}
