/*
 * Hosts a ViewPager2 that fills the frame and an optional Indicator, and runs a self-reposting
 * Runnable that advances the pager while the looping flag is set. start() and stop() set the flag
 * and the pending post; touches, window attach and detach, and the optional lifecycle observer
 * only reschedule or cancel the post. The indicator hears page selections from the pager callback
 * and count changes through notifyIndicator(). That runs after adapter, data and indicator
 * changes, and when the adapter reports onChanged. Call setAdapter() before setDatas() or
 * setOnBannerListener(), which do nothing without an adapter.
 */
package com.mibetro.midrive.base.ui.widget.banner;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.mibetro.midrive.base.ui.widget.banner.adapter.BannerImageAdapter;
import com.mibetro.midrive.base.ui.widget.banner.indicator.Indicator;
import com.mibetro.midrive.base.ui.widget.banner.listener.OnBannerListener;

import java.util.List;

/**
 * Carousel of pages from a BannerImageAdapter. After start() it moves to the next page every
 * loopTime ms, wrapping from the last page to the first; a finger on the banner holds it.
 */
public class Banner extends FrameLayout {

    private static final long DEFAULT_LOOP_TIME = 3000;

    private final ViewPager2 viewPager;
    private BannerImageAdapter adapter;
    private Indicator indicator;
    private long loopTime = DEFAULT_LOOP_TIME;
    /** Set by start() and cleared by stop(); touches pause the loop without clearing it. */
    private boolean looping;

    private final Runnable loopTask = new Runnable() {
        @Override
        public void run() {
            int count = getRealCount();
            // A stopped loop, or one page or none, ends the chain without reposting; start()
            // begins a new chain.
            if (!looping || count <= 1) {
                return;
            }
            // With 3 pages and the pager on page 2, next is 0 and the pager jumps there without
            // animation.
            int next = (viewPager.getCurrentItem() + 1) % count;
            // Back to the first page without scrolling across every page between.
            viewPager.setCurrentItem(next, next != 0);
            // Each run schedules the next one with loopTime as it is now, so setLoopTime() takes
            // effect from the next step.
            postDelayed(this, loopTime);
        }
    };

    /**
     * Only the whole-set change notice is handled, which the adapter's setDatas() sends.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyIndicator();
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager2(context);
        viewPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Keeps one page on each side built, so the neighbouring image is ready before a swipe or
        // loop step.
        viewPager.setOffscreenPageLimit(1);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (indicator != null) {
                    indicator.onPageSelected(position);
                }
            }
        });
        addView(viewPager);
    }

    public Banner setAdapter(BannerImageAdapter adapter) {
        // Detaching the observer stops the old adapter's data changes from reaching the indicator.
        // The new adapter must not be null.
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(dataObserver);
        }
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(dataObserver);
        viewPager.setAdapter(adapter);
        notifyIndicator();
        return this;
    }

    public BannerImageAdapter getAdapter() {
        return adapter;
    }

    /** Replaces the pages and goes back to the first one. */
    @SuppressWarnings("unchecked")
    public Banner setDatas(List datas) {
        if (adapter != null) {
            adapter.setDatas(datas);
            viewPager.setCurrentItem(0, false);
            notifyIndicator();
        }
        return this;
    }

    public int getRealCount() {
        return adapter == null ? 0 : adapter.getRealCount();
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    @SuppressWarnings("unchecked")
    public Banner setOnBannerListener(OnBannerListener listener) {
        if (adapter != null) {
            adapter.setOnBannerListener(listener);
        }
        return this;
    }

    /** Indicator drawn over the bottom centre of the banner. */
    public Banner setIndicator(Indicator indicator) {
        return setIndicator(indicator, true);
    }

    /**
     * @param attachToBanner false when the indicator view already sits in the layout elsewhere
     */
    public Banner setIndicator(Indicator indicator, boolean attachToBanner) {
        // Removes the old indicator's view only when this banner holds it; a view placed elsewhere
        // stays where it is.
        if (this.indicator != null && this.indicator.getIndicatorView().getParent() == this) {
            removeView(this.indicator.getIndicatorView());
        }
        this.indicator = indicator;
        if (attachToBanner) {
            View view = indicator.getIndicatorView();
            // A view can have only one parent, so it is taken out of its current one first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // 10 dp above the banner's bottom edge.
            params.bottomMargin = (int) (10 * getResources().getDisplayMetrics().density);
            addView(view, params);
        }
        notifyIndicator();
        return this;
    }

    public Banner setLoopTime(long loopTime) {
        this.loopTime = loopTime;
        return this;
    }

    /** Clips the banner to rounded corners of the given radius in px. */
    public Banner setBannerRound2(float radius) {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Reads the size each time the outline is requested, so the rounding follows later
                // resizes.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
        return this;
    }

    /** Starts the loop when the owner resumes, stops it when it pauses. */
    public Banner addBannerLifecycleObserver(LifecycleOwner owner) {
        if (owner != null) {
            owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                if (event == Lifecycle.Event.ON_RESUME) {
                    start();
                } else if (event == Lifecycle.Event.ON_PAUSE) {
                    stop();
                }
            });
        }
        return this;
    }

    public Banner start() {
        looping = true;
        // Clearing first means repeated start() calls keep a single pending step, and the first
        // move comes a full loopTime later.
        removeCallbacks(loopTask);
        postDelayed(loopTask, loopTime);
        return this;
    }

    public Banner stop() {
        looping = false;
        removeCallbacks(loopTask);
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (looping) {
            int action = ev.getActionMasked();
            // A finger down cancels the pending step; lifting or cancelling starts a full loopTime
            // wait again. The event is still dispatched normally.
            if (action == MotionEvent.ACTION_DOWN) {
                removeCallbacks(loopTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                removeCallbacks(loopTask);
                postDelayed(loopTask, loopTime);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removed the pending step but kept the flag, so a looping banner resumes here
        // when it is attached again.
        if (looping) {
            removeCallbacks(loopTask);
            postDelayed(loopTask, loopTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(loopTask);
        super.onDetachedFromWindow();
    }

    private void notifyIndicator() {
        if (indicator != null) {
            // Clamps the current item into 0..count - 1: count 3 with item 5 reports 2, and count
            // 0 reports 0.
            indicator.onPageChanged(getRealCount(), Math.min(viewPager.getCurrentItem(), Math.max(0, getRealCount() - 1)));
        }
    }
}
