/*
 * Completes the prepareSettings step when the format-card request answers, on success or on error.
 * The Boolean result is ignored, so the work-mode request chained after it runs in both cases.
 */
package com.mibetro.calverel.ui.activity.firstguide.presenter;

import io.reactivex.CompletableEmitter;

import callback.ResultCallback;

class SyncDeviceSettingsCallback implements ResultCallback<Boolean> {
    final HisiGuidePresenter presenter;
    final CompletableEmitter completer;

    SyncDeviceSettingsCallback(HisiGuidePresenter presenter, CompletableEmitter completer) {
        this.presenter = presenter;
        this.completer = completer;
    }

    @Override
    public void onError(int code, String msg) {
        completer.onComplete();
    }

    @Override
    public void onResponse(Boolean result) {
        completer.onComplete();
    }
}
