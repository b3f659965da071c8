/*
 * Receives the reply to the mode-switch request sent by switchToVideoMode. Replies are ignored
 * unless the activity is resumed and the presenter is still in STATE_MODE_SWITCHING. Success
 * enters the preview, while a false reply or an error schedules the next attempt after 100 ms.
 */
package com.mibetro.calverel.ui.presenter.impl;

import androidx.lifecycle.Lifecycle;

import com.mibetro.calverel.model.CarDVRecordStatus;

import callback.ResultCallback;

class RecordModeCallback implements ResultCallback<Boolean> {
    final MainLoadPresenterImpl presenter;
    final CarDVRecordStatus status;
    final int attempt;

    RecordModeCallback(MainLoadPresenterImpl presenter, CarDVRecordStatus status, int attempt) {
        this.presenter = presenter;
        this.status = status;
        this.attempt = attempt;
    }

    @Override
    public void onResponse(Boolean success) {
        if (presenter.activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        if (presenter.state != MainLoadPresenterImpl.STATE_MODE_SWITCHING) {
            return;
        }
        if (success) {
            presenter.updateStateInfo(MainLoadPresenterImpl.STATE_PREVIEW, 0);
            // Forcing the mode to VIDEO lets startPreview's isSupportedMode check pass, so the
            // preview loads instead of failing.
            status.setMode("VIDEO");
            presenter.startPreview(status);
        } else {
            // 重试
            presenter.handler.postDelayed(new RecordModeRetryOnEmpty(this), 100);
        }
    }

    @Override
    public void onError(int errCode, String errMsg) {
        // 重试
        if (presenter.activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        if (presenter.state != MainLoadPresenterImpl.STATE_MODE_SWITCHING) {
            return;
        }
        presenter.handler.postDelayed(new RecordModeRetryOnFailure(this), 100);
    }
}
