/*
 * Exposes the parking wire status as an Observable<Boolean>. Each subscription runs runRequest,
 * which starts a new ParkingWireInteractor whose reply BooleanResponseCallback forwards as one
 * value plus completion, or as an error.
 */
package com.mibetro.calverel.ui.presenter.impl;

import android.content.Context;

import com.mibetro.calverel.interactor.hisicardvapi.ParkingWireInteractor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class ObservableStatusPresenter extends ContextPresenter {


    public ObservableStatusPresenter(Context context) {
        super(context);
    }

    @Override
    public Observable<Boolean> observeEnabled(){
        // Observable.create is lazy, so each subscriber triggers its own request.
        return Observable.create(this::runRequest);
    }

    private void runRequest(ObservableEmitter<Boolean> emitter) throws Exception {
        ParkingWireInteractor interactor = new ParkingWireInteractor(contextRef.get(), new BooleanResponseCallback(this, emitter));
        interactor.requestParkingWire();
    }
}
