/*
 * Horizontal step picker that draws one label per step over a background bar, a dot under each
 * label and a draggable thumb drawable at thumbX. setSteps resets state through init and requests
 * layout, and onMeasure then sets stepWidth, which every x position depends on. A touch is taken
 * only when it lands on the thumb or near a dot. Dragging moves the thumb between minX and maxX,
 * and release places it and calls settleToNearestStep. That method animates the thumb onto the
 * nearest dot and reports the index to the listener when the animation ends. In right-to-left
 * layouts getStepX mirrors indices, so step 0 is drawn at the right.
 */
package com.mibetro.calverel.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.mibetro.calverel.R;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.utils.ActivityNavigator;

import java.util.List;

public class StepSeekBar extends View {
    /**
     * Only the field initializer sets mode, so drawing always takes the dot branch.
     */
    private static final int MODE_LINE = 1;

    private static final int MODE_DOT = 2;
    private int mode = MODE_DOT;
    private List<Step> steps;
    private Paint paint;
    private TextPaint textPaint;
    private float labelTextSize;
    private float viewWidth;
    private int defaultWidth;
    private float paddingStart;
    /**
     * Measured once from DEFAULT_LABEL and used as the size of every label: bar top, dot offsets
     * and maxX all depend on it.
     */
    private Rect labelBounds = new Rect();
    private Drawable selectedDotDrawable;
    private Rect thumbRect;
    private int thumbSize;
    private float tickHeight;
    /**
     * viewWidth divided by the number of steps; stays 0 until onMeasure runs with steps present.
     */
    private float stepWidth;
    private Drawable barDrawable;
    private Drawable dotDrawable;
    private int dotSize;
    private int barHeight;
    private Rect dotRect = new Rect();
    private int barTop;
    private float strokeWidth;
    /**
     * Left edge of the thumb in px; the thumb centre is thumbX + minX.
     */
    private int thumbX;
    private int minX;
    private float maxX;
    private float touchDownX;
    private float touchDownY;
    /**
     * Thumb left edge at ACTION_DOWN; moves are applied relative to it, not to the previous move.
     */
    private int downThumbX;
    private boolean touchOnThumb = false;
    private ValueAnimator thumbAnimator;
    public static final String DEFAULT_LABEL = "30秒";
    private int textColor;
    private boolean dragging = false;
    /**
     * Read once per instance, so a direction change needs a new view.
     */
    final boolean isRtl = ActivityNavigator.isRtl();
    private int currentIndex;
    private StepChangeListener stepChangeListener;

    public StepSeekBar(Context context) {
        this(context, null);
    }

    public StepSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Uses the same geometry as the dots in onDraw but never reads steps, so an index outside the
     * list still yields a position extended along the same spacing.
     */
    private Rect getStepRect(int index) {
        float x = getStepX(index);
        int top = barTop + (barHeight - dotSize) / 2;
        int left = (int) (x + labelBounds.width() * 0.5f);
        return new Rect(left, top, left + dotSize, top + dotSize);
    }

    private void updateThumb(ValueAnimator animation) {
        thumbX = (int) animation.getAnimatedValue();
        invalidate();
    }

