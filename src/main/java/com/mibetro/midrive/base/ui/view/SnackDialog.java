/*
 * Bottom dialog showing a text message; setMessage must be called before the dialog is first
 * shown, because setupWindow copies the text into the view only when the dialog is created.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.mibetro.midrive.base.R;

public class SnackDialog extends BaseDialog {

    private String message;

    @Override
    public void setupWindow(Window window) {
        TextView messageText = window.findViewById(R.id.message);
        messageText.setText(message);
        setCanceledOnTouchOutside(false);
    }

    public SnackDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_snack_layout;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
