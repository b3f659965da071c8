package com.mibetro.midrive.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * {@link MediaController} with extra buttons from the host, placed in the controller's tool
 * column (R.id.tool_view) and kept there across layout rebuilds.
 */
public class MediaControllerNew extends MediaController {

    private View[] mToolViews;

    public MediaControllerNew(@NonNull Context context) {
        super(context);
    }

    public MediaControllerNew(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaControllerNew(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setToolViews(View... views) {
        mToolViews = views;
        addToolViews();
    }

    @Override
    public void refreshLayout() {
        super.refreshLayout();
        addToolViews();
    }

    private void addToolViews() {
        LinearLayout toolLayout = findViewById(R.id.tool_view);
        if (toolLayout == null || mToolViews == null) {
            return;
        }
        for (View view : mToolViews) {
            // A view moves from the previous layout into the new one.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            toolLayout.addView(view, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
