/*
 * Footer view for the refresh layout, built in code as a centred row holding a 16 dp spinner and a
 * 12 sp grey label. The layout calls onStateChanged as pulling and loading proceed, onFinish when
 * a load ends, and setNoMoreData when the end of the data is reached or cleared. onStateChanged
 * and onFinish only change the label while the noMoreData flag is clear, so once the flag is set
 * the no-more text stays until it is cleared.
 */
package com.mibetro.midrive.base.ui.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.widget.refresh.internal.InternalAbstract;
import com.mibetro.midrive.base.utils.DensityUtils;

import constant.RefreshState;
import refresh.RefreshFooter;
import refresh.RefreshLayout;

/**
 * Load-more footer: a small spinner with "loading" while loading, then the result text. Once no
 * more data is set it keeps showing the no-more text.
 */
public class CommonRefreshFooter extends InternalAbstract implements RefreshFooter {

    private final ProgressBar progressBar;
    private final TextView textView;
    /**
     * Set through setNoMoreData. While it is true, onStateChanged does nothing and onFinish only
     * hides the spinner.
     */
    private boolean noMoreData;

    public CommonRefreshFooter(Context context) {
        this(context, null);
    }

    public CommonRefreshFooter(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER);
        int padding = DensityUtils.dpToPx(12);
        container.setPadding(0, padding, 0, padding);

        progressBar = new ProgressBar(context);
        int size = DensityUtils.dpToPx(16);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(size, size);
        barParams.rightMargin = DensityUtils.dpToPx(6);
        // Hidden until a load starts.
        progressBar.setVisibility(View.GONE);
        container.addView(progressBar, barParams);

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(0xFF999999);
        container.addView(textView);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(container, params);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        if (noMoreData) {
            return;
        }
        // The spinner shows both during the release spring and while the load runs.
        if (newState == RefreshState.Loading || newState == RefreshState.LoadReleased) {
            progressBar.setVisibility(View.VISIBLE);
            textView.setText(R.string.data_loading);
        } else if (newState == RefreshState.None || newState == RefreshState.PullUpToLoad) {
            // Idle and plain pulling clear the label. Any other state, such as LoadFinish, keeps
            // the text that onFinish wrote.
            progressBar.setVisibility(View.GONE);
            textView.setText("");
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        progressBar.setVisibility(View.GONE);
        if (!noMoreData) {
            int resultText = success ? R.string.data_load_finish : R.string.data_load_fail;
            textView.setText(resultText);
        }
        // The base class's return value is passed on unchanged; the layout waits that many ms
        // before closing the footer.
        return super.onFinish(layout, success);
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // Acts only on a real change, so repeating the same value keeps the current text. Clearing
        // the flag empties the label.
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData;
            progressBar.setVisibility(View.GONE);
            textView.setText(noMoreData ? getContext().getString(R.string.data_no_more) : "");
        }
        // Returns true whether or not anything changed.
        return true;
    }
}
