package com.mibetro.midrive.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.utils.LogUtils;

import functions.ThrowingRunnable;

/**
 * Home device list item shown when the account has no device: a picture, a hint and an add
 * device button.
 */
public class HomeStreamEmptyView extends FrameLayout {

    private static final String TAG = HomeStreamEmptyView.class.getSimpleName();

    private final View addButton;
    private int viewType;

    public HomeStreamEmptyView(Context context) {
        this(context, null);
    }

    public HomeStreamEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_home_stream_empty, this);
        addButton = findViewById(R.id.btn_add_device);
    }

    /**
     * @param viewType  the adapter view type of this item
     * @param addAction run when the add device button is tapped; a failure is logged
     */
    public void bind(int viewType, ThrowingRunnable addAction) {
        this.viewType = viewType;
        addButton.setOnClickListener(v -> {
            if (addAction == null) {
                return;
            }
            try {
                addAction.run();
            } catch (Exception e) {
                LogUtils.e(TAG, "add device action failed: " + e);
            }
        });
    }

    public int getViewType() {
        return viewType;
    }
}
