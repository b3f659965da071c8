/*
 * Adapts a ResultCallback of Integer to an RxJava emitter: a response is emitted and the stream
 * completes, while a failure becomes onError with a plain Exception carrying the message.
 */
package com.mibetro.calverel.ui.activity.cellularnet;

import io.reactivex.ObservableEmitter;

import callback.ResultCallback;

class EmitterResponseCallback implements ResultCallback<Integer> {
    final P2pSettingFragment fragment;
    final ObservableEmitter emitter;

    @Override
    public void onResponse(Integer response) {
        emitter.onNext(response);
        emitter.onComplete();
    }

    EmitterResponseCallback(P2pSettingFragment fragment, ObservableEmitter emitter) {
        this.fragment = fragment;
        this.emitter = emitter;
    }

    @Override
    public void onFailure(int errCode, String errMsg) {
        emitter.onError(new Exception(errMsg));
    }
}
