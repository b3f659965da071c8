/*
 * Runnable for one SD format status check: it sends a StringResultCommandC from the presenter's
 * activity and lets SdFormatStatusCallback2 read this task's presenter and retryCount.
 */
package com.mibetro.calverel.ui.presenter.impl;

import com.mibetro.calverel.interactor.cardvapi.StringResultCommandC;

class SdFormatRetryTask implements Runnable {
    final DeviceSettingsPresenter presenter;
    final int retryCount;

    @Override
    public void run() {
        new StringResultCommandC(presenter.activity, new SdFormatStatusCallback2(this)).send();
    }

    SdFormatRetryTask(DeviceSettingsPresenter presenter, int retryCount) {
        this.presenter = presenter;
        this.retryCount = retryCount;
    }
}
