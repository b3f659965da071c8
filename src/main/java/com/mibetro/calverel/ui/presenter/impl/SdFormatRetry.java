/*
 * A Runnable that pollSdFormat posts with a delay; when it runs it sends one SD-card status query
 * and passes the presenter and attempt count to the status callback.
 */
package com.mibetro.calverel.ui.presenter.impl;

import com.mibetro.calverel.interactor.cardvapi.StringResultCommandC;

class SdFormatRetry implements Runnable {
    final DeviceSettingPresenter presenter;
    final int retryCount;

    SdFormatRetry(DeviceSettingPresenter presenter, int retryCount) {
        this.presenter = presenter;
        this.retryCount = retryCount;
    }

    @Override
    public void run() {
        new StringResultCommandC(presenter.activity, new SdFormatStatusCallback(SdFormatRetry.this)).send();
    }
}
