/*
 * Two callbacks for a choice: one for confirming, one for cancelling.
 */
package com.mibetro.calverel.ui.presenter;

public interface ConfirmListener {
    void onConfirm();

    void onCancel();
}
