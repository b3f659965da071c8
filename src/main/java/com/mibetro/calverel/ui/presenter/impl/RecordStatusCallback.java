/*
 * Handles the record status reply for loadRecordStatus. Stale replies are dropped when the
 * activity is not resumed or the state has left STATE_RECORD_STATUS_LOADING. A null status or an
 * error retries after 100 ms. A status in a supported mode enters the preview, and any other mode
 * is handed to switchToVideoMode at attempt 0.
 */
package com.mibetro.calverel.ui.presenter.impl;

import androidx.lifecycle.Lifecycle;

import com.mibetro.calverel.model.CarDVRecordStatus;

import callback.ResultCallback;

class RecordStatusCallback implements ResultCallback<CarDVRecordStatus> {
    final MainLoadPresenterImpl presenter;
    final int attempt;

    RecordStatusCallback(MainLoadPresenterImpl presenter, int attempt) {
        this.presenter = presenter;
        this.attempt = attempt;
    }

    @Override
    public void onResponse(CarDVRecordStatus status) {
        if (presenter.activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        if (presenter.state != MainLoadPresenterImpl.STATE_RECORD_STATUS_LOADING) {
            return;
        }
        if (null != status) {
            if (MainLoadPresenterImpl.isSupportedMode(status.getMode())) {
                presenter.updateStateInfo(MainLoadPresenterImpl.STATE_PREVIEW, 0);
                presenter.startPreview(status);
            } else {
                // The mode switch keeps its own count of three attempts, separate from this step's
                // count.
                presenter.switchToVideoMode(status, 0);
            }
        } else {
            // 重试
            presenter.handler.postDelayed(new RecordStatusRetryOnEmpty(this), 100);
        }
    }

    @Override
    public void onError(int errCode, String errMsg) {
        if (presenter.activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        if (presenter.state != MainLoadPresenterImpl.STATE_RECORD_STATUS_LOADING) {
            return;
        }
        //重试
        presenter.handler.postDelayed(new RecordStatusRetryOnFailure(this), 100);
    }
}
