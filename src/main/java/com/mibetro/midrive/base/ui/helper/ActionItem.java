/*
 * Holds the icon, label, enabled flag and click listener for one action entry and pushes them onto
 * views the caller supplies. bindViews must run before setEnabled can reach a view; until then,
 * setEnabled only changes the stored flag. Later changes to the icon, text or listener update only
 * the stored values, so they appear on the next bindViews call.
 */
package com.mibetro.midrive.base.ui.helper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

public class ActionItem {
    /**
     * The row view from the last bindViews call. It is null before binding, which is why
     * setEnabled checks for null.
     */
    private View view;

    private int iconRes;
    private int textRes;
    private boolean enabled;
    private View.OnClickListener clickListener;

    public ActionItem(@DrawableRes int iconRes,
                      @StringRes int textRes,
                      boolean enable,
                      @NonNull View.OnClickListener clickListener) {
        this.iconRes = iconRes;
        this.textRes = textRes;
        this.clickListener = clickListener;
        this.enabled = enable;
    }

    public void bindViews(View view, ImageView imgView, TextView textView) {
        this.view = view;
        imgView.setImageResource(getIconRes());
        textView.setText(getTextRes());
        view.setEnabled(isEnabled());
        view.setOnClickListener(getClickListener());
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (view != null) view.setEnabled(enabled);
    }

    public int getIconRes() {
        return iconRes;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public int getTextRes() {
        return textRes;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setIconRes(@DrawableRes int iconRes) {
        this.iconRes = iconRes;
    }

    public void setClickListener(@NonNull View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setTextRes(@StringRes int textRes) {
        this.textRes = textRes;
    }
}
