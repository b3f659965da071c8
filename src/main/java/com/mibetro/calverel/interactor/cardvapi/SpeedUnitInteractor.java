package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import callback.ResultCallback;

/**
 * Sets the speed unit of the watermark (menu key "speedUnit").
 */
public class SpeedUnitInteractor extends MenuValueSetRequest {

    public SpeedUnitInteractor(Context context, ResultCallback<Boolean> listener) {
        super(context, "speedUnit", listener);
    }

    public void send(Object value) {
        sendValue(value);
    }

    public void execute(Object value) {
        sendValue(value);
    }
}
