/*
 * Pull-down header for the refresh layout, showing an animated image and a status line. State
 * changes set the text, and the Refreshing state starts the animation. onFinish shows the success
 * text or clears it, stops the animation and swaps in a newly decoded drawable. It then clears
 * showReleaseHint, so later pulls change the release-state text.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.widget.refresh.internal.InternalAbstract;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.linecorp.apng.ApngDrawable;

import constant.RefreshState;
import refresh.RefreshHeader;
import refresh.RefreshLayout;

public class MainRefreshHeader extends InternalAbstract implements RefreshHeader {

    private ImageView headerIv;
    private TextView headerTv;
    private ApngDrawable apngDrawable;
    private Context context;
    boolean showReleaseHint = true;
    private int pullState;

    public MainRefreshHeader(Context context) {
        this(context, null);
    }

    private ApngDrawable createApngDrawable() {
        ApngDrawable apngDrawable = null;
        try {
            // The image is decoded at 48 by 28 dp. Any exception leaves the result null, and each
            // later start and stop checks for null first.
            apngDrawable = ApngDrawable.Companion.decode(context.getResources(), R.raw.ic_pull_refresh, (int) DensityUtils.dp2px(context.getResources(), 48), (int) DensityUtils.dp2px(context.getResources(), 28));
        }catch (Exception e) {
            e.printStackTrace();
        }
        return apngDrawable;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        LogUtils.d("sssss onStateChanged " + newState);
        // States not handled below leave the status text as it was.
        if (newState == RefreshState.Refreshing) {
            headerTv.setText(getContext().getString(R.string.data_refreshing));
            if (apngDrawable != null) {
                apngDrawable.start();
            }
        } else if (newState == RefreshState.ReleaseToRefresh) {
            // Before the first finish this flag is true and the release state blanks the text.
            // Afterwards the release prompt is shown.
            if(showReleaseHint) {
                headerTv.setText("");
            } else {
                headerTv.setText(getContext().getString(R.string.custom_refresh_start));
            }
        } else if (newState == RefreshState.None) {
            headerTv.setText("");
        }else if (newState == RefreshState.PullDownToRefresh) {
            headerTv.setText(R.string.cube_ptr_pull_down_to_refresh);
        }
    }

    /**
     * 结束动画，在真正刷新结束之后
     *
     * @param layout  刷新布局
     * @param success 数据是否刷新成功
     */
    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
            if (success) {
                headerTv.setText(getContext().getString(R.string.data_refresh_success));
            } else {
                headerTv.setText("");
            }
            if(apngDrawable != null) {
                apngDrawable.stop();
                // The used drawable is replaced by a fresh decode for the next pull. If the first
                // decode failed, this block never runs and no decode is retried.
                apngDrawable = createApngDrawable();
                headerIv.setImageDrawable(apngDrawable);
            }
            showReleaseHint = false;
        return super.onFinish(layout, success);
    }

    public MainRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Must be set before createApngDrawable, which reads resources through this field.
        this.context = context;
        View view = View.inflate(context, R.layout.layout_main_data_refresh_header, this);
        headerIv = view.findViewById(R.id.headerIv);
        headerTv = view.findViewById(R.id.headerTv);
        apngDrawable = createApngDrawable();
        headerIv.setImageDrawable(apngDrawable);
    }
}
