/*
 * Adapts the enter-video-mode command result to a SingleEmitter. True emits "VIDEO", which
 * VideoModeSwitcher then stores as MainLoadPresenterImpl.currentMode, while false or a request
 * error fails the Single.
 */
package com.mibetro.calverel.interactor.cardvapi;

import callback.ResultCallback;

import io.reactivex.SingleEmitter;

class VideoModeCallback implements ResultCallback<Boolean> {

    final SingleEmitter<String> e;
    final VideoModeSwitcher switcher;

    VideoModeCallback(VideoModeSwitcher switcher, SingleEmitter<String> e) {
        this.switcher = switcher;
        this.e = e;
    }

    @Override
    public void onResponse(Boolean aBoolean) {
        if (aBoolean) {
            e.onSuccess("VIDEO");
        } else {
            e.onError(new Exception("ApiEnterVideoMode fail"));
        }
    }

    @Override
    public void onError(int errCode, String errMessage) {
        // The error code and message are dropped, and only a fixed message reaches the stream.
        e.onError(new Exception("ApiEnterVideoMode error"));
    }
}
