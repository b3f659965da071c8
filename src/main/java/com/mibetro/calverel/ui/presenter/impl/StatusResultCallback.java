/*
 * Turns a string reply into one Boolean for DeviceStatusPresenter. It emits true only when the
 * reply equals CalveRelConstants.ANSWER_YES and false for any other reply, null included, then
 * completes. A failure becomes an Exception carrying the message.
 */
package com.mibetro.calverel.ui.presenter.impl;

import com.mibetro.calverel.constants.CalveRelConstants;

import callback.ResultCallback;

import io.reactivex.ObservableEmitter;

class StatusResultCallback implements ResultCallback<String> {
    final DeviceStatusPresenter presenter;
    final ObservableEmitter<Boolean> emitter;

    StatusResultCallback(DeviceStatusPresenter presenter, ObservableEmitter<Boolean> emitter) {
        this.presenter = presenter;
        this.emitter = emitter;
    }

    @Override
    public void onError(int errorCode, String message) {
        emitter.onError(new Exception(message));
    }

    @Override
    public void onResponse(String result) {
        if (CalveRelConstants.ANSWER_YES.equals(result)) {
            emitter.onNext(Boolean.TRUE);
        } else {
            emitter.onNext(Boolean.FALSE);
        }

        emitter.onComplete();
    }
}
