/*
 * An AppBarLayout behaviour that stretches the header when a nested scroll keeps pulling down
 * after the bar is fully expanded. It scales the view tagged "overScroll", pushes the bar's bottom
 * down and carries the "middle" view with it, reporting progress to an optional listener. When the
 * nested scroll stops, springBack returns everything to rest, animated over 200 ms if the gesture
 * was still a drag, or at once if a fling cleared isDragging. The views are found by tag in
 * onLayoutChild, and their heights are captured once, when the overScroll view is first found.
 */
package com.mibetro.midrive.app.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class AppBarLayoutOverScrollViewBehavior extends AppBarLayout.Behavior {

    private static final String OVER_SCROLL_TAG = "overScroll";
    private static final String TOOLBAR_TAG = "toolbar";
    private static final String MIDDLE_TAG = "middle";

    /**
     * 最大下拉距离
     */
    private static final float MAX_DRAG_DISTANCE = 1500;
    /**
     * 将拉伸比例换算为0到1回调进度的系数
     */
    private final float dampingFactor = 0.3f;

    public interface OverScrollListener {
        void onOverScroll(float rate, boolean springBack);
    }

    OverScrollListener overScrollListener;

    /**
     * True while the spring-back animation runs; it blocks further stretching and any new
     * springBack until onAnimationEnd clears it.
     */
    private boolean isSpringing = false;

    private View overScrollView;
    private Toolbar toolbar;
    private ViewGroup middleView;
    /**
     * Set at the start of every nested scroll and cleared by a fast fling; it decides whether
     * springBack animates or snaps back.
     */
    private boolean isDragging;
    /**
     * Pixels pulled down so far, at most MAX_DRAG_DISTANCE; reset to 0 when spring-back begins.
     */
    private float dragDistance;
    /**
     * The bar's height from the first layout, used as the resting bottom position.
     */
    private int originalBottom;
    /**
     * The bottom of the stretched bar, which is where the spring-back animation starts from.
     */
    private int currentBottom;
    private float scale;
    private int overScrollHeight;
    private int middleHeight;

    private final AppBarLayout.OnOffsetChangedListener offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        }
    };

    public AppBarLayoutOverScrollViewBehavior() {
        super();
    }

    public AppBarLayoutOverScrollViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOverScrollListener(OverScrollListener listener) {
        this.overScrollListener = listener;
    }

    /**
     * 第一次初始化高度
     */
    private void initViewHeights(AppBarLayout child) {
        child.setClipChildren(false);  //不拦截剪切
        // Runs only once, when the overScroll view is first found, so these heights come from that
        // layout pass and are never re-read later.
        originalBottom = child.getHeight();
        overScrollHeight = overScrollView.getHeight();
        middleHeight = middleView.getHeight();
    }

    /**
     * 回弹动画
     */
    private void springBack(AppBarLayout appBarLayout) {
        if (isSpringing) {
            return;
        }
        // Nothing is done unless a positive stretch has built up, so a stop with no over-scroll
        // leaves the layout untouched.
        if (dragDistance > 0) {
            isSpringing = true;
            dragDistance = 0f;
            if (isDragging) {
                // 加一个回弹的动画
                ValueAnimator animator = ValueAnimator.ofFloat(scale, 1f).setDuration(200);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float rate = (float) animation.getAnimatedValue();
                        ViewCompat.setScaleX(overScrollView, rate);
                        ViewCompat.setScaleY(overScrollView, rate);
                        // Example: with currentBottom 900 and originalBottom 600, an animated
                        // fraction of 0.5 gives a bottom of 750.
                        appBarLayout.setBottom((int) (currentBottom - (currentBottom - originalBottom) * animation.getAnimatedFraction()));
                        middleView.setTop((int) (currentBottom - (currentBottom - originalBottom) * animation.getAnimatedFraction() - middleHeight));
                        if (overScrollListener != null) {
                            final float rate2 = Math.min((rate - 1) / dampingFactor, 1);
                            overScrollListener.onOverScroll(rate2, true);
                        }
                    }
                });
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isSpringing = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            } else {
                // Reached after a fling: the scale, bottom and middle view are reset at once, and
                // the listener is told 0.
                ViewCompat.setScaleX(overScrollView, 1f);
                ViewCompat.setScaleY(overScrollView, 1f);
                appBarLayout.setBottom(originalBottom);
                middleView.setTop(originalBottom - middleHeight);
                isSpringing = false;
                if (overScrollListener != null) {
                    overScrollListener.onOverScroll(0, true);
                }
            }
        }
    }

    /**
     * 通过拉伸背景实现下拉效果，此方法在onNestedPreScroll中用于处理往下的情况
     */
    private void stretchOverScroll(AppBarLayout appBarLayout, View target, int dy) {
        // A downward pull has a negative dy, so subtracting it grows the distance; for example, dy
        // of -30 adds 30.
        dragDistance += -(dy);
        dragDistance = Math.min(dragDistance, MAX_DRAG_DISTANCE);
        // Example: a distance of 300 gives a scale of 1 + 300 / 1500 = 1.2; a negative distance is
        // held at 1.
        scale = Math.max(1, dragDistance / MAX_DRAG_DISTANCE + 1);

        ViewCompat.setScaleX(overScrollView, scale);
        ViewCompat.setScaleY(overScrollView, scale);

        // Example: with overScrollHeight 400 and scale 1.2, the bottom moves down by 200 * 0.2 =
        // 40 px.
        appBarLayout.setBottom(currentBottom = originalBottom + (int) ((overScrollHeight / 2) * (scale - 1)));
        // Keeps the scrolling content at its top while the header is being stretched.
        target.setScrollY(0);
        // The middle view keeps its height and stays pinned to the new bottom edge of the bar.
        middleView.setTop(currentBottom - middleHeight);
        middleView.setBottom(currentBottom);

        if (overScrollListener != null) {
            final float rate = Math.min((scale - 1) / dampingFactor, 1);
            overScrollListener.onOverScroll(rate, false);
        }
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY) {
        // A fling with velocityY above 100 marks the gesture as no longer a drag, so the next
        // springBack snaps back instead of animating.
        if (velocityY > 100) {
            isDragging = false;
        }
        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, AppBarLayout abl, int layoutDirection) {
        // The parent lays out first; each tag lookup is then repeated on later layouts only until
        // that view is found.
        final boolean handled = super.onLayoutChild(parent, abl, layoutDirection);
        if (toolbar == null) {
            toolbar = parent.findViewWithTag(TOOLBAR_TAG);
        }
        if (middleView == null) {
            middleView = parent.findViewWithTag(MIDDLE_TAG);
        }
        if (overScrollView == null) {
            overScrollView = parent.findViewWithTag(OVER_SCROLL_TAG);
            if (overScrollView != null) {
                initViewHeights(abl);
            }
        }
        // Removing the listener before adding it keeps repeated layouts from registering it more
        // than once.
        abl.removeOnOffsetChangedListener(offsetChangedListener);
        abl.addOnOffsetChangedListener(offsetChangedListener);
        return handled;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        // Stretching is skipped while the spring animation runs or when no overScroll view was
        // found; in those cases the default app bar scrolling applies.
        if (!isSpringing && overScrollView != null &&
                ((dy < 0 && child.getBottom() >= originalBottom)
                        || (dy > 0 && child.getBottom() > originalBottom))) {
            //达到顶部且向下滑动，或已拉伸时向上滑动
            stretchOverScroll(child, target, dy); //在此拉伸顶部view
        } else {
            //否则交给默认处理
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        isDragging = true;
        // Nested scrolls from a DisInterceptNestedScrollView are always accepted, whatever their
        // axes.
        if (target instanceof DisInterceptNestedScrollView) {
            return true;
        }

        return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }

    /**
     * Runs springBack on every stop; it returns early when nothing is stretched or an animation is
     * already running.
     */
    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int type) {
        springBack(child); //触发结束滑动动作，触发回弹动画
        super.onStopNestedScroll(coordinatorLayout, child, target, type);
    }
}
