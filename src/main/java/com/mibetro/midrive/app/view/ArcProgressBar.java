/*
 * Draws a square gauge: a faint 270° track, a teal arc filled in proportion to value/maxValue, a
 * bitmap arrow rotated to the same point on the arc, and the value, unit and label text in the
 * middle. onMeasure fixes the side, radius and centre that drawDial and drawArrow both read. It
 * also clears the cached arc bounds so the next draw rebuilds them. The setters clamp and store
 * values but do not redraw; refresh() schedules the redraw.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.mibetro.midrive.app.R;

import androidx.annotation.Nullable;

public class ArcProgressBar extends View {
    private final float radiusRatio = 0.4f;
    /**
     * Canvas angles run clockwise from 3 o'clock, so the arc starts at 135° (lower left), runs
     * 270° and ends at 45° (lower right), leaving a gap at the bottom where the unit text goes.
     */
    private final int startAngle = 135;
    private final int sweepAngle = 270;
    private int radius;
    private int centerX;
    private int centerY;
    private float unitWidth;
    /**
     * Field initialisers run after super(context), so getContext() is already set here; 5 dp is
     * converted to pixels for the current display.
     */
    private float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, getContext().getResources().getDisplayMetrics());
    private float unitTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, getContext().getResources().getDisplayMetrics());
    private float valueTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f, getContext().getResources().getDisplayMetrics());
    private final int backgroundColor = Color.parseColor("#1a000000");
    private final int progressColor = Color.parseColor("#32BAC0");
    private final int fillColor = Color.parseColor("#ffffff");
    private String unitText = "km/h";
    private int value = 0;
    /**
     * The setters keep value within 0..maxValue and keep maxValue positive.
     */
    private int maxValue = 8;
    private String label = "";
    private Paint arcBackgroundPaint, arcProgressPaint;
    private Paint unitPaint;
    private Paint valuePaint;
    private RectF arcBounds;
    private int viewSize;
    private Paint arrowPaint;
    private Bitmap arrowBitmap;
    private int arrowHeight;
    private int arrowWidth;
    private float arrowOffset;
    private float reservedScale;


    public ArcProgressBar(Context context) {
        super(context);
        initPaints();
    }

    /**
     * Styled attributes are read by index. A value or max of zero or less, or an empty unit or
     * label, keeps the field default. Every constructor sets up the paints.
     */
    public ArcProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArcProgressBar);
        int initialValue = a.getInt(1, 0);
        String initialUnit = a.getString(0);
        int initialMaxValue = a.getInt(2, 0);
        String initialLabel = a.getString(3);
        if (initialValue > 0) {
            value = initialValue;
        }
        if (initialMaxValue > 0) {
            maxValue = initialMaxValue;
        }
        if (!TextUtils.isEmpty(initialUnit)) {
            unitText = initialUnit;
        }
        if (!TextUtils.isEmpty(initialLabel)) {
            label = initialLabel;
        }
        a.recycle();
        initPaints();

    }

    public ArcProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * The setters only change fields; call this after them so onDraw runs with the new values.
     */
    public void refresh() {
        invalidate();
    }

    private void initPaints() {
        arcBackgroundPaint = new Paint();
        arcBackgroundPaint.setAntiAlias(true);
        arcBackgroundPaint.setColor(backgroundColor);
        arcBackgroundPaint.setStrokeWidth(strokeWidth);
        arcBackgroundPaint.setStyle(Paint.Style.STROKE);
        arcBackgroundPaint.setStrokeCap(Paint.Cap.ROUND);

        arcProgressPaint = new Paint();
        arcProgressPaint.setAntiAlias(true);
        arcProgressPaint.setColor(progressColor);
        arcProgressPaint.setStrokeWidth(strokeWidth);
        arcProgressPaint.setStyle(Paint.Style.STROKE);
        arcProgressPaint.setStrokeCap(Paint.Cap.ROUND);

        unitPaint = new Paint();
        unitPaint.setStyle(Paint.Style.FILL);
        unitPaint.setAntiAlias(true);
        unitPaint.setTextSize(unitTextSize);
        unitPaint.setColor(progressColor);
        // Holds the width of the label, not the unit, measured once here; drawDial centres the
        // label with it. The attribute constructor reads the label before calling initPaints, so
        // the width matches it.
        unitWidth = unitPaint.measureText(label);

        valuePaint = new Paint();
        valuePaint.setStyle(Paint.Style.FILL);
        valuePaint.setAntiAlias(true);
        valuePaint.setTextSize(valueTextSize);
        valuePaint.setColor(progressColor);


        arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arrowPaint.setColor(progressColor);
        // The arrow is decoded once per view and its size cached for drawArrow.
        arrowBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.wheel_path_speed_arrow);
        arrowHeight = arrowBitmap.getHeight();
        arrowWidth = arrowBitmap.getWidth();
    }

    /**
     * Clamps into 0..maxValue: with max 8, setValue(-3) stores 0 and setValue(10) stores 8.
     * Returns this so calls can be chained.
     */
    public ArcProgressBar setValue(int value) {
        if (value < 0) {
            this.value = 0;
        } else {
            if (value > maxValue) {
                this.value = maxValue;
            } else {
                this.value = value;
            }
        }
        return this;
    }

    /**
     * Ignores zero or negative input and never lets the max drop below the current value: with
     * value 6, setMaxValue(4) stores 6.
     */
    public ArcProgressBar setMaxValue(int maxValue) {
        if (maxValue <= 0) return this;
        if (maxValue < value) {
            this.maxValue = value;
        } else {
            this.maxValue = maxValue;
        }
        return this;
    }

    /**
     * Null or empty text is ignored, keeping the previous unit.
     */
    public ArcProgressBar setUnit(String unit) {
        if (TextUtils.isEmpty(unit)) return this;
        unitText = unit;
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawDial fills the whole canvas white, so the arrow must be drawn after it to stay
        // visible.
        drawDial(canvas, value);
        drawArrow(canvas, value);

    }

    private void drawArrow(Canvas canvas, int value) {
        canvas.save();
        canvas.translate(centerX, centerY);


        // The bitmap lies on the negative x axis (180°), so rotating by 315 + fraction·270 puts it
        // at 135° + fraction·270: value 0 points at the arc start, value 4 of 8 at 270° (top), and
        // the max at 45°, the arc end.
        canvas.rotate(315 + value * sweepAngle / (float) maxValue);

        Matrix matrix = new Matrix();

        // Places the bitmap's left edge strokeWidth + arrowWidth in from the view's left edge, and
        // shifts it up by half its height (integer division) so it is centred on the rotated axis.
        matrix.preTranslate(-centerX + strokeWidth + arrowWidth, -arrowBitmap.getHeight() / 2);

        canvas.drawBitmap(arrowBitmap, matrix, arrowPaint);
        canvas.restore();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Under wrap_content (AT_MOST on either side) the view takes a fixed 60 dp square instead
        // of the offered space; otherwise the smaller offered side is used so the dial stays
        // square.
        if (widthMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.AT_MOST) {
            width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, getContext().getResources().getDisplayMetrics());
            height = width;
        }

        setMeasuredDimension(Math.min(width, height), Math.min(width, height));
        // Geometry is derived from the measured side. For side 200px: radius 80, centre (100, 100).
        viewSize = Math.min(width, height);
        radius = (int) (viewSize * radiusRatio);
        centerX = viewSize / 2;
        centerY = viewSize / 2;
        arrowOffset = (float) (centerY + radius * (Math.sin(0.7853982f)));
        // Clearing the bounds makes drawDial rebuild them from the new radius and centre.
        arcBounds = null;


    }

    private void drawDial(Canvas canvas, float value) {
        // The number shown is the value truncated to an int.
        int curValue = (int) value;
        // Paints the whole view white before the arcs, covering any background.
        canvas.drawColor(fillColor);
        // The bounds are built on the first draw after a measure and reused on later draws.
        if (arcBounds == null) {
            arcBounds = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        }

        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, arcBackgroundPaint);
        // Example: value 4 with max 8 sweeps 135°, half the 270° track, from the same start angle.
        if (maxValue > 0) {
            float sweepAngleValue = (value / (float) maxValue) * sweepAngle;
            canvas.drawArc(arcBounds, startAngle, sweepAngleValue, false, arcProgressPaint);
        }
        //draw unit
        float unitTextWidth = unitPaint.measureText(unitText);
        Paint.FontMetrics unitFontMetric = unitPaint.getFontMetrics();
        float unitTextHeight = unitFontMetric.descent - unitFontMetric.ascent;
        // The baseline is centerY + radius, the bottom of the circle where the track leaves its
        // gap: 180 px for a 200 px view.
        canvas.drawText(unitText, centerX - unitTextWidth / 2, centerY - radius + 2 * radius, unitPaint);

        //draw value
        float valueTextWidth = valuePaint.measureText(String.valueOf(curValue));
        Paint.FontMetrics valueFontMetric = valuePaint.getFontMetrics();
        float valueTextHeight = valueFontMetric.bottom - valueFontMetric.top;
        // The value baseline sits a quarter of the unit text height below the centre, and the text
        // is centred horizontally.
        canvas.drawText(String.valueOf(curValue), centerX - valueTextWidth / 2, centerY + unitTextHeight / 4, valuePaint);

        //draw label
        canvas.drawText(label, centerX - unitWidth / 2, centerY + unitTextHeight / 4 + valueTextHeight / 2, unitPaint);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);


    }


}
