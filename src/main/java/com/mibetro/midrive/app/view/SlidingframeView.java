/*
 * Draws a horizontal frame with a hollow center next to a dark thumb block at the right edge, plus
 * a short vertical tick in each side border of the frame. Each call to advance moves the frame's
 * right side left by slideDistance divided by count, and the thumb block widens leftward with it.
 * onMeasure records the size, creates the rectangles and sets the left tick and vertical center.
 * onDraw recomputes the other shapes from slideOffset on every frame. setCount must come before
 * advance, and onDraw relies on the rectangles that onMeasure creates.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

import com.mibetro.midrive.app.R;

public class SlidingframeView extends View {

    //圆角
    private int cornerRadius;

    //矩形内部填充
    private int inset;

    //滑块和内部圆环的距离
    private int gap;
    /**
     * Vertical middle for the left tick; only onMeasure sets it.
     */
    private int centerY;

    //滑块的宽度
    private int thumbWidth;

    //滑块的移动距离,即外部圆环移动的距离
    private int slideDistance;

    //外部矩形
    private RectF outerRect;

    //内部镂空的矩形
    private RectF innerRect;

    //滑块矩形
    private RectF thumbRect;
    private int viewWidth;
    private int viewHeight;

    //外框画笔
    private Paint thumbPaint;

    //滑块遮罩画笔
    private Paint maskPaint;

    //外部圆环的移动距离
    private int slideOffset;

    //刻度尺画笔
    private Paint tickPaint;

    //两边刻度尺的边线长度
    private int tickLength;

    //刻度尺边线的位置
    private int leftTickX;

    //边线宽度
    private int tickStrokeWidth;

    //右边刻度尺的位置
    private int rightTickX;
    private int rightTickY;

    //要滑动的次数
    private int count;

    //当前滑动的步数
    int step;


    public SlidingframeView(Context context) {
        this(context, null);
    }

    public SlidingframeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingframeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        // Attribute indices: 0 gap, 1 inset, 2 tick length, 3 tick stroke width, 4 slide distance,
        // 5 thumb width, 6 corner radius. Defaults are dp values converted to pixels and
        // truncated.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.SlidingframeView, defStyleAttr, 0);

        cornerRadius = array.getDimensionPixelOffset(6, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));

        inset = array.getDimensionPixelOffset(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));

        gap = array.getDimensionPixelOffset(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));

        thumbWidth = array.getDimensionPixelOffset(5, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics()));

        slideDistance = array.getDimensionPixelOffset(4, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()));

        tickStrokeWidth = array.getDimensionPixelOffset(3, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));

        tickLength = array.getDimensionPixelOffset(2, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));

        thumbPaint = new Paint();
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(Color.parseColor("#12C6CE"));
        thumbPaint.setAntiAlias(true);

        maskPaint = new Paint();
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(Color.parseColor("#000000"));
        maskPaint.setAntiAlias(true);
        // Alpha 153 of 255 leaves the black mask partly transparent over the thumb area.
        maskPaint.setAlpha(153);

        tickPaint = new Paint();
        tickPaint.setStyle(Paint.Style.FILL);
        tickPaint.setStrokeWidth(tickStrokeWidth);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setColor(Color.parseColor("#FFFFFF"));
        tickPaint.setAntiAlias(true);
        array.recycle();
    }

    public void advance() {
        step++;
        // step is raised before the check. With count 4 and a 100 px slideDistance the offsets are
        // 25, 50 and 75, and the fourth call returns, leaving 75. A count of 0 or less returns at
        // once, so the division below never sees zero.
        if (step >= count) {
            return;
        }
        slideOffset = (int) ((step * 100) / (count * 100.0) * slideDistance);
        invalidate();
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The frame's right edge and the thumb's left edge meet at viewWidth - thumbWidth -
        // slideOffset, so the thumb grows as the frame shrinks. Side borders are inset + gap wide,
        // and top and bottom borders are inset high.
        outerRect.set(0, 0, viewWidth - thumbWidth - slideOffset, viewHeight);
        innerRect.set(inset + gap, inset, viewWidth - inset - gap - thumbWidth - slideOffset, viewHeight - inset);
        thumbRect.set(viewWidth - thumbWidth - slideOffset, inset, viewWidth, viewHeight - inset);
        // Puts the right tick midway across the right border: with viewWidth 300, thumbWidth 36,
        // inset 5, gap 5 and no offset, the inner edge is at 254, the outer edge at 264 and the
        // tick at 259.
        rightTickX = (inset + gap) / 2 + (viewWidth) - inset - gap - thumbWidth - slideOffset;
        rightTickY = viewHeight / 2;

        //Clip out the inner rect from the canvas
        canvas.save();
        // Against the full-canvas clip, DIFFERENCE removes innerRect, so the filled round rect below
        // shows only as a frame.
        canvas.clipRect(innerRect, Region.Op.DIFFERENCE);
        //Draw the canvas outer
        canvas.drawRoundRect(outerRect, cornerRadius, cornerRadius, thumbPaint);
        //We restore the canvas
        canvas.restore();

        //Draw the slide thumb
        canvas.drawRect(thumbRect, maskPaint);
        //Draw two reference line
        canvas.drawLine(leftTickX, centerY - tickLength / 2, leftTickX, centerY + tickLength / 2, tickPaint);
        canvas.drawLine(rightTickX, rightTickY - tickLength / 2, rightTickX, rightTickY + tickLength / 2, tickPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // Created lazily so repeated measure passes reuse the same objects.
        if (outerRect == null) {
            outerRect = new RectF();
        }
        if (innerRect == null) {
            innerRect = new RectF();
        }
        if (thumbRect == null) {
            thumbRect = new RectF();
        }
        // These values match onDraw with a zero offset, and onDraw recomputes them. leftTickX,
        // midway across the left border from 0 to inset + gap, is set only here.
        outerRect.set(0, 0, viewWidth - thumbWidth, viewHeight);
        innerRect.set(inset + gap, inset, viewWidth - inset - gap - thumbWidth, viewHeight - inset);
        thumbRect.set(viewWidth - thumbWidth, inset, viewWidth, viewHeight - inset);
        //left tick x position
        leftTickX = (inset + gap) / 2;
        //the middle y position
        centerY = viewHeight / 2;
        rightTickX = (inset + gap) / 2 + (viewWidth) - inset - gap - thumbWidth;
        //the middle y position
        rightTickY = viewHeight / 2;
    }
}
