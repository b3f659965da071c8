/*
 * Adapts the record-status request result to an RxJava SingleEmitter. A non-null status emits its
 * mode string, and a null status or a transport error ends the Single with an error, which lets
 * VideoModeSwitcher's retry run again.
 */
package com.mibetro.calverel.interactor.cardvapi;

import com.mibetro.calverel.model.CarDVRecordStatus;

import callback.ResultCallback;

import io.reactivex.SingleEmitter;

class RecordStatusCallback implements ResultCallback<CarDVRecordStatus> {

    final SingleEmitter<String> e;
    final VideoModeSwitcher switcher;

    RecordStatusCallback(VideoModeSwitcher switcher, SingleEmitter<String> e) {
        this.switcher = switcher;
        this.e = e;
    }

    @Override
    public void onResponse(CarDVRecordStatus carDVRecordStatus) {
        if (carDVRecordStatus != null) {
            e.onSuccess(carDVRecordStatus.getMode());
        } else {
            e.onError(new Exception("ApiGetRecordStatus fail"));
        }
    }

    @Override
    public void onError(int errCode, String errMessage) {
        // The error code and message are dropped, and only a fixed message reaches the stream.
        e.onError(new Exception("ApiGetRecordStatus error"));
    }
}
