/*
 * Wraps an OnCancelListener so it fires at most once. It drops its reference when the dialog's
 * window detaches, so the wrapped listener and what it captures are released. attachToDialog needs
 * the dialog that uses this wrapper, and that dialog must have a window.
 */
package com.mibetro.midrive.base.ui.helper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewTreeObserver;

public class DialogCancelWrapper implements DialogInterface.OnCancelListener {

    private DialogInterface.OnCancelListener wrapped;

    private DialogCancelWrapper(DialogInterface.OnCancelListener wrapped) {
        this.wrapped = wrapped;
    }

    public void attachToDialog(Dialog dialog) {
        dialog.getWindow().getDecorView().getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
            @Override
            public void onWindowAttached() {

            }

            @Override
            public void onWindowDetached() {
                if (wrapped != null) {
                    wrapped = null;
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (wrapped != null) {
            wrapped.onCancel(dialog);
            // Cleared after the first call, so repeated cancels do nothing.
            wrapped = null;
        }
    }

    public static DialogCancelWrapper wrap(DialogInterface.OnCancelListener listener) {
        return new DialogCancelWrapper(listener);
    }

}
