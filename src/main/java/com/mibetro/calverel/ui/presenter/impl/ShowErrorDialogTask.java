/*
 * Runs on the main thread after FirmwareFileScanner finds no image or fails. It closes the
 * progress dialog and then either finishes the activity or offers a retry that repeats the whole
 * unzip through uploadZip with the attempt count raised.
 */
package com.mibetro.calverel.ui.presenter.impl;

import android.view.View;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.ui.view.ActionDialog;

class ShowErrorDialogTask implements Runnable {

    final FirmwareFileScanner scanner;

    ShowErrorDialogTask(FirmwareFileScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void run() {
        OtaPushPresenterImpl presenter = scanner.presenter;
        presenter.progressDialog.dismiss();
        presenter.progressDialog = null;
        // Attempts 0, 1 and 2 get the retry dialog; a failure at attempt 3 closes the screen
        // without a message.
        if (scanner.attempt > 2) {
            presenter.activity.finish();
            return;
        }
        if (presenter.messageDialog != null && presenter.messageDialog.isShowing()) {
            presenter.messageDialog.dismiss();
        }
        presenter.messageDialog = new ActionDialog(presenter.activity);
        presenter.messageDialog.setMessage(presenter.activity.getString(R.string.dc_device_ota_push_error_info));
        presenter.messageDialog.setLeftButton(presenter.activity.getString(R.string.cancel), null);
        presenter.messageDialog.setRightButton(presenter.activity.getString(R.string.retry), new RetryUploadListener(this));
        presenter.messageDialog.show();
    }

    static class RetryUploadListener implements View.OnClickListener {
        final ShowErrorDialogTask outer;

        RetryUploadListener(ShowErrorDialogTask outer) {
            this.outer = outer;
        }

        @Override
        public void onClick(View v) {
            FirmwareFileScanner scanner = outer.scanner;
            OtaPushPresenterImpl presenter = scanner.presenter;
            // Retries the same archive, so extraction runs again and the new attempt number
            // reaches the next scanner.
            presenter.uploadZip(scanner.attempt + 1, scanner.zipFile);
        }
    }
}
