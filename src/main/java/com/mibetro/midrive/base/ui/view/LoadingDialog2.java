/*
 * Shows a centered loading dialog whose look comes from a Builder: a rotating icon or a round
 * progress bar, an optional message, an optional close button, and whether a touch outside cancels
 * it. Constructors either create a default Builder and set the message or indeterminate flag on
 * it, or take a prepared one. setupWindow reads the Builder once, when the window is built. After
 * that, setMessage, setProgress and showError change the views directly, and dismiss holds the
 * dialog on screen until at least 150 ms have passed since setup.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.res.ResourcesCompat;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.widget.RoundProgressBar;

public class LoadingDialog2 extends BaseDialog {
    /**
     * Shortest time, in milliseconds, between setupWindow and the actual dismissal.
     */
    private static final long MIN_DISPLAY_MILLIS = 150;
    /**
     * Set in setupWindow; dismiss measures the elapsed time from it.
     */
    private long startTime;
    private ImageView iconView;
    private ImageView statusIcon;
    private TextView messageView;
    private ImageView closeButton;
    private RoundProgressBar progressBar;
    /**
     * Holds every display option; setMessage also writes back into it.
     */
    private Builder builder;
    private String title;

    public LoadingDialog2(Context context) {
        super(context, R.style.ProgressDialog);
        builder = new Builder();
    }

    public LoadingDialog2(Context context, String message) {
        super(context, R.style.ProgressDialog);
        builder = new Builder();
        builder.setMessage(message);
    }

    public LoadingDialog2(Context context, boolean indeterminate) {
        super(context, R.style.ProgressDialog);
        builder = new Builder();
        builder.setIndeterminate(indeterminate);
    }

    public LoadingDialog2(Context context, boolean indeterminate, String message) {
        super(context, R.style.ProgressDialog);
        builder = new Builder();
        builder.setIndeterminate(indeterminate);
        builder.setMessage(message);
    }

    @Override
    public int getLayoutId() {
        return R.layout.base_progress_dialog;
    }

    /**
     * Uses the given Builder as it is; Builder.create calls this constructor.
     */
    public LoadingDialog2(Context context, Builder builder) {
        super(context, R.style.ProgressDialog);
        new Builder();
        this.builder = builder;
    }

    @Override
    public void setupWindow(Window window) {
        getWindow().setGravity(Gravity.CENTER);
        startTime = System.currentTimeMillis();
        progressBar = window.findViewById(R.id.progress_bar);
        messageView = window.findViewById(R.id.tv_message);
        iconView = window.findViewById(R.id.image_icon);
        statusIcon = window.findViewById(R.id.status_icon);
        closeButton = window.findViewById(R.id.img_close);
        // The close button gets a click handler only when the Builder has a close listener;
        // without one it can be shown, but clicking it does nothing here.
        closeButton.setVisibility(builder.showClose ? View.VISIBLE : View.GONE);
        if (builder.closeListener != null)
            closeButton.setOnClickListener(v -> onCloseClick(v));
        // When showProgress is true, the round bar stays INVISIBLE, keeping its space, and the
        // rotating icon is shown. When it is false, the bar is shown and the icon is removed.
        progressBar.setVisibility(builder.showProgress ? View.INVISIBLE : View.VISIBLE);
        iconView.setVisibility(builder.showProgress ? View.VISIBLE : View.GONE);
        if (builder.showProgress) {
            // Spins the icon about its own center, one full turn every 2000 ms. A repeat count of
            // -1 (Animation.INFINITE) keeps it turning until the animation is cleared.
            final RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(2000);
            rotateAnimation.setRepeatCount(-1);
            iconView.startAnimation(rotateAnimation);
        }
        // An icon id of 0 keeps the layout's own image.
        if (builder.iconRes != 0) {
            iconView.setImageResource(builder.iconRes);
        }
        // Size and color are applied only with a non-empty message, so a message set later through
        // setMessage keeps the layout's default style. The dimension is read in whole pixels and
        // set with the pixel unit so it is not scaled a second time.
        if (!TextUtils.isEmpty(builder.message)) {
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelOffset(builder.textSizeRes));
            messageView.setTextColor(ResourcesCompat.getColor(getContext().getResources(), builder.textColor, null));
            messageView.setText(builder.message);
        }
        setCanceledOnTouchOutside(builder.cancelOnTouchOutside);
    }

    @Override
    public void dismiss() {
        // Example: dismiss called 40 ms after setup posts a retry after 110 ms, and the retry
        // finds 150 ms elapsed and dismisses. Posting on messageView runs the retry on that view's
        // thread.
        long totalTime = System.currentTimeMillis() - startTime;
        if (totalTime < MIN_DISPLAY_MILLIS) {
            messageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, MIN_DISPLAY_MILLIS - totalTime);
        } else {
            // Exceptions from the base dismissal are swallowed, so closing does not throw to the
            // caller.
            try {
                super.dismiss();
            } catch (Exception e) {
                // ignore exception in close
            }
        }
    }

    public void setMessage(String message) {
        builder.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    /**
     * Passes the value straight to the round bar; before setup there is no bar, and the value is
     * dropped.
     */
    public void setProgress(int process) {
        if (progressBar != null) {
            progressBar.setProgress(process);
        }
    }

    /**
     * Turns the dialog into a result display: stops the spin, hides both progress views, and shows
     * the given icon and message. Before setupWindow it returns without effect.
     */
    public void showError(int iconRes, String message) {
        if (statusIcon == null) {
            return;
        }
        progressBar.setVisibility(View.INVISIBLE);
        iconView.clearAnimation();
        iconView.setVisibility(View.GONE);
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(iconRes);
        messageView.setText(message);
    }

    private void onCloseClick(View v) {
        builder.closeListener.onClick(v);
    }


    /**
     * Collects the display options, starting from white 15sp text, the circle icon, the rotating
     * icon mode, a hidden close button, no close listener, and no cancel on an outside touch.
     */
    public static class Builder {
        String message;
        @ColorRes
        private int textColor = R.color.white;
        @DrawableRes
        private int iconRes = R.mipmap.base_ic_progress_circle;
        @DimenRes
        private int textSizeRes = R.dimen.font_size_15sp;
        private boolean showProgress = true;
        private boolean showClose = false;
        private View.OnClickListener closeListener = null;
        private boolean cancelOnTouchOutside = false;

        public LoadingDialog2 create(Context context) {
            return new LoadingDialog2(context, this);
        }


        public Builder setCloseListener(View.OnClickListener closeListener) {
            this.closeListener = closeListener;
            return this;
        }

        public Builder setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
            this.cancelOnTouchOutside = cancelOnTouchOutside;
            return this;
        }

        /**
         * Unlike the other setters, this one returns nothing, so it cannot be chained.
         */
        public void setMessage(String message) {
            this.message = message;
        }

        /**
         * True selects the rotating icon and false the round progress bar; see setupWindow.
         */
        public Builder setIndeterminate(boolean indeterminate) {
            this.showProgress = indeterminate;
            return this;
        }

        public Builder setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setTextSize(int textSizeId) {
            this.textSizeRes = textSizeId;
            return this;
        }

        public Builder setShowClose(boolean showClose) {
            this.showClose = showClose;
            return this;
        }
    }
}
