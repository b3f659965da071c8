package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import callback.ResultCallback;

/**
 * Sets the g-sensor (emergency recording) sensitivity (menu key "emergencySens").
 */
public class StringArgSetInteractorF extends MenuValueSetRequest {

    public StringArgSetInteractorF(Context context, ResultCallback<Boolean> listener) {
        super(context, "emergencySens", listener);
    }

    public void request(Object value) {
        sendValue(value);
    }
}
