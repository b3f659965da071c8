/*
 * Bridges a ResultCallback<Boolean> to an RxJava emitter. A response becomes one onNext followed
 * by onComplete, and a failure becomes onError with an Exception that carries the message.
 */
package com.mibetro.calverel.ui.presenter.impl;

import callback.ResultCallback;

import io.reactivex.ObservableEmitter;

class BooleanResponseCallback implements ResultCallback<Boolean> {
    final ObservableStatusPresenter presenter;
    final ObservableEmitter<Boolean> emitter;

    @Override
    public void onResponse(Boolean response) {
        emitter.onNext(response);
        emitter.onComplete();
    }

    BooleanResponseCallback(ObservableStatusPresenter presenter, ObservableEmitter<Boolean> emitter) {
        this.presenter = presenter;
        this.emitter = emitter;
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        // errorCode is dropped, so subscribers see only msg.
        emitter.onError(new Exception(msg));
    }
}
