/*
 * Draws and drives a horizontal slider for picking a duration from 12 to 30 seconds. Each second
 * is one step, and the selected step is marked by a filled bar, a thumb and a cursor bubble
 * holding its label. onSizeChanged derives the track, the bar and the step spacing, so it must run
 * before drawing or touch handling gives sensible positions. On touch, a move selects the step
 * nearest the finger at once, and a release commits the step recorded last. Each selection runs a
 * short animation, and its end callback reports the step's time to the listener.
 */
package com.mibetro.midrive.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.utils.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

public class VideoDurationView extends View {

    private static final String TAG = "VideoDurationView";
    /**
     * Widest label, used only to measure text. When ActivityNavigator.r() is true the unit goes
     * before the number, matching the step labels built in init.
     */
    private String maxLabel = ActivityNavigator.r() ? "s30" : "30s";
    /**
     * Step under the finger from the last down or move inside touchRect. It stays -1 until such an
     * event arrives.
     */
    int pendingIndex = -1;
    private int textSize;
    private int height;
    private int paddingX;
    private int barHeight;
    private int dotSize;
    private TextPaint textPaint;
    private int textColor;
    private int selectedTextColor;
    private Rect textBounds = new Rect();
    /**
     * Half the width of maxLabel, so every label is offset by the same amount and centred on its
     * step position.
     */
    private int textHalfWidth;
    private int viewWidth;
    private int labelTop;
    private Rect trackRect = new Rect();
    private final Rect dotRect = new Rect();
    private final Rect thumbRect = new Rect();
    private final Rect barRect = new Rect();
    /**
     * Starts at index 1, which is the 13-second step.
     */
    private int currentIndex = 1;
    private final Rect touchRect = new Rect();
    private final int gap = dpToPx(4);
    private final Rect cursorRect = new Rect();
    private final int cursorWidth = dpToPx(40);
    private final int cursorHeight = dpToPx(28);
    private Drawable trackDrawable;
    private Drawable selectedTrackDrawable;
    private Drawable dotDrawable;
    private Drawable thumbDrawable;
    private Drawable cursorDrawable;
    private int thumbWidth;
    private List<Step> steps;
    /**
     * Pixel spacing between steps, set in onSizeChanged. It stays 0 until the first layout.
     */
    private int stepWidth;
    private OnStepChangeListener listener;
    private int animatedX;
    private ValueAnimator animator;

    public VideoDurationView(Context context) {
        this(context, null);
    }

