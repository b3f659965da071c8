/*
 * Maps a string reply to a single Boolean on an RxJava emitter and then completes it: true only
 * when the reply equals CalveRelConstants.ANSWER_YES, false for any other string or null.
 */
package com.mibetro.calverel.ui.presenter.impl;

import com.mibetro.calverel.constants.CalveRelConstants;

import io.reactivex.ObservableEmitter;

import callback.ResultCallback;

class ConnectionCheckCallback implements ResultCallback<String> {
    final DeviceSettingsPresenter presenter;
    final ObservableEmitter<Boolean> emitter;

    @Override
    public void onResponse(String result) {
        if (CalveRelConstants.ANSWER_YES.equals(result)) {
            emitter.onNext(Boolean.TRUE);
        }  else {
            emitter.onNext(Boolean.FALSE);
        }
        emitter.onComplete();
    }

    ConnectionCheckCallback(DeviceSettingsPresenter presenter, ObservableEmitter<Boolean> emitter) {
        this.presenter = presenter;
        this.emitter = emitter;
    }

    @Override
    public void onError(int errno, String errmsg) {
        // An error reply ends the stream with an Exception carrying only errmsg; errno is dropped.
        emitter.onError(new Exception(errmsg));
    }

}
