/*
 * Shows a dialog with a horizontal progress bar on a 0 to 100 scale, an optional message, an
 * optional percent label and a close button. Setters store their values in fields and also push
 * them to the views once those exist. setupWindow finds the views and applies whatever was stored,
 * so values can be set before or after the window is built. Closing by the button or the back key
 * goes to an OnCloseListener when one is registered; otherwise the button cancels the dialog and
 * the back key falls back to the base handling.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import com.mibetro.midrive.base.R;

public class HorizontalProgressDialog extends BaseDialog {
    private ProgressBar progressBar;
    private TextView percentView;
    private TextView messageView;
    private String message;
    private String percentText;
    /**
     * Progress on the bar's 0 to 100 scale, kept so setupWindow can apply a value that was set
     * before the window existed.
     */
    private int progress;
    /**
     * Stays null until setProgressStyle is called; null means the layout's own text color and
     * progress drawable are kept.
     */
    private Integer textColorRes;
    private Integer progressDrawableRes;
    private View closeButton;
    private OnCloseListener closeListener;
    private View messageContainer;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_horizontal_progress;
    }

    public HorizontalProgressDialog(Context context) {
        super(context);
    }

    @Override
    public void setupWindow(Window window) {
        messageContainer = window.findViewById(R.id.message_container);
        messageView = (TextView) window.findViewById(R.id.progress_message);
        percentView = (TextView) window.findViewById(R.id.progress_percent);
        progressBar = (ProgressBar) window.findViewById(R.id.progress_bar);
        closeButton = window.findViewById(R.id.close);
        // A registered listener takes over closing entirely, so cancel() is not called and the
        // listener has to close the dialog itself if it should go away.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClose();
                } else {
                    cancel();
                }
            }
        });

        // With neither text set, the whole message row is removed; otherwise each text view is
        // filled or hidden on its own.
        if (message == null && percentText == null) {
            messageContainer.setVisibility(View.GONE);
        } else {
            if (message != null) {
                messageView.setText(message);
            } else {
                messageView.setVisibility(View.GONE);
            }
            if (textColorRes != null) {
                percentView.setTextColor(percentView.getResources().getColor(textColorRes));
            }
            if (percentText != null) {
                percentView.setText(percentText);
            } else {
                percentView.setVisibility(View.GONE);
            }
        }

        if (progressDrawableRes != null) {
            progressBar.setProgressDrawable(progressBar.getResources().getDrawable(progressDrawableRes));
        }
        // A max of 100 makes progress a percentage: setProgress(45) fills 45 of 100 units.
        progressBar.setMax(100);
        progressBar.setProgress(progress);

        setCanceledOnTouchOutside(false);
    }

    /**
     * INVISIBLE keeps the button's space in the layout. Before setupWindow the button is null, so
     * the call does nothing and is not remembered.
     */
    public void hideCloseButton() {
        if (closeButton != null) {
            closeButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A non-null message brings back the row and message view that setupWindow may have hidden,
     * and hides the percent view when no percent text exists. A null message only clears the text.
     */
    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
            if (message != null) {
                messageView.setVisibility(View.VISIBLE);
                messageContainer.setVisibility(View.VISIBLE);
                if (percentText == null) {
                    percentView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * Updates the label and the bar together without touching visibility, so a percent view hidden
     * during setup because no percent text was set stays hidden.
     */
    public void setPercentAndProgress(String percentText, int progress) {
        this.percentText = percentText;
        this.progress = progress;
        if (percentView != null) {
            percentView.setText(percentText);
        }
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * Stores the ids for setupWindow and applies them right away when the views already exist.
     */
    public void setProgressStyle(@ColorRes int textColor, @DrawableRes int progressDrawable) {
        this.textColorRes = textColor;
        this.progressDrawableRes = progressDrawable;
        if (percentView != null) {
            percentView.setTextColor(percentView.getResources().getColor(textColor));
        }
        if (progressBar != null) {
            progressBar.setProgressDrawable(progressBar.getResources().getDrawable(progressDrawable));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && closeListener != null) {
            closeListener.onClose();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    public interface OnCloseListener {
        public void onClose();
    }
}
