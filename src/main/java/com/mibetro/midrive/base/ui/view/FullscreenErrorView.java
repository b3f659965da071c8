/*
 * A full-area status panel with an icon, a message, an optional sub-message and an optional action
 * button, shown in one of three modes: error, loading or plain message. Each show method makes the
 * panel visible and sets which children appear. A null icon keeps the icon already shown, except
 * in loading mode, where an animated APNG is decoded from raw resources instead.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.linecorp.apng.ApngDrawable;

public class FullscreenErrorView extends LinearLayout {
    private ImageView iconView;
    private TextView messageView;
    private TextView subMessageView;
    private TextView actionView;

    public FullscreenErrorView(Context context) {
        super(context);
    }

    /**
     * Decodes at a DensityUtils.dp2px(140) square; any decode failure is printed and yields null,
     * which then clears the image view.
     */
    private ApngDrawable createLoadingDrawable() {
        ApngDrawable drawable = null;
        try {
            int size = DensityUtils.dp2px(140);
            drawable = ApngDrawable.Companion.decode(getContext().getResources(), R.raw.base_ic_loading, size, size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    public void showError(Drawable icon, @NonNull String msg, String subMsg, String action, View.OnClickListener listener) {
        if (icon != null) {
            iconView.setImageDrawable(icon);
        }
        setVisibility(View.VISIBLE);

        messageView.setVisibility(View.VISIBLE);
        messageView.setText(msg);
        // An empty or null sub-message hides that line, while the action button shows for any
        // non-null label, even an empty one.
        if (!TextUtils.isEmpty(subMsg)) {
            subMessageView.setVisibility(View.VISIBLE);
            subMessageView.setText(subMsg);
        } else {
            subMessageView.setVisibility(View.GONE);
        }
        if (action != null) {
            actionView.setVisibility(View.VISIBLE);
            actionView.setText(action);
        } else {
            actionView.setVisibility(View.GONE);
        }
        if (listener != null) {
            actionView.setOnClickListener(listener);
        } else {
            actionView.setOnClickListener(null);
        }
        // Turns off root clicks, such as those enabled by an earlier showMessage, so only the
        // action button reacts.
        setClickable(false);
    }

    public void showLoading(Drawable icon, @NonNull String msg) {
        if (icon != null) {
            iconView.setImageDrawable(icon);
        } else {
            icon = createLoadingDrawable();
            iconView.setImageDrawable(icon);
        }

        setVisibility(View.VISIBLE);
        // Opaque white; showError and showMessage leave this background in place.
        setBackgroundColor(0xFFFFFFFF);

        messageView.setVisibility(View.VISIBLE);
        subMessageView.setVisibility(View.GONE);
        actionView.setVisibility(View.GONE);
        messageView.setText(msg);
        // Any APNG icon, whether passed in or decoded, is started so the loading animation plays.
        if (icon instanceof ApngDrawable) {
            ((ApngDrawable) icon).start();
        }
    }

    public void showMessage(Drawable icon, @NonNull String msg, View.OnClickListener listener) {
        if (icon != null) {
            iconView.setImageDrawable(icon);
        }

        setVisibility(View.VISIBLE);

        messageView.setVisibility(View.VISIBLE);
        subMessageView.setVisibility(View.GONE);
        actionView.setVisibility(View.GONE);
        messageView.setText(msg);
        if (listener != null) {
            setOnClickListener(listener);
        } else {
            setClickable(false);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = findViewById(R.id.error_icon);
        messageView = findViewById(R.id.error_msg);
        subMessageView = findViewById(R.id.error_msg_sub);
        actionView = findViewById(R.id.error_action);
    }

    public FullscreenErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullscreenErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
