/*
 * Draws a thumb over a background track and moves it by progress. setOffsetFromProgress jumps the
 * thumb. moveToProgress animates it through one reused ValueAnimator and shows a left or right
 * drawable while it moves. When an animation ends, a main-looper handler calls
 * SlideCallback.onHideView 3 s later unless another animation starts first. onMeasure fixes the
 * track size and the slide range that both progress methods scale by.
 */
package com.mibetro.calverel.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.mibetro.calverel.R;

public class PTZSlidingView extends View {

    /**
     * width is replaced in onMeasure, and slideRange is recomputed from it there; initially 70
     * dp minus the 20 dp thumb gives 50 dp.
     */
    public int width = dpToPx(70);
    /**
     * Replaced in onMeasure by the measured height, which also becomes thumbHeight.
     */
    private int height = dpToPx(20);

    // 滑块属性
    private final int thumbWidth = dpToPx(20);
    private int thumbHeight = dpToPx(20);

    //Drawable
    private Drawable backgroundDrawable;
    private Drawable idleDrawable;
    private Drawable leftDrawable;
    private Drawable rightDrawable;
    private Drawable currentDrawable;

    // 动画相关
    private ValueAnimator slideAnimator;
    private int currentOffset = 0;        // 当前滑块位置
    /**
     * Set by moveToProgress before animateTo. The start listener reads this field, not the
     * parameter of the same name.
     */
    private int targetOffset;                   // 目标位置
    /**
     * The largest thumb offset, width minus thumbWidth; progress 1 maps here.
     */
    private int slideRange;                     // 可滑动范围

    private SlideCallback hideCallback;

    private HideHandler handler;

    private static final int MSG_HIDE_VIEW = 1;

    /**
     * Read when an animation ends, to decide whether the thumb goes back to the idle drawable.
     */
    private volatile boolean showIdle = true;

    public PTZSlidingView(Context context) {
        this(context, null);
    }

    public PTZSlidingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PTZSlidingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawables();
    }

    private void animateTo(int targetOffset) {
        if (slideAnimator == null) {
            // Created once and reused, so the listeners are added only once.
            slideAnimator = ObjectAnimator.ofInt(currentOffset, targetOffset);
            slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            slideAnimator.addUpdateListener(this::updateOffset);
            slideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // A new slide cancels any pending hide.
                    if (handler.hasMessages(MSG_HIDE_VIEW)) {
                        handler.removeMessages(MSG_HIDE_VIEW);
                    }
                    // Moving toward a larger offset shows the right drawable: 10 to 40 gives
                    // right, and 40 to 10 gives left.
                    currentDrawable = currentOffset < PTZSlidingView.this.targetOffset ? rightDrawable : leftDrawable;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (showIdle) {
                        currentDrawable = idleDrawable;
                    }
                    // Each finished animation schedules the hide for 3000 ms later.
                    handler.sendEmptyMessageDelayed(MSG_HIDE_VIEW, 3000);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    // ValueAnimator.cancel calls this and then onAnimationEnd. A restart therefore
                    // schedules a hide, which onAnimationStart of the new run removes.
                    currentDrawable = idleDrawable;
                    invalidate();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            slideAnimator.setDuration(300);
        }

        // 滑动动画可以取消重新启动中间状态
        if (slideAnimator.isRunning()) {
            slideAnimator.cancel();
        }
        // Starting from currentOffset lets an interrupted slide continue from where the thumb
        // stands.
        slideAnimator.setIntValues(currentOffset, targetOffset);
        slideAnimator.start();
    }

    private void initDrawables() {
        // Created first because the animator listeners use it. It runs on the main looper, so
        // callbacks arrive on the UI thread.
        handler = new HideHandler(Looper.getMainLooper());
        backgroundDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.dc_ic_ptz_sliding_view_bg, null);
        idleDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.dc_ic_ptz_sliding_view_idle, null);
        leftDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.dc_ic_ptz_sliding_view_turn_left, null);
        rightDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.dc_ic_ptz_sliding_view_turn_right, null);
        currentDrawable = idleDrawable;
        // 70 dp minus 20 dp gives 50 dp, until onMeasure recomputes it.
        slideRange = width - thumbWidth;
    }

    private void updateOffset(ValueAnimator anim) {
        currentOffset = (int) anim.getAnimatedValue();
        invalidate();
    }

    public void resetDrawable() {
        showIdle = true;
        currentDrawable = idleDrawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        backgroundDrawable.setBounds(0, 0, width, height);
        backgroundDrawable.draw(canvas);

        // The thumb keeps a fixed width and, after measuring, takes the full view height.
        currentDrawable.setBounds(currentOffset, 0, currentOffset + thumbWidth, thumbHeight);
        currentDrawable.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // resolveSize is given the current width and height, so each measured size becomes the
        // request for the next measure. EXACTLY 300 px sets width to 300 and slideRange to 300
        // minus thumbWidth.
        widthMeasureSpec = resolveSize(width, widthMeasureSpec);
        heightMeasureSpec = resolveSize(height, heightMeasureSpec);
        this.width = widthMeasureSpec;
        slideRange = width - thumbWidth;
        thumbHeight = this.height = heightMeasureSpec;
        setMeasuredDimension(width, height);
    }

    public static int dpToPx(int dp) {
        // Uses the system display metrics and truncates: 20 dp at density 2.625 gives 52.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                Resources.getSystem().getDisplayMetrics()
        );
    }

    public void setOffsetFromProgress(float startAtLeft, float duration, Boolean orientation) {
        // A zero duration would divide by zero, so the call is ignored.
        if (duration == 0)
            return;
        // When orientation is true, progress counts from the other end. Duration 10 and
        // startAtLeft 3 give 0.7, or 0.3 when false. Results outside 0 to 1 are clamped, and a
        // null orientation throws on unboxing.
        float progress = (orientation ? duration - startAtLeft : startAtLeft) / duration;
        if (progress <= 0) {
            progress = 0;
        } else if (progress >= 1) {
            progress = 1;
        }

        // Jumps without animating and without notifying the callback.
        currentOffset = (int) (slideRange * progress);
        invalidate();
    }

    public void moveToProgress(float offsetLeft, float duration, Boolean orientation) {
        if (duration == 0)
            return;
        float progress = (orientation ? duration - offsetLeft : offsetLeft) / duration;
        if (progress <= 0) {
            progress = 0;
        } else if (progress >= 1) {
            progress = 1;
        }

        targetOffset = (int) (slideRange * progress);
        // When the thumb is already at the target, no animation runs and onSlideStart is not
        // called.
        if (targetOffset != currentOffset) {
            if (hideCallback != null) {
                hideCallback.onSlideStart();
            }
            animateTo(targetOffset);
        }
    }

    public void setShowIdleDrawable(boolean isShow) {
        // Leaves the current drawable as it is; it only decides what onAnimationEnd shows.
        this.showIdle = isShow;
        invalidate();
    }

    public void setOnHideViewCallback(SlideCallback callback) {
        this.hideCallback = callback;
    }

    /**
     * An inner class, so it reads the view's hideCallback at the moment the message is handled.
     */
    private class HideHandler extends Handler {

        public HideHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_HIDE_VIEW) {
                if (hideCallback != null) {
                    // With no callback set, the hide message is ignored.
                    hideCallback.onHideView();
                }
            }
        }
    }

    /**
     * moveToProgress calls onSlideStart before animating; the handler calls onHideView after an
     * animation ends.
     */
    public interface SlideCallback {
        void onSlideStart();

        void onHideView();
    }
}
