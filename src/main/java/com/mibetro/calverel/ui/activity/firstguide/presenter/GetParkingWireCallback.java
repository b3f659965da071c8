/*
 * Turns the parking-wire query into a Single<Boolean> for isAccLineEnabled. The device's answer is
 * emitted as it comes.
 */
package com.mibetro.calverel.ui.activity.firstguide.presenter;

import io.reactivex.SingleEmitter;

import callback.ResultCallback;

class GetParkingWireCallback implements ResultCallback<Boolean> {
    final HisiGuidePresenter presenter;
    final SingleEmitter emitter;

    GetParkingWireCallback(HisiGuidePresenter presenter, SingleEmitter emitter) {
        this.presenter = presenter;
        this.emitter = emitter;
    }

    @Override
    public void onError(int code, String msg) {
        // Failures become an exception, which sends setMenuValue down its failure-snack path
        // instead of the false result.
        emitter.onError(new Exception("ApiGetParkingWire error"));
    }

    @Override
    public void onResponse(Boolean result) {
        emitter.onSuccess(result);
    }
}
