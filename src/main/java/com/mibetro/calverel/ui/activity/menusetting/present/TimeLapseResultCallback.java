/*
 * Bridges a ResultCallback<Boolean> to one RxJava emitter. A response is emitted as the single
 * item followed by completion. An error becomes onError with an Exception carrying only the
 * message, so the numeric code is lost.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import io.reactivex.ObservableEmitter;

import callback.ResultCallback;

class TimeLapseResultCallback implements ResultCallback<Boolean> {
    final TimeLapsePresenter presenter;
    final ObservableEmitter<Boolean> emitter;

    @Override
    public void onResponse(Boolean parkWireSetting) {
        emitter.onNext(parkWireSetting);
        emitter.onComplete();
    }

    TimeLapseResultCallback (TimeLapsePresenter presenter, ObservableEmitter<Boolean> emitter){
        this.presenter = presenter;
        this.emitter = emitter;
    }

    @Override
    public void onError(int code, String msg) {
        emitter.onError(new Exception(msg));
    }
}
