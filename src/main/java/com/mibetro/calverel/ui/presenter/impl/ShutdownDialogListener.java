/*
 * Handles the upgrade button of the reboot prompt by opening the presenter's shutdown confirmation
 * dialog.
 */
package com.mibetro.calverel.ui.presenter.impl;

import android.view.View;

class ShutdownDialogListener implements View.OnClickListener {

    final UploadCallback outer;

    ShutdownDialogListener(UploadCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        outer.presenter.showShutdownDialog();
    }
}
