/*
 * Lays out a content view with a header just above it and a footer just below, and moves all three
 * together by one offset, spinner, driven by touch drags and by ValueAnimator springs. Touch moves
 * update spinner and a RefreshState. On release the layout either animates to the header or footer
 * height and starts refreshing or loading, or springs back to 0. Every state change goes through
 * setState, which notifies the header, footer and multi-listener, and every offset change goes
 * through moveSpinner, which reports progress and requests layout. Callers end work with
 * finishRefresh or finishLoadMore, which let the header or footer show a result before closing.
 */
package com.mibetro.midrive.base.ui.widget.refresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import constant.RefreshState;
import listener.RefreshMultiListener;
import refresh.DefaultRefreshFooterCreator;
import refresh.DefaultRefreshHeaderCreator;
import refresh.OnLoadMoreListener;
import refresh.OnRefreshListener;
import refresh.OnRefreshLoadMoreListener;
import refresh.RefreshFooter;
import refresh.RefreshHeader;
import refresh.RefreshLayout;

/**
 * Pull-to-refresh container hosting one content view with a header above it and a footer below.
 * Pulling down past the header height and releasing refreshes; pulling up past the footer height
 * and releasing loads more. Headers and footers not set explicitly come from the default
 * creators.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    /**
     * Fraction of finger travel applied to spinner: a 100 px finger move shifts the content 50 px.
     */
    private float dragRate = 0.5f;
    /** Farthest the header or footer may be pulled, in multiples of its height. */
    private float maxDragRate = 2.5f;
    /** Header pull, in multiples of its height, past which a release refreshes. */
    private float headerTriggerRate = 1f;
    /**
     * Length in ms of each spring to the open or closed position.
     */
    private int reboundDuration = 300;

    /**
     * These are static, so one creator serves every instance attached afterwards. They are read
     * only in onAttachedToWindow, and only when no header or footer was given.
     */
    private static DefaultRefreshHeaderCreator defaultHeaderCreator;
    private static DefaultRefreshFooterCreator defaultFooterCreator;

    private RefreshHeader refreshHeader;
    private RefreshFooter refreshFooter;
    private View contentView;

    private boolean enableRefresh = true;
    private boolean enableLoadMore = false;
    /**
     * Kept here as well as in the footer, so that a footer set or created later receives the mark.
     */
    private boolean noMoreData;
    private boolean enableAutoLoadMore = true;
    private boolean enableOverScrollBounce = true;
    private boolean footerFollowWhenNoMoreData;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private RefreshMultiListener multiListener;

    /**
     * Changed only through setState, which also notifies the header, the footer and the
     * multi-listener.
     */
    private RefreshState state = RefreshState.None;
    /** Content offset: positive shows the header, negative the footer. */
    private int spinner;
    /**
     * Measured header height in px. It is 0 until measured and is reset to 0 when a new header is
     * set, so the next onMeasure calls onInitialized again.
     */
    private int headerHeight;
    private int footerHeight;

    /**
     * Minimum finger travel before a move counts as a pull.
     */
    private final int touchSlop;
    /**
     * downY is where the gesture began and is used for the slop test; lastY is the previous move
     * and is used for per-event deltas.
     */
    private float downY;
    private float lastY;
    private boolean dragging;
    /**
     * The running spring, kept so that a new spring or detaching from the window can cancel it.
     */
    private ValueAnimator reboundAnimator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClipChildren(false);
    }

    public static void setDefaultRefreshHeaderCreator(@NonNull DefaultRefreshHeaderCreator creator) {
        defaultHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(@NonNull DefaultRefreshFooterCreator creator) {
        defaultFooterCreator = creator;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // XML children are sorted by type: the first RefreshHeader becomes the header and the
        // first RefreshFooter the footer. The first child not taken by either becomes the content.
        // Any further children stay in the layout but are neither measured nor laid out here.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && refreshHeader == null) {
                refreshHeader = (RefreshHeader) child;
            } else if (child instanceof RefreshFooter && refreshFooter == null) {
                refreshFooter = (RefreshFooter) child;
            } else if (contentView == null) {
                contentView = child;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The creators run here, after inflation, so a header or footer declared in XML takes
        // precedence over the defaults.
        if (refreshHeader == null && defaultHeaderCreator != null) {
            setRefreshHeader(defaultHeaderCreator.createRefreshHeader(getContext(), this));
        }
        if (refreshFooter == null && defaultFooterCreator != null) {
            setRefreshFooter(defaultFooterCreator.createRefreshFooter(getContext(), this));
            refreshFooter.setNoMoreData(noMoreData);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops the spring, so its end action does not run once the view is gone.
        if (reboundAnimator != null) {
            reboundAnimator.cancel();
        }
    }

    // ---------------------------------------------------------------- measure / layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes as given, whatever their mode, and makes the content exactly fill
        // the padded area.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        if (contentView != null) {
            contentView.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(
                    Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
        }
        // The header and footer are measured with an unspecified height, so each reports its
        // natural height.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (refreshHeader != null) {
            View header = refreshHeader.getView();
            header.measure(childWidthSpec, unspecified);
            int measured = header.getMeasuredHeight();
            // onInitialized runs only when the height changes. It receives the height and the
            // maximum pull: a 60 px header with rate 2.5 gets 150.
            if (measured != headerHeight) {
                headerHeight = measured;
                refreshHeader.onInitialized(this, headerHeight, (int) (headerHeight * maxDragRate));
            }
        }
        if (refreshFooter != null) {
            View footer = refreshFooter.getView();
            footer.measure(childWidthSpec, unspecified);
            int measured = footer.getMeasuredHeight();
            if (measured != footerHeight) {
                footerHeight = measured;
                refreshFooter.onInitialized(this, footerHeight, (int) (footerHeight * maxDragRate));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (contentView != null) {
            // The content moves down by spinner, so a positive value exposes the header and a
            // negative one the footer.
            contentView.layout(left, top + spinner, left + contentView.getMeasuredWidth(),
                    top + spinner + contentView.getMeasuredHeight());
        }
        if (refreshHeader != null) {
            View header = refreshHeader.getView();
            // The header's bottom edge sits on the content's top, so at spinner 0 it lies wholly
            // above the padded area, and at spinner equal to headerHeight it is fully shown.
            int headerBottom = top + spinner;
            header.layout(left, headerBottom - header.getMeasuredHeight(), left + header.getMeasuredWidth(), headerBottom);
        }
        if (refreshFooter != null) {
            View footer = refreshFooter.getView();
            // The footer's top edge sits just below the padded area and rises with a negative
            // spinner.
            int footerTop = getMeasuredHeight() - getPaddingBottom() + spinner;
            footer.layout(left, footerTop, left + footer.getMeasuredWidth(), footerTop + footer.getMeasuredHeight());
        }
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // No new drag begins while the state is opening or a spring is running.
                if (state.isOpening || (reboundAnimator != null && reboundAnimator.isRunning())) {
                    break;
                }
                // Measured from the down point, so the slop test uses total travel rather than a
                // single move's delta.
                float dy = ev.getY() - downY;
                if (dy > touchSlop && (canPullDown() || canBounceDown())) {
                    dragging = true;
                } else if (dy < -touchSlop && enableAutoLoadMore && state == RefreshState.None
                        && canPullUp() && footerHeight > 0) {
                    // Reaching the end of the content while scrolling loads the next page at once.
                    setState(RefreshState.LoadReleased);
                    // Springs open to the full footer height and starts loading when the spring
                    // ends. dragging stays false, so the content keeps receiving the touch.
                    animateSpinner(-footerHeight, reboundDuration, this::startLoading);
                } else if (dy < -touchSlop && (canPullUp() || canBounceUp())) {
                    dragging = true;
                }
                lastY = ev.getY();
                break;
            default:
                break;
        }
        // Returning true takes the gesture away from the content, and onTouchEvent handles the
        // rest of it.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Touches that reach here without having been intercepted, for example on empty
                // space, run the slop test first.
                if (!dragging && !onInterceptTouchEvent(ev)) {
                    return true;
                }
                // The per-event delta is scaled and added to spinner, so pulls accumulate: spinner
                // 40, a 20 px finger move and rate 0.5 give a target of 50.
                float dy = (ev.getY() - lastY) * dragRate;
                lastY = ev.getY();
                int target = (int) (spinner + dy);
                // The header pull is capped at headerHeight * maxDragRate. The state becomes
                // ReleaseToRefresh once the target reaches headerHeight * headerTriggerRate; with
                // a 60 px header and rate 1, that is 60 px or more.
                if (spinner >= 0 && target >= 0 && enableRefresh) {
                    target = Math.min(target, (int) (headerHeight * maxDragRate));
                    moveSpinner(target, true);
                    setState(target >= headerHeight * headerTriggerRate && headerHeight > 0 ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                } else if (spinner <= 0 && target <= 0 && canLoadMore()) {
                    // The footer pull mirrors the header with negative offsets and is capped at
                    // -footerHeight * maxDragRate. ReleaseToLoad needs the full footer height.
                    target = Math.max(target, (int) (-footerHeight * maxDragRate));
                    moveSpinner(target, true);
                    setState(-target >= footerHeight && footerHeight > 0 ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                } else if (spinner <= 0 && target <= 0 && noMoreData && footerFollowWhenNoMoreData && refreshFooter != null) {
                    // The footer shows its no-more-data look and springs back on release.
                    moveSpinner(Math.max(target, -footerHeight), true);
                } else if (enableOverScrollBounce && (target > 0 ? canBounceDown() : canBounceUp())) {
                    // Plain over-scroll is clamped to a quarter of the layout height in either
                    // direction.
                    moveSpinner(Math.max(-getHeight() / 4, Math.min(getHeight() / 4, target)), true);
                } else {
                    // No side can take the pull, so the content returns to its rest position.
                    moveSpinner(0, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a drag that was actually started triggers release handling.
                if (dragging) {
                    dragging = false;
                    onRelease();
                }
                return true;
            default:
                return true;
        }
    }

    private boolean canPullDown() {
        // Content that can still scroll up takes the pull itself, and a missing content view
        // counts as being at the top.
        return enableRefresh && refreshHeader != null && (contentView == null || !contentView.canScrollVertically(-1));
    }

    private boolean canPullUp() {
        return canLoadMore() && (contentView == null || !contentView.canScrollVertically(1));
    }

    /** Over-scroll past the top edge when refreshing cannot take the pull. */
    private boolean canBounceDown() {
        // Bouncing down applies at the top of the content only when refreshing cannot take the
        // pull.
        return enableOverScrollBounce && !canPullDown() && (contentView == null || !contentView.canScrollVertically(-1));
    }

    private boolean canBounceUp() {
        // Bouncing up is also allowed with bounce off, when the footer should follow once no more
        // data remains.
        return (enableOverScrollBounce || (noMoreData && footerFollowWhenNoMoreData))
                && !canPullUp() && (contentView == null || !contentView.canScrollVertically(1));
    }

    private boolean canLoadMore() {
        // Load-more needs to be enabled, needs data remaining, and needs a footer.
        return enableLoadMore && !noMoreData && refreshFooter != null;
    }

    private void onRelease() {
        // Past the trigger, the header springs to its own height and refreshing starts when the
        // spring ends.
        if (state == RefreshState.ReleaseToRefresh) {
            setState(RefreshState.RefreshReleased);
            animateSpinner(headerHeight, reboundDuration, this::startRefreshing);
        } else if (state == RefreshState.ReleaseToLoad) {
            setState(RefreshState.LoadReleased);
            animateSpinner(-footerHeight, reboundDuration, this::startLoading);
        } else {
            // Short of the trigger, the cancel is reported first, then the layout springs to 0 and
            // goes idle.
            if (state == RefreshState.PullDownToRefresh) {
                setState(RefreshState.PullDownCanceled);
            } else if (state == RefreshState.PullUpToLoad) {
                setState(RefreshState.PullUpCanceled);
            }
            animateSpinner(0, reboundDuration, () -> setState(RefreshState.None));
        }
    }

    private void startRefreshing() {
        // A refresh starts the list over, so the no-more-data mark from the last page is dropped.
        setNoMoreData(false);
        // The state changes first, so the header shows its refreshing look before its onStart and
        // before the listeners run.
        setState(RefreshState.Refreshing);
        if (refreshHeader != null) {
            refreshHeader.onStart(this, headerHeight, (int) (headerHeight * maxDragRate));
        }
        if (multiListener != null) {
            // headerHeight is passed for both values because the header is open exactly to its
            // height at this point.
            multiListener.onHeaderStartAnimator(refreshHeader, headerHeight, headerHeight);
        }
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
        if (multiListener != null) {
            multiListener.onRefresh(this);
        }
    }

    private void startLoading() {
        // Follows the same order as startRefreshing, for the footer and the load listener; the
        // no-more-data mark is left as it is.
        setState(RefreshState.Loading);
        if (refreshFooter != null) {
            refreshFooter.onStart(this, footerHeight, (int) (footerHeight * maxDragRate));
        }
        if (multiListener != null) {
            multiListener.onFooterStartAnimator(refreshFooter, footerHeight, footerHeight);
        }
        if (onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore(this);
        }
        if (multiListener != null) {
            multiListener.onLoadMore(this);
        }
    }

    private void moveSpinner(int value, boolean isDragging) {
        // Equal values are skipped, so listeners hear only real movement.
        if (spinner == value) {
            return;
        }
        spinner = value;
        // At 0 both the header and the footer hear the move; a positive value goes only to the
        // header and a negative one only to the footer. Progress is offset over height: 90 px over
        // a 60 px header gives 1.5.
        if (value >= 0 && refreshHeader != null && headerHeight > 0) {
            refreshHeader.onMoving(isDragging, value * 1f / headerHeight, value, headerHeight, (int) (headerHeight * maxDragRate));
            if (multiListener != null) {
                multiListener.onHeaderMoving(refreshHeader, isDragging, value * 1f / headerHeight, value, headerHeight, (int) (headerHeight * maxDragRate));
            }
        }
        if (value <= 0 && refreshFooter != null && footerHeight > 0) {
            refreshFooter.onMoving(isDragging, -value * 1f / footerHeight, -value, footerHeight, (int) (footerHeight * maxDragRate));
            if (multiListener != null) {
                multiListener.onFooterMoving(refreshFooter, isDragging, -value * 1f / footerHeight, -value, footerHeight, (int) (footerHeight * maxDragRate));
            }
        }
        // onLayout applies the new offset.
        requestLayout();
    }

    private void animateSpinner(int target, int duration, @Nullable Runnable endAction) {
        // Only one spring runs at a time, and the end action of a cancelled spring does not run.
        if (reboundAnimator != null) {
            reboundAnimator.cancel();
        }
        // Already at the target: the end action runs at once, synchronously, without an animation.
        if (spinner == target) {
            reboundAnimator = null;
            if (endAction != null) {
                endAction.run();
            }
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(spinner, target);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> moveSpinner((int) animation.getAnimatedValue(), false));
        animator.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator calls onAnimationEnd after onAnimationCancel as well, so this
            // per-animator flag keeps a cancelled spring from running its follow-up.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && endAction != null) {
                    endAction.run();
                }
            }
        });
        reboundAnimator = animator;
        animator.start();
    }

    private void setState(RefreshState newState) {
        RefreshState oldState = state;
        // A repeated state is dropped, so no callback fires twice in a row for the same state.
        if (oldState == newState) {
            return;
        }
        state = newState;
        // The header hears header states and None, and the footer hears footer states and None.
        if (refreshHeader != null && (newState.isHeader() || newState == RefreshState.None)) {
            refreshHeader.onStateChanged(this, oldState, newState);
        }
        if (refreshFooter != null && (newState.isFooter() || newState == RefreshState.None)) {
            refreshFooter.onStateChanged(this, oldState, newState);
        }
        if (multiListener != null) {
            // Release events carry the current offset, made positive for the footer through
            // -spinner.
            if (newState == RefreshState.RefreshReleased) {
                multiListener.onHeaderReleased(refreshHeader, spinner, headerHeight);
            } else if (newState == RefreshState.LoadReleased) {
                multiListener.onFooterReleased(refreshFooter, -spinner, footerHeight);
            }
            multiListener.onStateChanged(this, oldState, newState);
        }
    }

    // ---------------------------------------------------------------- RefreshLayout

    @NonNull
    @Override
    public ViewGroup getLayout() {
        return this;
    }

    @NonNull
    @Override
    public RefreshState getState() {
        return state;
    }

    @Nullable
    @Override
    public RefreshHeader getRefreshHeader() {
        return refreshHeader;
    }

    @Nullable
    @Override
    public RefreshFooter getRefreshFooter() {
        return refreshFooter;
    }

    @Override
    public SmartRefreshLayout setRefreshHeader(@NonNull RefreshHeader header) {
        // The old view is removed first. Setting headerHeight to 0 makes the next onMeasure report
        // the new height through onInitialized.
        if (refreshHeader != null) {
            removeView(refreshHeader.getView());
        }
        refreshHeader = header;
        headerHeight = 0;
        addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    @Override
    public SmartRefreshLayout setRefreshFooter(@NonNull RefreshFooter footer) {
        if (refreshFooter != null) {
            removeView(refreshFooter.getView());
        }
        refreshFooter = footer;
        footerHeight = 0;
        addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // A new footer starts with the layout's current no-more-data mark.
        footer.setNoMoreData(noMoreData);
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
        return this;
    }

    /** One listener for both refresh and load-more. */
    public SmartRefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        // Both slots hold the same object, so a later call to setOnRefreshListener or
        // setOnLoadMoreListener replaces only one side.
        onRefreshListener = listener;
        onLoadMoreListener = listener;
        return this;
    }

    /** Receives every refresh, load-more, movement and state event alongside the other listeners. */
    public SmartRefreshLayout setMultiListener(RefreshMultiListener listener) {
        multiListener = listener;
        return this;
    }

    /**
     * With no more data the footer shows its end look and pulling up no longer loads. The mark is
     * dropped when the next refresh starts.
     */
    @Override
    public SmartRefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        if (refreshFooter != null) {
            refreshFooter.setNoMoreData(noMoreData);
        }
        return this;
    }

    /** Same as setNoMoreData(false). */
    @Override
    public SmartRefreshLayout resetNoMoreData() {
        return setNoMoreData(false);
    }

    /** Ratio of finger travel to content travel while pulling. */
    public SmartRefreshLayout setDragRate(float rate) {
        dragRate = rate;
        return this;
    }

    public SmartRefreshLayout setHeaderMaxDragRate(float rate) {
        maxDragRate = rate;
        // The same rate also caps footer pulls, but only the header is re-initialised here.
        if (refreshHeader != null && headerHeight > 0) {
            refreshHeader.onInitialized(this, headerHeight, (int) (headerHeight * maxDragRate));
        }
        return this;
    }

    public SmartRefreshLayout setHeaderTriggerRate(float rate) {
        headerTriggerRate = rate;
        return this;
    }

    public SmartRefreshLayout setReboundDuration(int duration) {
        reboundDuration = duration;
        return this;
    }

    /** Whether reaching the end of the content starts loading without a pull. */
    public SmartRefreshLayout setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    /** Whether the content may be pulled past an edge that has no refresh or load to run. */
    public SmartRefreshLayout setEnableOverScrollBounce(boolean enabled) {
        enableOverScrollBounce = enabled;
        return this;
    }

    /** Whether the footer can still be pulled into view, showing no more data, once all is loaded. */
    public SmartRefreshLayout setEnableFooterFollowWhenNoMoreData(boolean enabled) {
        footerFollowWhenNoMoreData = enabled;
        return this;
    }

    /** Closes an open header or footer at once, ending a running refresh or load without a result. */
    public SmartRefreshLayout closeHeaderOrFooter() {
        // Already closed, so there is nothing to do.
        if (state == RefreshState.None && spinner == 0) {
            return this;
        }
        RefreshState from = state;
        // A cancel is reported for whichever side was open, then the layout springs to 0 and goes
        // idle.
        if (from.isHeader()) {
            setState(RefreshState.PullDownCanceled);
        } else if (from.isFooter()) {
            setState(RefreshState.PullUpCanceled);
        }
        animateSpinner(0, reboundDuration, () -> setState(RefreshState.None));
        return this;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    /**
     * Ends a running refresh: the header shows its finished look for the time its onFinish
     * returns, then the layout closes. Does nothing when no refresh is running.
     */
    @Override
    public SmartRefreshLayout finishRefresh(boolean success) {
        // Also accepted while the header is still springing open.
        if (state == RefreshState.Refreshing || state == RefreshState.RefreshReleased) {
            // The header's onFinish return is the pause in ms before closing, and a negative value
            // counts as 0. With no header, the close is posted with no delay.
            int delay = refreshHeader != null ? refreshHeader.onFinish(this, success) : 0;
            if (multiListener != null) {
                multiListener.onHeaderFinish(refreshHeader, success);
            }
            setState(RefreshState.RefreshFinish);
            // The pause lets the header show its result before it springs back to None.
            postDelayed(() -> animateSpinner(0, reboundDuration, () -> setState(RefreshState.None)), Math.max(0, delay));
        }
        return this;
    }

    /** Ends a running refresh successfully after delayed ms. */
    @Override
    public SmartRefreshLayout finishRefresh(int delayed) {
        return finishRefresh(delayed, true, null);
    }

    /**
     * Ends a running refresh after delayed ms; a non-null noMoreData then sets whether more data
     * remains.
     */
    @Override
    public SmartRefreshLayout finishRefresh(int delayed, boolean success, Boolean noMoreData) {
        // The inner finishRefresh checks the state when the delay ends, not when this method is
        // called.
        postDelayed(() -> {
            finishRefresh(success);
            if (noMoreData != null) {
                // Applied after the finish, so the mark is kept: startRefreshing cleared it when
                // this refresh began.
                setNoMoreData(noMoreData);
            }
        }, Math.max(0, delayed));
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    @Override
    public SmartRefreshLayout finishLoadMore(boolean success) {
        if (state == RefreshState.Loading || state == RefreshState.LoadReleased) {
            int delay = refreshFooter != null ? refreshFooter.onFinish(this, success) : 0;
            if (multiListener != null) {
                multiListener.onFooterFinish(refreshFooter, success);
            }
            setState(RefreshState.LoadFinish);
            postDelayed(() -> animateSpinner(0, reboundDuration, () -> setState(RefreshState.None)), Math.max(0, delay));
        }
        return this;
    }

    /**
     * Ends a running load after delayed ms and sets whether more data remains.
     */
    @Override
    public SmartRefreshLayout finishLoadMore(int delayed, boolean success, boolean noMoreData) {
        postDelayed(() -> {
            finishLoadMore(success);
            // noMoreData is applied even when no load was running.
            setNoMoreData(noMoreData);
        }, Math.max(0, delayed));
        return this;
    }

    @Override
    public boolean autoRefresh() {
        // Opens to one header height over the normal spring time, with the listeners called.
        return autoRefresh(0, reboundDuration, 1f, false);
    }

    /**
     * Opens the header as if pulled and starts refreshing.
     *
     * @param delayed       ms to wait before opening
     * @param duration      ms the opening animation takes
     * @param dragRate      how far to open, in header heights
     * @param animationOnly true to only show the refreshing look without calling the listener
     * @return false when refresh is disabled or the layout is busy
     */
    @Override
    public boolean autoRefresh(int delayed, int duration, float dragRate, boolean animationOnly) {
        // The check runs now and again when the delay ends, because a drag or another call may
        // change the state in the meantime.
        if (state != RefreshState.None || !enableRefresh) {
            return false;
        }
        postDelayed(() -> {
            if (state != RefreshState.None) {
                return;
            }
            // The header may not have been measured yet, for example right after it was set, so it
            // is measured here against the current width to give the open target a size.
            if (refreshHeader != null && headerHeight == 0) {
                refreshHeader.getView().measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                headerHeight = refreshHeader.getView().getMeasuredHeight();
            }
            setState(RefreshState.PullDownToRefresh);
            // The target is in header heights: rate 1.5 with a 60 px header opens to 90 px, then
            // springs back to 60.
            int target = (int) (headerHeight * dragRate);
            animateSpinner(target, duration, () -> {
                // Passing through ReleaseToRefresh and RefreshReleased gives the header and
                // listeners the same sequence as a real pull.
                setState(RefreshState.ReleaseToRefresh);
                setState(RefreshState.RefreshReleased);
                animateSpinner(headerHeight, reboundDuration, () -> {
                    // Animation-only skips startRefreshing, so no listener runs and the
                    // no-more-data mark stays.
                    if (animationOnly) {
                        setState(RefreshState.Refreshing);
                        if (refreshHeader != null) {
                            refreshHeader.onStart(this, headerHeight, (int) (headerHeight * maxDragRate));
                        }
                    } else {
                        startRefreshing();
                    }
                });
            });
        }, Math.max(0, delayed));
        return true;
    }

    @Override
    public boolean isRefreshing() {
        // Also false during RefreshReleased and RefreshFinish.
        return state == RefreshState.Refreshing;
    }

    @Override
    public boolean isLoading() {
        return state == RefreshState.Loading;
    }
}
