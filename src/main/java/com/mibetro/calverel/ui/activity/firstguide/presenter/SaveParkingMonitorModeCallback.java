/*
 * Turns the parking-monitor option request into the Single returned by setParkMonitoring. The
 * Boolean result is passed through, and any failure becomes an exception without the device code
 * or message.
 */
package com.mibetro.calverel.ui.activity.firstguide.presenter;

import io.reactivex.SingleEmitter;

import callback.ResultCallback;

class SaveParkingMonitorModeCallback implements ResultCallback<Boolean> {
    final HisiGuidePresenter presenter;
    final SingleEmitter emitter;

    SaveParkingMonitorModeCallback(HisiGuidePresenter presenter, SingleEmitter emitter) {
        this.presenter = presenter;
        this.emitter = emitter;
    }

    @Override
    public void onError(int code, String msg) {
        emitter.onError(new Exception("ApiSetParkingMonitoringSensitivity error"));
    }

    @Override
    public void onResponse(Boolean result) {
        emitter.onSuccess(result);
    }
}
