/*
 * Header view for the refresh layout, built in code as a centred row holding an 18 dp icon and a
 * 12 sp grey label. onStateChanged maps each refresh state to a label, and starts an endless
 * one-second rotation of the icon while refreshing or stops it otherwise. onFinish stops the
 * rotation, hides the icon, and shows a success text or clears the label. getRefreshText and
 * getRefreshing expose the two views so callers can restyle them.
 */
package com.mibetro.midrive.base.ui.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.widget.refresh.internal.InternalAbstract;
import com.mibetro.midrive.base.utils.DensityUtils;

import constant.RefreshState;
import refresh.RefreshHeader;
import refresh.RefreshLayout;

/**
 * Pull-down header: a status line that follows the refresh state and a spinning icon while
 * refreshing.
 */
public class CommonRefreshHeader extends InternalAbstract implements RefreshHeader {

    private final ImageView progressBar;
    private final RotateAnimation rotateAnimation;
    private final TextView textView;
    /**
     * Mirrors whether the last state seen was Refreshing; onStateChanged uses it to choose both
     * the icon and the label.
     */
    private boolean refreshing;

    public CommonRefreshHeader(Context context) {
        this(context, null);
    }

    public CommonRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER);
        int padding = DensityUtils.dpToPx(16);
        container.setPadding(0, padding, 0, padding);

        progressBar = new ImageView(context);
        progressBar.setImageResource(R.mipmap.base_ic_progress_circle);
        // Spins about the icon's own centre, since both pivots are half its size.
        rotateAnimation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        rotateAnimation.setDuration(1000);
        // Repeats until clearAnimation is called from onStateChanged or onFinish.
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        // A linear interpolator keeps each turn at even speed, instead of speeding up and slowing
        // down within every turn.
        rotateAnimation.setInterpolator(new LinearInterpolator());
        int size = DensityUtils.dpToPx(18);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(size, size);
        barParams.rightMargin = DensityUtils.dpToPx(6);
        progressBar.setVisibility(View.GONE);
        container.addView(progressBar, barParams);

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(0xFF999999);
        container.addView(textView);

        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // Each state change decides the icon anew, so leaving Refreshing for any other state stops
        // the spin.
        refreshing = newState == RefreshState.Refreshing;
        progressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        if (refreshing) {
            progressBar.startAnimation(rotateAnimation);
        } else {
            progressBar.clearAnimation();
        }
        // States not matched below, such as RefreshFinish, keep the label as it was, so the text
        // written by onFinish stays visible while the header closes.
        if (newState == RefreshState.PullDownToRefresh) {
            textView.setText(R.string.cube_ptr_pull_down_to_refresh);
        } else if (newState == RefreshState.ReleaseToRefresh) {
            textView.setText(R.string.custom_refresh_start);
        } else if (refreshing) {
            textView.setText(R.string.data_refreshing);
        } else if (newState == RefreshState.None) {
            textView.setText("");
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        refreshing = false;
        progressBar.clearAnimation();
        progressBar.setVisibility(View.GONE);
        // A failed refresh clears the label instead of showing a failure text.
        if (success) {
            textView.setText(R.string.data_refresh_success);
        } else {
            textView.setText("");
        }
        // The base class's return value is the delay in ms that the layout waits before closing
        // the header.
        return super.onFinish(layout, success);
    }

    public TextView getRefreshText() {
        return textView;
    }

    /** The spinning icon shown while refreshing. */
    public ImageView getRefreshing() {
        return progressBar;
    }
}
