/*
 * Shows a centred dialog built from stored title, message and button values. The setters only
 * write fields and call applyTexts, which copies them into the views once setupWindow has found
 * them. Values set before show are therefore applied during setupWindow, and values set later show
 * at once. The title and the button are hidden when their text is empty; the message view stays
 * visible either way.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.view.BaseDialog;

/**
 * Centred dialog for a push notification: title, message, one action button and a close button.
 * Setters may be called before or after show.
 */
public class NotificationDialog extends BaseDialog {

    private CharSequence titleText;
    private CharSequence messageText;
    private CharSequence buttonText;
    private View.OnClickListener buttonListener;

    private TextView titleView;
    private TextView messageView;
    private TextView buttonView;

    public NotificationDialog(Context context) {
        // Uses the base module's AlertDialog style and centres the dialog.
        super(context, com.mibetro.midrive.base.R.style.AlertDialog, Gravity.CENTER, 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_notification;
    }

    @Override
    public void setupWindow(Window window) {
        titleView = window.findViewById(R.id.tv_title);
        messageView = window.findViewById(R.id.tv_message);
        buttonView = window.findViewById(R.id.btn_action);
        View close = window.findViewById(R.id.iv_close);
        // The close view is optional in the layout, and without it only the action button or other
        // dismissal closes the dialog.
        if (close != null) {
            close.setOnClickListener(v -> dismiss());
        }
        // The dialog closes before the action runs.
        buttonView.setOnClickListener(v -> {
            dismiss();
            if (buttonListener != null) {
                buttonListener.onClick(v);
            }
        });
        applyTexts();
    }

    public void setTitleText(CharSequence title) {
        this.titleText = title;
        applyTexts();
    }

    public void setMessageText(CharSequence message) {
        this.messageText = message;
        applyTexts();
    }

    /** An empty text hides the button. */
    public void setButton(View.OnClickListener listener, CharSequence text) {
        // The listener is stored even when the text is empty, but the hidden button cannot be
        // tapped.
        this.buttonListener = listener;
        this.buttonText = text;
        applyTexts();
    }

    private void applyTexts() {
        // The views are null until setupWindow, and the fields are applied there.
        if (titleView == null) {
            return;
        }
        titleView.setText(titleText);
        // A null or "" title removes the title row from the layout.
        titleView.setVisibility(TextUtils.isEmpty(titleText) ? View.GONE : View.VISIBLE);
        // The message has no visibility toggle, so an empty message still keeps its view.
        messageView.setText(messageText);
        buttonView.setText(buttonText);
        buttonView.setVisibility(TextUtils.isEmpty(buttonText) ? View.GONE : View.VISIBLE);
    }
}
