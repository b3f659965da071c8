/*
 * Draws a chart highlight as a custom View. updateEntry formats the entry's x as mm:ss and its y
 * to one decimal, then measures the texts. onDraw paints a rounded box holding value, unit and
 * time, a vertical line below the box, and a two-ring dot at the highlighted y. The box's
 * horizontal shift comes from calcOffsetX. The line length and the dot colour come from the
 * LineChart set through setChartView, which is held weakly. Nothing is drawn while highlight is
 * null, and the paints and sizes are built once by the three-argument constructor, which the other
 * two constructors reach.
 */
package com.mibetro.calverel.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 电压图表的marker view
 *
 */
public class OutPowerChartMarkerV2 extends View {
    private Paint backgroundPaint;
    private int strokeColor;
    private float cornerRadius;

    private Paint linePaint;
    private float strokeWidth;

    private Paint circlePaint;

    /**
     * Package-visible text paints. Each aligns CENTER, so every x passed with them in onDraw is
     * the centre of the text.
     */
    TextPaint valuePaint;
    TextPaint unitPaint;
    TextPaint timePaint;

    private float markerWidth;
    private float markerHeight;

    private float valueTextWidth;
    private float timeTextWidth;
    private float unitTextWidth;

    private float unusedWidth;
    private String timeText;
    private String valueText;
    private String unitText;
    private WeakReference<LineChart> chartRef;
    private Entry entry;
    private Highlight highlight;
    /**
     * The box rectangle. Each draw resets it to markerWidth by markerHeight at the origin and then
     * shifts it by the x offset.
     */
    private final RectF bounds = new RectF();
    private final Rect valueBounds = new Rect();
    private final Rect timeBounds = new Rect();
    private final Rect unitBounds = new Rect();
    private final Path path = new Path();
    /**
     * Makes only the first updateEntry delay its redraw, by 500 ms.
     */
    private boolean firstUpdate = true;

    public OutPowerChartMarkerV2(Context context) {
        this(context, null);
    }

    /**
     * Gives the box's shift relative to x. Below half the box width the left edge is pinned at 0;
     * within half the box width of the chart's right side the right edge is pinned to the chart
     * width; otherwise the box is centred on x. Offsetting bounds does not change its width, so reading
     * it here is valid.
     */
    private float calcOffsetX(float x) {
        LineChart mChart = getChartView();
        if (x < bounds.width() / 2) {
            return -x;
        } else if (mChart != null && x > mChart.getWidth() - markerWidth/2) {
            return mChart.getWidth() - markerWidth - x;
        } else if (x >= bounds.width() / 2 ) {
            return - markerWidth / 2;
        }
        return 0;
    }


