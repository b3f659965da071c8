/*
 * Turns the parking-enter-time request into the Single returned by setPowerOfMove. The device's
 * Boolean is emitted as is, and an error becomes an exception without its code or message.
 */
package com.mibetro.calverel.ui.activity.firstguide.presenter;

import io.reactivex.SingleEmitter;

import callback.ResultCallback;

class SaveParkingEnterTimeCallback implements ResultCallback<Boolean> {
    final HisiGuidePresenter presenter;
    final SingleEmitter emitter;

    SaveParkingEnterTimeCallback(HisiGuidePresenter presenter, SingleEmitter emitter) {
        this.presenter = presenter;
        this.emitter = emitter;
    }

    @Override
    public void onError(int code, String msg) {
        emitter.onError(new Exception("ApiSetParkingMonitoringEntertime error"));
    }

    @Override
    public void onResponse(Boolean result) {
        emitter.onSuccess(result);
    }
}
