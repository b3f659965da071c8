/*
 * Handles the cancel button of the reboot prompt shown after a successful push for the MAICalveRel
 * plugin. Instead of rebooting, it replaces the prompt with the success-information dialog with
 * one confirm button.
 */
package com.mibetro.calverel.ui.presenter.impl;

import android.view.View;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.ui.view.ActionDialog;

class ShowSuccessDialogListener implements View.OnClickListener {

    final UploadCallback outer;

    ShowSuccessDialogListener(UploadCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        OtaPushPresenterImpl presenter = outer.presenter;
        // Dismisses any dialog still showing so only one message dialog is on screen.
        if (presenter.messageDialog != null && presenter.messageDialog.isShowing()) {
            presenter.messageDialog.dismiss();
        }
        presenter.messageDialog = new ActionDialog(presenter.activity);
        presenter.messageDialog.setMessage(presenter.activity.getString(R.string.dc_device_ota_push_success_info));
        presenter.messageDialog.setSingleButton(presenter.activity.getString(R.string.confirm), null);
        presenter.messageDialog.show();
    }
}