    private void initPaints() {
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.parseColor("#ffEFEFEF"));
        // Box size and corner radius are in pixels, converted from 60, 89 and 10 dp.
        markerHeight = Utils.convertDpToPixel(60);
        markerWidth = Utils.convertDpToPixel(89);
        cornerRadius = Utils.convertDpToPixel(10);
        bounds.set(0, 0, markerWidth, markerHeight);


        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(Color.rgb(0, 0, 0));
        linePaint.setAlpha(120);
        // onDraw applies strokeWidth and strokeColor to linePaint each time, replacing the black
        // at alpha 120 set above.
        strokeWidth = Utils.convertDpToPixel(0.5F);
        strokeColor = Color.parseColor("#C2C2C2");

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.WHITE);

        valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setTextSize(DensityUtils.spToPx(22));
        valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));

        timePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        timePaint.setTextSize(DensityUtils.spToPx(12));
        timePaint.setTextAlign(Paint.Align.CENTER);
        timePaint.setColor(ContextCompat.getColor(getContext(), R.color.textColorTertiary));

        unitPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        unitPaint.setTextSize(DensityUtils.spToPx(12));
        unitPaint.setTextAlign(Paint.Align.CENTER);
        unitPaint.setColor(ContextCompat.getColor(getContext(), R.color.textColorSecondary));
    }


    public void resetHighlight() {
        this.highlight = null;
        this.entry = null;
        // With highlight null, onDraw returns before painting, so the marker disappears.
        this.invalidate();
    }

    /**
     * e must be non-null, and the paints built by the constructor must already exist.
     */
    public void updateEntry(Entry e, Highlight highlight) {
        this.entry = e;
        this.highlight = highlight;

        // x is taken as seconds and truncated. x 125.7 gives 125, so minute 2 and second 5,
        // formatted as "02:05".
        int minute = ((int) e.getX()) / 60;
        int second = (int) e.getX() % 60;
        timeText = String.format(Locale.US, "%02d:%02d", minute, second);
        // Rounds to one decimal: y 12.34 gives round(123.4) = 123, then 12.3.
        valueText = String.valueOf(((float) (Math.round(e.getY() * 10))) / 10);

        valueTextWidth = valuePaint.measureText(valueText);
        timeTextWidth = timePaint.measureText(timeText);

        // onDraw sizes the gap between value and unit from these glyph bounds, not from the
        // advance widths.
        valuePaint.getTextBounds(valueText, 0, valueText.length(), valueBounds);
        timePaint.getTextBounds(timeText, 0, timeText.length(), timeBounds);
        unitText = "V";
        unitTextWidth = unitPaint.measureText(unitText);
        unitPaint.getTextBounds(unitText, 0, unitText.length(), unitBounds);

        // The first update redraws after 500 ms; later ones post an immediate redraw.
        long duration = this.firstUpdate ? 500L : 0L;
        this.postInvalidateDelayed(duration);
        this.firstUpdate = false;
    }

    int getColor() {
        // Looks up the line colour of the highlighted data set. White means there is no chart or
        // no highlight, and a data set coloured exactly white gives the same result.
        if (this.getChartView() != null && highlight != null) {
            return this.getChartView().getLineData().getDataSetByIndex(highlight.getDataSetIndex()).getColor();
        }
        return Color.WHITE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (this.highlight == null) {
            return;
        }

        // The highlight's pixel position in the chart.
        float x = this.highlight.getDrawX();
        float y = this.highlight.getDrawY();

        linePaint.setColor(strokeColor);
        linePaint.setStrokeWidth(strokeWidth);

        int i = canvas.save();

        // From here x = 0 is the highlighted point, so the line and dot sit at 0 and dx places the
        // box.
        canvas.translate(x, 0);

        float dy = 0f;
        float dx = calcOffsetX(x);

        bounds.setEmpty();
        bounds.set(0, 0, markerWidth, markerHeight);
        // Example: markerWidth 89 and x 200 in a 400-wide chart give dx -44.5, so the box spans
        // -44.5 to 44.5 around the point.
        bounds.offset(dx, dy);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, backgroundPaint);


        // These are centre x values because every text paint is centred. With a box 89 wide, a
        // unit 8 wide, a value 40 wide and a 2 px gap, the value centre is 39.5 and the unit
        // centre is 65.5 (before dx). The value then spans 19.5 to 59.5 and the unit 61.5 to 69.5,
        // so the pair sits centred in the box with the gap between them.
        float valueRight = (bounds.width() - unitBounds.width() - DensityUtils.dpToPx(2))/2 + dx;
        float unitLeft = (bounds.width() + valueBounds.width() + DensityUtils.dpToPx(2))/2 + dx;

        // The time line is centred in the box.
        float timeLeft =  dx + bounds.width()/2;
        Paint.FontMetrics fontMetrics= valuePaint.getFontMetrics();
        float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
        // Half of |ascent + descent| is the distance from the baseline to the glyphs' middle, so
        // adding it to a centre y puts the text's middle on that y.
        float baseLine = Math.abs(fontMetrics.ascent + fontMetrics.descent)/2;
        Paint.FontMetrics fontMetrics2 = timePaint.getFontMetrics();
        float fontTotalHeight2 = fontMetrics2.bottom - fontMetrics2.top;
        float baseLine2 = Math.abs(fontMetrics2.ascent + fontMetrics2.descent)/2;
        Paint.FontMetrics fontMetrics3 = unitPaint.getFontMetrics();
        float fontTotalHeight3 = fontMetrics3.bottom - fontMetrics3.top;
        float baseLine3 = Math.abs(fontMetrics3.ascent + fontMetrics3.descent);

        // The value line and the time line, 4 px apart, are centred as one block in the box; top1
        // becomes the middle of the value line.
        float top1 = bounds.top + (bounds.height() - fontTotalHeight-fontTotalHeight2 - 4) / 2;
        top1 += fontTotalHeight / 2;
        canvas.drawText(valueText, valueRight, top1 + baseLine, valuePaint);
        // The unit shares the value's baseline, raised by 3 px.
        canvas.drawText(unitText, unitLeft, top1 + baseLine - 3, unitPaint);

        float top2 = bounds.top + (bounds.height() - fontTotalHeight-fontTotalHeight2 - 4) / 2;
        // top2 becomes the middle of the time line: past the value line and the 4 px gap, then
        // half its own height.
        top2 += fontTotalHeight + 4;
        top2 += fontTotalHeight2 / 2;

        canvas.drawText(timeText, timeLeft, top2 + baseLine2, timePaint);

        // The line runs down from the box bottom by the chart height less its bottom viewport
        // offset. Without a chart it has zero length.
        float extraHeight = getChartView() == null ? 0 : getChartView().getHeight() - getChartView().getViewPortHandler().offsetBottom();
        canvas.drawLine(0, markerHeight, 0, markerHeight + extraHeight, linePaint);
        this.circlePaint.setColor(Color.WHITE);
        this.circlePaint.setStyle(Paint.Style.FILL);
        // A white disc of 7 dp radius, then a 4 dp disc in the data set's colour on top, both
        // centred y below the box bottom.
        canvas.drawCircle(0, markerHeight + y, Utils.convertDpToPixel(14) / 2, this.circlePaint);

        int color = getColor();
        if (color != Color.WHITE) {
            this.circlePaint.setColor(color);
        }
        canvas.drawCircle(0, markerHeight + y, Utils.convertDpToPixel(8) / 2, this.circlePaint);
        // Restoring removes the translation.
        canvas.restoreToCount(i);
    }

    public OutPowerChartMarkerV2(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OutPowerChartMarkerV2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public LineChart getChartView() {
        return chartRef == null ? null : chartRef.get();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size comes from View's default rules applied to the parent's measure specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public void setChartView(LineChart chartView) {
        // getChartView returns null if no chart was set or once the chart is collected. Drawing
        // then uses a zero-length line and a white dot.
        this.chartRef = new WeakReference<>(chartView);
    }
}
