package com.mibetro.calverel.ui.presenter.impl;

import com.mibetro.calverel.interactor.hisicardvapi.ParkingWireInteractor;
import com.mibetro.midrive.base.ui.BaseProjectActivity;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import callback.ResultCallback;

/**
 * Asks the device whether the parking (ACC) wire is connected, for settings that need constant
 * power. The progress dialog opens when the check is subscribed; the subscriber closes it.
 */
class ParkingWireChecker {
    private final BaseProjectActivity activity;

    ParkingWireChecker(BaseProjectActivity activity) {
        this.activity = activity;
    }

    /**
     * Emits true only when the device reports the wire ("parkingwire" "1"). A failed request
     * ends in an error.
     */
    Single<Boolean> checkWired() {
        return Single.<Boolean>create(emitter -> {
            activity.showDefaultProgressDialog();
            new ParkingWireInteractor(activity, new ResultCallback<Boolean>() {
                @Override
                public void onResponse(Boolean wired) {
                    emitter.onSuccess(wired != null && wired);
                }

                @Override
                public void onError(int code, String msg) {
                    emitter.tryOnError(new Exception("ApiGetParkingWire error: " + msg));
                }
            }).requestParkingWire();
        }).subscribeOn(AndroidSchedulers.mainThread());
    }
}
