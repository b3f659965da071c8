/*
 * Builds a toast-like popup from a caller-supplied view that floats over an Activity's content
 * area, and hands it to ToastManager for timed display. A caller creates it, may set duration,
 * animators and listener through the chaining setters, then calls show. show attaches a centered
 * container to android.R.id.content, measures the view, fills in any missing animators and
 * duration, and enqueues the toast. ToastManager then reads the container, view, animators,
 * duration and listener through the getters to run the popup.
 */
package com.mibetro.midrive.base.ui.toast;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mibetro.midrive.base.utils.DensityUtils;

public class Toast2 {
    /**
     * Times in milliseconds that ToastManager waits between showing and hiding a toast.
     */
    public static final int DURATION_LONG = 3500;
    public static final int DURATION_SHORT = 1800;
    private AnimatorSet hideAnimator;
    private AnimatorSet showAnimator;
    private int duration;

    private ViewGroup decorView;
    private ViewGroup container;
    private Context context;
    private View view;

    private ToastListener listener;

    public Toast2(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    private void attachToParent() {
        // The context must be an Activity or this cast throws ClassCastException; each show adds a
        // new container to the content frame.
        decorView = ((Activity) context).findViewById(android.R.id.content);
        container = new LinearLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.bottomMargin = 200;
        container.setLayoutParams(params);

        decorView.addView(container);

        if (view != null) {
            // (1 << 30) - 1 is the largest size a MeasureSpec's 30 size bits can hold, so AT_MOST
            // with it lets the view take its wanted size with no practical limit.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    (1 << 30) - 1, View.MeasureSpec.AT_MOST);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    (1 << 30) - 1, View.MeasureSpec.AT_MOST);
            view.measure(widthMeasureSpec, heightMeasureSpec);
        } else {
            throw new UnsupportedOperationException("only has custom view");
        }
    }

    public void show() {
        attachToParent();
        // Default animators are built only when none was set, so one passed to setShowAnimator or
        // setHideAnimator wins; the defaults move the view by DensityUtils.dp2px(50) on Y, and
        // scale and fade it between 0 and 1 over 300 ms, in opposite directions.
        if (showAnimator == null) {
            showAnimator = new AnimatorSet();
            showAnimator.playTogether(
                    ObjectAnimator.ofFloat(view, "translationY", DensityUtils.dp2px(50), 0),
                    ObjectAnimator.ofFloat(view, "scaleX", 0, 1),
                    ObjectAnimator.ofFloat(view, "scaleY", 0, 1),
                    ObjectAnimator.ofFloat(view, "alpha", 0, 1)
            );
            showAnimator.setDuration(300);
        }
        if (hideAnimator == null) {
            hideAnimator = new AnimatorSet();
            hideAnimator.playTogether(
                    ObjectAnimator.ofFloat(view, "translationY", 0, DensityUtils.dp2px(50)),
                    ObjectAnimator.ofFloat(view, "scaleX", 1, 0),
                    ObjectAnimator.ofFloat(view, "scaleY", 1, 0),
                    ObjectAnimator.ofFloat(view, "alpha", 1, 0)
            );
            hideAnimator.setDuration(300);
        }
        // Zero means unset, so a duration of 0 becomes 1800 ms; any other value, even a negative
        // one, is kept.
        if (duration == 0) {
            duration = DURATION_SHORT;
        }
        ToastManager.getInstance().enqueue(this);
    }

    public static Toast2 create(Context context, View view) {
        return new Toast2(context, view);
    }

    public long getDuration() {
        return duration;
    }

    public AnimatorSet getHideAnimator() {
        return hideAnimator;
    }

    public AnimatorSet getShowAnimator() {
        return showAnimator;
    }

    public View getView() {
        return view;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public ToastListener getListener() {
        return listener;
    }

    /**
     * View.isShown is true only when the view and all its ancestors are visible and it is attached
     * to a window; ToastManager relies on this so a toast is not shown twice.
     */
    public boolean isShown() {
        return view != null && view.isShown();
    }

    public Toast2 setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public Toast2 setHideAnimator(AnimatorSet hideAnimator) {
        this.hideAnimator = hideAnimator;
        return this;
    }

    public Toast2 setListener(ToastListener listener) {
        this.listener = listener;
        return this;
    }

    public Toast2 setShowAnimator(AnimatorSet showAnimator) {
        this.showAnimator = showAnimator;
        return this;
    }

    public interface ToastListener {
        void onHidden(Toast2 toast);

        void onShown(Toast2 toast);
    }
}
