/*
 * Exposes a yes/no device status as an Observable. Each subscription sends a new
 * StringValueRequest, and StatusResultCallback turns the reply into one Boolean or an error.
 */
package com.mibetro.calverel.ui.presenter.impl;

import android.content.Context;

import com.mibetro.calverel.interactor.cardvapi.StringValueRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class DeviceStatusPresenter extends ContextPresenter {

    public DeviceStatusPresenter(Context context) {
        super(context);
    }

    @Override
    public Observable<Boolean> observeEnabled() {
        // Nothing is requested until a subscriber arrives, and each one triggers its own request.
        return Observable.create(this::queryStatus);
    }

    private void queryStatus(ObservableEmitter<Boolean> emitter) throws Exception {
        StringValueRequest request = new StringValueRequest(contextRef.get(), new StatusResultCallback(this, emitter));
        request.sendRequest();
    }
}
