package com.mibetro.tirepressure.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;

/**
 * Base of the plugin's screens: the app's project activity plus the loading and empty-state calls
 * the plugin screens use.
 */
public class BaseActivity extends BaseProjectActivity {

    private LoadingDialog2 messageDialog;

    public void showLoading() {
        showLoadingDialog();
    }

    /** A loading dialog with a message; unlike showProgressDialog, cancelling it keeps the screen. */
    public void showLoadingMessage(String message) {
        if (messageDialog != null) {
            messageDialog.dismiss();
        }
        messageDialog = new LoadingDialog2(this, message);
        messageDialog.show();
    }

    /** Closes whichever loading dialog is showing. */
    public void dismissLoading() {
        dismissLoadingDialog();
        if (messageDialog != null) {
            messageDialog.dismiss();
            messageDialog = null;
        }
    }

    public void hideLoading() {
        dismissLoading();
    }

    public void showEmptyView(Drawable image, String message) {
        showFullscreenErrorMessage(image, message);
    }

    public void setTitleBarNext(String label, View.OnClickListener listener) {
        setTitleBarNextAction(label, listener);
    }

    /** The screen's action (e.g. confirm) shown as the title bar's text button. */
    public void showActionButton(String label, View.OnClickListener listener) {
        setTitleBarNextAction(label, listener);
    }

    public void hideActionButton() {
        hideTitleBarNext();
    }
}
