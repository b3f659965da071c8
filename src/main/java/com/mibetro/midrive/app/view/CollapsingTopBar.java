/*
 * Drives this MotionLayout's transition from the scroll offset of its parent AppBarLayout, and
 * listens only while attached. It must be a direct child of an AppBarLayout, because both
 * callbacks cast the parent.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;

import com.google.android.material.appbar.AppBarLayout;

public class CollapsingTopBar extends MotionLayout implements AppBarLayout.BaseOnOffsetChangedListener<AppBarLayout> {
    public CollapsingTopBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppBarLayout parent = (AppBarLayout) getParent();
        parent.addOnOffsetChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        AppBarLayout parent = (AppBarLayout) getParent();
        parent.removeOnOffsetChangedListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The offset is 0 when expanded and negative while collapsing: with range 200, offset -50
        // gives progress 0.25 and -200 gives 1.
        setProgress(-verticalOffset / Float.valueOf(appBarLayout.getTotalScrollRange()));
    }

}