    /**
     * Divides the thumb centre by stepWidth to get a candidate index, then moves to the next dot
     * if the centre lies past the midpoint between the two dots' left edges. Example: stepWidth
     * 200, dot lefts 250 and 450, dotSize 24 and centre 367 exceed midpoint 350, so offset is 367
     * - 450 - 12 = -95 and the thumb animates to thumbX + 95.
     */
    private void settleToNearestStep() {
        int shift = thumbX + minX;

                currentIndex = shift / (int) stepWidth;

        // Screen order runs backwards in RTL, so the index from screen position is mirrored, and
        // the next dot toward larger x is index - 1.
        if(isRtl&&steps!=null){
            currentIndex = steps.size()-1-currentIndex;
        }

        float areaCenterX = 0;
        float offset = 0;

        Rect curRect = getStepRect(currentIndex);
        int nextIndex = isRtl ? currentIndex - 1 : currentIndex + 1;
        Rect nextRect = getStepRect(nextIndex);

        areaCenterX = curRect.left + (nextRect.left - curRect.left) / 2;
        if (nextIndex >= 0 && nextIndex < steps.size() && shift > areaCenterX) {
            offset = shift - nextRect.left - nextRect.width() / 2f;
            currentIndex = nextIndex;
        } else {
            offset = shift - curRect.left - curRect.width() / 2f;
        }

        // Cancels a running snap so two animators do not write thumbX at once.
        if (thumbAnimator != null) {
            thumbAnimator.cancel();
        }
        thumbAnimator = ValueAnimator.ofInt(new int[]{thumbX, thumbX - (int) offset});
        thumbAnimator.addUpdateListener(animation -> updateThumb(animation));
        // onAnimationEnd also runs after a cancel, and it reports the currentIndex field as it
        // stands then.
        thumbAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (stepChangeListener != null) {
                    stepChangeListener.onStepChange(currentIndex);
                }
            }
        });
        thumbAnimator.start();
    }

    /**
     * Hit test against each dot rectangle widened by 4dp on every side.
     */
    boolean isOnStepDot(float x, float y) {
        int slop = CalveRelUtils.dpToPx(4.0F);//误差
        for (int i = 0; i < steps.size(); i++) {
            float xi = getStepX(i);
            int top = barTop + (barHeight - dotSize) / 2;
            int left = (int) (xi + labelBounds.width() * 0.5f);
            boolean withX = x >= left - slop && x <= left + dotSize + slop;
            boolean withY = y >= top - slop && y <= top + dotSize + slop;

            if (withX && withY) {
                return true;
            }

        }
        return false;
    }

    /**
     * With 4 steps, stepWidth 200 and padding 30, index 0 sits at x 30 in LTR and at 3 * 200 + 30
     * = 630 in RTL.
     */
    private float getStepX(int index) {
        if(isRtl&&steps!=null) {
             index = steps.size()-1-index;
        }
        return index * stepWidth + paddingStart;
    }

    protected float getEventX(MotionEvent event) {
        return event.getX();
    }

    protected float getEventY(MotionEvent event) {
        return event.getY();
    }

    /**
     * Runs from the constructor and from setSteps, so it resets currentIndex to 0 and puts the
     * thumb back at the first step.
     */
    void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        labelTextSize = CalveRelUtils.spToPx(14.0F);
        textPaint.setTextSize(labelTextSize);

        defaultWidth = CalveRelUtils.dpToPx(70.0F);

        paddingStart = CalveRelUtils.dpToPx(10.0F);
        textPaint.getTextBounds(DEFAULT_LABEL, 0, DEFAULT_LABEL.length(), labelBounds);

        selectedDotDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.dc_ic_step_bar_dot_selected, null);
        barDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.dc_bg_step_bar, null);
        dotDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.dc_ic_step_bar_dot, null);

        thumbRect = new Rect();
        thumbSize = CalveRelUtils.dpToPx(25.0F);
        tickHeight = CalveRelUtils.dpToPx(15.0F);
        minX = (int) (thumbSize * 0.5f);
        // In RTL the first step's x needs stepWidth; before the first measure it is 0, and
        // onMeasure places the thumb instead.
        if(isRtl) {
            if (stepWidth > 0) {

                thumbX = (int) getStepX(0) + (int) (thumbSize * 0.6f * 0.5f);
            }
        } else {
            thumbX = (int) (paddingStart + thumbSize * 0.6f * 0.5f);
        }
        // The bar starts below the label row, which is padding plus the reference label height.
        barTop = (int) paddingStart + labelBounds.height();
        strokeWidth = 50;
        dotSize = CalveRelUtils.dpToPx(8.0F);
        barHeight = CalveRelUtils.dpToPx(26.0F);
        // Sets the thumb's vertical position centred on the bar; only left and right change
        // afterwards, in onDraw.
        thumbRect.set(thumbX, barTop + (barHeight - thumbSize) / 2, thumbX + thumbSize, barTop + (barHeight - thumbSize) / 2 + thumbSize);
        textColor = ResourcesCompat.getColor(getResources(), R.color.textColorSecondary, null);
        currentIndex = 0;
    }

    /**
     * requestLayout is needed so onMeasure recomputes stepWidth for the new step count.
     */
    public void setSteps(List<Step> steps) {
        this.steps = steps;
        init();
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no steps nothing is drawn, not even the bar.
        if (steps == null || steps.isEmpty()) {
            return;
        }

        barDrawable.setBounds(0, barTop, getWidth(), barTop + barHeight);
        barDrawable.draw(canvas);
        for (int i = 0; i < steps.size(); i++) {
            paint.reset();
            // A colour of 0 means the step has none; textColor is a field, so the last non-zero
            // colour stays in effect for later steps and later draws.
            if (steps.get(i).color != 0) {
                textColor = steps.get(i).color;
            }
            paint.setColor(textColor);
            float x = 0 + getStepX(i);

            textPaint.reset();
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(CalveRelUtils.spToPx(12.0F));
            textPaint.setColor(textColor);
            // After reset the text is drawn left-aligned at 12sp from x, while labelBounds was
            // measured at 14sp.
            canvas.drawText(steps.get(i).label, x, labelBounds.height(), textPaint);
            if (mode == MODE_LINE) {
                canvas.drawLine(x, paddingStart + labelBounds.height(), x, paddingStart + tickHeight + labelBounds.height(), paint);
                if (i != steps.size() - 1) {
                    paint.setStrokeWidth(strokeWidth);
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    canvas.drawLine(x, barTop, x + stepWidth, barTop, paint);
                }
            } else {
                int top = barTop + (barHeight - dotSize) / 2;
                // Each dot's left edge sits half the reference label width to the right of its
                // label's start.
                int left = (int) (x + labelBounds.width() * 0.5f);
                dotRect.set(left, top, left + dotSize, top + dotSize);
                dotDrawable.setBounds(dotRect);
                dotDrawable.draw(canvas);
            }
        }

        thumbRect.left = thumbX;
        thumbRect.right = thumbRect.left + thumbSize;
        selectedDotDrawable.setBounds(thumbRect);
        selectedDotDrawable.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(defaultWidth, MeasureSpec.EXACTLY));
        } else {
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        }

        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewWidth = measuredWidth;
        if (steps == null || steps.isEmpty()) {
            return;
        }

        // For example, 800 px wide with 4 steps gives stepWidth 200 and maxX 800 minus the label
        // width minus minX.
        stepWidth = viewWidth / steps.size();
        maxX = measuredWidth - labelBounds.width() - minX;

       // Completes the RTL thumb placement that init skips while stepWidth is still 0.
       if(isRtl&& thumbX <= 0) {

            thumbX = (int) getStepX(0) + (int) (thumbSize * 0.6f * 0.5f);
        }
    }

    /**
     * Expects steps to be set and non-empty, since currentIndex indexes the list directly.
     */
    public Step getStep() {
        return steps.get(currentIndex);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = getEventX(event);
                touchDownY = getEventY(event);
                downThumbX = thumbRect.left;
                // Tests against the thumb as last drawn, with thumbSize as its width and the
                // bounds from init as its height.
                touchOnThumb = touchDownX > thumbRect.left && touchDownX <= thumbRect.left + thumbSize && touchDownY > thumbRect.top && touchDownY < thumbRect.bottom;
                // Returning true keeps the rest of the gesture here; any other touch is declined
                // at once.
                if (touchOnThumb || isOnStepDot(touchDownX, touchDownY)) {
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                int moveDistanceX = (int) (getEventX(event) - touchDownX);
                // Positions at or below minX or beyond maxX leave the thumb where it last was, and
                // only a gesture that began on the thumb moves it.
                if (downThumbX + moveDistanceX <= minX) {

                } else if (downThumbX + moveDistanceX > maxX) {

                } else if (touchOnThumb) {
                    thumbX = downThumbX + moveDistanceX;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // More than 10 px of travel counts as a drag, so a drag that began on a dot rather
                // than the thumb is dropped.
                dragging = Math.abs(getEventX(event) - touchDownX) > 10;
                if (dragging && !touchOnThumb) {
                    return false;
                }

                // The release point sets the thumb centre: x 400 with minX 37 gives thumbX 363,
                // while points outside the range use minX or maxX as the left edge.
                int x = (int) getEventX(event);
                if (x < minX) {
                    thumbX = minX;
                } else if (x >= maxX) {
                    thumbX = (int) maxX;
                } else {
                    thumbX = x - minX;
                }

                settleToNearestStep();

                break;
        }

        return super.onTouchEvent(event);
    }


    public void setOnStepChangeLister(StepChangeListener stepChangeListener) {
        this.stepChangeListener = stepChangeListener;
    }

    /**
     * Receives the step index, not the step's value.
     */
    public interface StepChangeListener {
        void onStepChange(int step);
    }

    /**
     * A colour of 0, as left by the label-only constructors, keeps the previous label colour;
     * value stays 0 unless the label-and-value constructor is used.
     */
    public static class Step {
        String label;
        int value;

        @ColorInt
        int color;

        public Step(String label, int value) {
            this.label = label;
            this.value = value;
        }

        public Step(int color, String label) {
            this.color = color;
            this.label = label;
        }

        public Step(String label) {
            this.label = label;
        }

        public int getValue() {
            return value;
        }
    }

}
