/*
 * Load-more footer for the refresh layout that switches between a spinning loading row and a
 * result row. When the layout enters the Loading state, the result row is hidden and an endless
 * rotation starts on the loading icon. onFinish stops the spin, shows the result row, and picks
 * its icon and text from the success flag and the hasMore value set through setMore.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.widget.refresh.internal.InternalAbstract;

import constant.RefreshState;
import refresh.RefreshFooter;
import refresh.RefreshLayout;

public class MainRefreshFooter extends InternalAbstract implements RefreshFooter {

    public static final String TAG = MainRefreshFooter.class.getSimpleName();
    private ImageView footerIv;
    private TextView footerTxt;
    private View loadingView;
    private View completeView;
    private ImageView loadingIv;
    private TextView loadingTxt;
    private Animation rotateAnimation;
    /**
     * Defaults to true, so a successful load shows the finished text unless setMore(false) was
     * called before onFinish.
     */
    private boolean hasMore = true;
    private String noMoreText;

    public MainRefreshFooter(Context context) {
        this(context, null);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        super.onStateChanged(refreshLayout, oldState, newState);
        Log.d(TAG, "onStateChanged " + oldState + "   " + newState);
        if (newState == RefreshState.Loading) {
            completeView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingIv.startAnimation(rotateAnimation);
            loadingTxt.setText(getContext().getString(R.string.data_loading));
        } else if (newState == RefreshState.None) {

        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        loadingView.setVisibility(View.GONE);
        // The rotation is set to repeat without end, so this clear is what stops it.
        loadingIv.clearAnimation();
        completeView.setVisibility(View.VISIBLE);
        // There are three outcomes. Success with more data shows the finished text without the
        // icon. Success without more data shows the icon and noMoreText. Failure shows the failure
        // text whatever hasMore is.
        if (success) {
            if (hasMore) {
                footerIv.setVisibility(View.GONE);
                footerTxt.setText(getContext().getText(R.string.data_load_finish));
            } else {
                footerIv.setVisibility(View.VISIBLE);
                // A null or empty noMoreText leaves the line blank.
                footerTxt.setText(TextUtils.isEmpty(noMoreText) ? "" : noMoreText);
            }
        } else {
            footerIv.setVisibility(View.GONE);
            footerTxt.setText(getContext().getText(R.string.data_load_fail));
        }
        return super.onFinish(layout, success);
    }

    public MainRefreshFooter(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        View view = View.inflate(context, R.layout.layout_main_data_footer, this);
        loadingView = view.findViewById(R.id.load_v);
        loadingIv = view.findViewById(R.id.footer_load_iv);
        loadingTxt = view.findViewById(R.id.footer_load_txt);
        completeView = view.findViewById(R.id.complete_v);
        footerIv = view.findViewById(R.id.footer_iv);
        footerTxt = view.findViewById(R.id.footer_txt);
        // The rotation pivots at the view's own centre and makes one full turn per 1500 ms, linear
        // so the spin speed stays even.
        rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    @Override
    public boolean setNoMoreData(boolean enabled) {
        return true;
    }

    public void setMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setNoMoreText(String noMoreText) {
        this.noMoreText=noMoreText;
    }
}
