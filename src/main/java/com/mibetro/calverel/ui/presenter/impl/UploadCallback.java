/*
 * Receives FilePusher events for one push and carries the attempt number and file so a failed push
 * can be retried. onFinished closes the progress dialog and shows the success prompt or the retry
 * dialog. onProgress turns byte counts into a percentage and a rough speed using the presenter's
 * lastBytes and lastTime, and onCancelled only releases keep-screen-on.
 */
package com.mibetro.calverel.ui.presenter.impl;

import android.view.View;

import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.cardvapi.FilePusher;
import com.mibetro.midrive.base.ui.view.ActionDialog;

import java.io.File;

class UploadCallback implements FilePusher.PushListener {

    final OtaPushPresenterImpl presenter;
    final int attempt;
    final File file;

    UploadCallback(OtaPushPresenterImpl presenter, int attempt, File file) {
        this.presenter = presenter;
        this.attempt = attempt;
        this.file = file;
    }

    @Override
    public void onFinished(boolean success) {
        presenter.activity.setKeepScreenOn(false);

        // The progress dialog is nulled here so a retry through uploadFile builds a new one.
        this.presenter.progressDialog.dismiss();
        presenter.progressDialog = null;
        if (success) {
            if (presenter.messageDialog != null && presenter.messageDialog.isShowing()) {
                presenter.messageDialog.dismiss();
            }
            presenter.messageDialog = new ActionDialog(presenter.activity);
            // Only the "MAICalveRel" plugin is offered a reboot; other plugins get an informational
            // dialog.
            if ("MAICalveRel".equals(presenter.activity.getPluginName())) {
                presenter.messageDialog.setMessage(presenter.activity.getString(R.string.dc_70mai_device_ota_push_success_reboot));
                presenter.messageDialog.setLeftButton(presenter.activity.getString(R.string.cancel), new ShowSuccessDialogListener(this));
                presenter.messageDialog.setRightButton(presenter.activity.getString(R.string.dc_70mai_upgrade), new ShutdownDialogListener(this));
            } else {
                presenter.messageDialog.setTitle(presenter.activity.getString(R.string.dc_device_ota_push_success));
                presenter.messageDialog.setMessage(presenter.activity.getString(R.string.dc_device_ota_push_success_info));
                presenter.messageDialog.setSingleButton(presenter.activity.getString(R.string.confirm), null);
            }
            presenter.messageDialog.show();
        } else {
            // Same limit as the unzip path: attempts 0 to 2 get a retry dialog, and a failure at
            // attempt 3 finishes the activity.
            if (attempt > 2) {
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
    }

    @Override
    public void onProgress(long count, long progress) {
        if (presenter.cancelled) {
            return;
        }
        // count is the total and progress the bytes sent: 5,000 of 20,000 gives 100 * 5000 / 20000
        // = 25; multiplying first keeps integer division from collapsing to 0.
        int percentage = (int) (100 * progress / count);
        long speed = 0;
        // The first sample after uploadFile only records a baseline, so speed stays 0 for it.
        if (presenter.lastBytes < 0) {
            presenter.lastBytes = progress;
            presenter.lastTime = System.currentTimeMillis();
        } else {
            // A speed is measured only after more than 300 ms. For example, 40,000 bytes in 400 ms
            // gives 40000 * 1000 / 400 = 100,000 bytes per second, and that sample becomes the new
            // baseline.
            if (System.currentTimeMillis() - presenter.lastTime > 300) {
                long diffTimeL = System.currentTimeMillis() - presenter.lastTime;
                long diffBytesL = progress - presenter.lastBytes;
                // A count below the baseline is clamped so the speed is never negative.
                if (diffBytesL < 0) {
                    diffBytesL = 0;
                }
                speed = diffBytesL * 1000 / diffTimeL;
                presenter.lastBytes = progress;
                presenter.lastTime = System.currentTimeMillis();
            }
        }
        // Both branches show the same percentage; a measured speed only selects
        // setPercentAndProgress with an empty label over setProgress.
        if (speed > 0) {
            presenter.progressDialog.setPercentAndProgress("", percentage);
        } else {
            presenter.progressDialog.setProgress(percentage);
        }
    }

    @Override
    public void onCancelled() {
        presenter.activity.setKeepScreenOn(false);
    }

    static class RetryUploadListener implements View.OnClickListener {
        final UploadCallback outer;

        RetryUploadListener(UploadCallback outer) {
            this.outer = outer;
        }

        @Override
        public void onClick(View v) {
            // Pushes the same extracted file again with the next attempt number, without unzipping
            // again.
            outer.presenter.uploadFile(outer.attempt + 1, outer.file);
        }
    }
}
