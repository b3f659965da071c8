/*
 * Bridges an integer ResultCallback to an Rx emitter. A response is emitted and then completes the
 * stream; a failure errors with a plain Exception that keeps only the message.
 */
package com.mibetro.calverel.ui.activity.cellularnet;

import io.reactivex.ObservableEmitter;

import callback.ResultCallback;

class ResponseCallback implements ResultCallback<Integer> {

    final ObservableEmitter emitter;

    ResponseCallback(ObservableEmitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onResponse(Integer state) {
        emitter.onNext(state);
        emitter.onComplete();
    }

    @Override
    public void onFailure(int i, String message) {
        emitter.onError(new Exception(message));
    }
}