    public VideoDurationView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoDurationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Uses the system display metrics rather than the view's own, and truncates toward zero.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, Resources.getSystem().getDisplayMetrics());
    }

    private int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                sp, Resources.getSystem().getDisplayMetrics());
    }

    private void init() {
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        height = dpToPx(60);
        textSize = spToPx(12);
        paddingX = dpToPx(15);
        barHeight = dpToPx(20);
        dotSize = dpToPx(6);

        textColor = ResourcesCompat.getColor(getResources(), R.color.textColorTertiary, null);
        selectedTextColor = ResourcesCompat.getColor(getResources(), R.color.white, null);
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds(maxLabel, 0, maxLabel.length(), textBounds);
        textHalfWidth = textBounds.width() / 2;
        // Labels and the cursor occupy the band above the track, which starts after the cursor
        // height plus the gap (28dp + 4dp = 32dp).
        labelTop = cursorHeight + gap;

        trackDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.bg_step_bar, null);
        selectedTrackDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.bg_step_bar_thum, null);
        dotDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_trip_step_bar_dot, null);
        thumbDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_thum, null);
        cursorDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_bg_cursor, null);
        thumbWidth = dpToPx(20);

        // One step per second, from 12s to 30s
        steps = new ArrayList<>();
        // The end bound is exclusive, so this builds 19 steps, from 12 to 30 inclusive.
        for (int sec = 12; sec < 31; sec++) {
            steps.add(new Step(ActivityNavigator.r() ? "s" + sec : sec + "s", sec));
        }
    }

    /**
     * In LTR, step i sits (i + 1) step widths plus 5dp from the left edge, and RTL mirrors that
     * from the right edge. With stepWidth 15 and 5dp at 10px, step 0 is at x = 25 in LTR.
     */
    private int getStepX(int index) {
        return AppUtils.isRtlLayout() ? viewWidth - (index + 1) * stepWidth - dpToPx(5) : (index + 1) * stepWidth + dpToPx(5);
    }

    private void drawTrack(Canvas canvas) {
        trackDrawable.setBounds(trackRect);
        trackDrawable.draw(canvas);

        if (steps == null || steps.isEmpty()) return;

        int n = steps.size();
        for (int i = 0; i < n; i++) {
            // Dots go only on even indices, so the 19 steps get 10 dots, one every two seconds
            // including both ends.
            if (i % 2 == 0) {
                int cx = getStepX(i);
                dotRect.left = cx - dotSize / 2;
                dotRect.right = cx + dotSize / 2;
                dotDrawable.setBounds(dotRect);
                dotDrawable.draw(canvas);
            }
        }
    }

    private void drawCursor(Canvas canvas, int currIndex) {
        int cx = getStepX(currIndex);
        // The bubble is twice the thumb width wide, centred on the step, and reaches from the top
        // of the view down to the gap above the bar.
        cursorRect.set(cx - thumbWidth, 0, cx + thumbWidth, barRect.top - gap);
        cursorDrawable.setBounds(cursorRect);
        cursorDrawable.draw(canvas);
    }

    /**
     * Only one edge of barRect moves: right in LTR, left in RTL. The other edge stays at the
     * padding set in onSizeChanged, so the fill covers from the start of the track up to half a
     * step past the thumb.
     */
    private void drawSelected(Canvas canvas) {
        if (currentIndex < 0) return;

        int cx = getStepX(currentIndex);

        if (AppUtils.isRtlLayout()) {
            barRect.left = cx - stepWidth / 2;
        } else {
            barRect.right = cx + stepWidth / 2;
        }
        selectedTrackDrawable.setBounds(barRect);
        selectedTrackDrawable.draw(canvas);

        thumbRect.left = cx - thumbWidth / 2;
        thumbRect.right = cx + thumbWidth / 2;
        thumbDrawable.setBounds(thumbRect);
        thumbDrawable.draw(canvas);
    }

    /**
     * Only the first and last labels are drawn here. The selected label is drawn separately in
     * onDraw.
     */
    private void drawEndLabels(Canvas canvas) {
        if (steps == null || steps.isEmpty()) return;

        int size = steps.size();
        for (int i = 0; i < size; i++) {
            if (i == 0 || i == size - 1) {
                drawLabel(canvas, i);
            }
        }
    }

    private void drawLabel(Canvas canvas, int index) {
        int cx = getStepX(index);
        int left = cx - textHalfWidth;
        int baseline;
        boolean selected = currentIndex == index;
        if (selected) {
            textPaint.setColor(selectedTextColor);
            // Both baselines centre the text in the band above the track. The selected one is
            // raised by the gap so it sits inside the cursor bubble.
            baseline = labelTop / 2 + textBounds.height() / 2 - gap;
        } else {
            baseline = labelTop / 2 + textBounds.height() / 2;
            textPaint.setColor(textColor);
        }
        canvas.drawText(steps.get(index).label, left, baseline, textPaint);
    }

    /**
     * Converts a touch x to a step index by clamping offsets before the first step to 0 and
     * offsets past the last step to the final index. With stepWidth 15, an offset of 22px gives 22
     * / 15 = 1.47, which rounds to step 1. An offset of 270px or more gives step 18.
     */
    private int indexAt(float x) {
        int width = (steps.size() - 1) * stepWidth;
        int step;
        // Offset from the first step's position, truncated to whole pixels
        float relativeX = (int) (AppUtils.isRtlLayout() ? (getStepX(0) - x) : (x - getStepX(0)));
        if (relativeX <= 0) {
            step = 0;
        } else if (relativeX >= width) {
            step = steps.size() - 1;
        } else {
            // The offset is divided by the same step spacing that getStepX uses and rounded, so a
            // touch selects the nearest step dot, including the last one.
            step = Math.round(relativeX / stepWidth);
        }
        return step;
    }

    /**
     * The hit area is the track rectangle widened by 20dp on every side.
     */
    private boolean isInTouchArea(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int margin = dpToPx(20);
        return x + margin >= trackRect.left
                && y + margin >= trackRect.top
                && x - margin <= trackRect.right
                && y - margin <= trackRect.bottom;
    }

    private void updateAnimatedValue(ValueAnimator animation) {
        animatedX = (int) animation.getAnimatedValue();
        invalidate();
    }

    /**
     * Sets currentIndex right away, so the next draw already shows the new step. Any running
     * animation is cancelled before the new one starts.
     */
    private void animateTo(int currIndex) {
        currentIndex = currIndex;
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(animatedX, getStepX(currentIndex));
        animator.setDuration(30);
        animator.addUpdateListener(this::updateAnimatedValue);
        // Reads currentIndex when the end callback runs rather than capturing it at start, so the
        // reported time is whatever step is current at that moment.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onStepChanged(steps.get(currentIndex).time);
                }
            }
        });
        animator.start();
    }

    /**
     * The order sets the layering: track and end labels first, then the fill and thumb, then the
     * bubble, and last the selected label so it lands on top of the bubble.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTrack(canvas);
        drawEndLabels(canvas);
        drawSelected(canvas);
        drawCursor(canvas, currentIndex);
        drawLabel(canvas, currentIndex);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured width is always the spec size, even with wrap_content.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // A wrap_content or unspecified height becomes the fixed 60dp.
        if (heightMode != MeasureSpec.EXACTLY) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        } else {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth();
        trackRect.set(paddingX, labelTop, viewWidth - paddingX, labelTop + barHeight);
        // Fixes the bar's starting edge at the track start: left padding in LTR, right padding in
        // RTL. The moving edge is set on every draw.
        barRect.set(AppUtils.isRtlLayout() ? viewWidth - paddingX : paddingX, labelTop, AppUtils.isRtlLayout() ? viewWidth - paddingX : 0, labelTop + barHeight);

        int centerY = (trackRect.top + trackRect.bottom) / 2;
        dotRect.set(0, centerY - dotSize / 2, 0, centerY + dotSize / 2);
        thumbRect.set(0, centerY - thumbWidth / 2, 0, centerY + thumbWidth / 2);

        if (steps != null && !steps.isEmpty()) {
            // Divides the track width by the step count rather than count minus one. Together with
            // the (index + 1) offset in getStepX, this keeps every step inside the track.
            stepWidth = (int) ((float) (trackRect.right - trackRect.left) / steps.size());
            cursorRect.set(paddingX, 0, paddingX + cursorWidth, cursorHeight);
            // Touch area spans the full width and the measured default height plus 20dp.
            touchRect.set(0, 0, viewWidth, height + dpToPx(20));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Returning false from down means the view gets no move or up events for this gesture.
            // So a press outside the widened track is ignored entirely, even if pendingIndex was
            // updated.
            case MotionEvent.ACTION_DOWN:
                int downX = (int) event.getX();
                int downY = (int) event.getY();
                if (touchRect.contains(downX, downY)) {
                    pendingIndex = indexAt(event.getX());
                }
                return isInTouchArea(event);
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) event.getX();
                int moveY = (int) event.getY();

                if (touchRect.contains(moveX, moveY)) {
                    int step = indexAt(event.getX());
                    pendingIndex = step;
                    if (currentIndex != step) {
                        animateTo(step);
                    }
                }
                break;
            // A release commits pendingIndex only when it differs from the step already shown.
            case MotionEvent.ACTION_UP:
                if (currentIndex != pendingIndex) {
                    animateTo(pendingIndex);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Selects a step silently, without animation or a listener call. A time with no matching step
     * leaves the selection unchanged.
     */
    public void setCurrentTime(int time) {
        int index = -1;
        for (int i = 0; i < steps.size(); i++) {
            if (steps.get(i).getTime() == time) {
                index = i;
            }
        }
        if (index != -1) {
            currentIndex = index;
            invalidate();
        }
    }

    public void setOnStepChangeListener(OnStepChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the selected step's time in seconds, not its index.
     */
    public interface OnStepChangeListener {
        void onStepChanged(int time);
    }

    /**
     * Pairs a display label with its time in seconds. Both fields can be changed after
     * construction.
     */
    public static class Step {
        private String label;
        private int time;

        public Step(String label, int time) {
            this.label = label;
            this.time = time;
        }

        public String getLabel() {
            return label;
        }

        public int getTime() {
            return time;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setTime(int time) {
            this.time = time;
        }
    }
}
