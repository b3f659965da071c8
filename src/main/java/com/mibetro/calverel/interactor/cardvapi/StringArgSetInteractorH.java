package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import callback.ResultCallback;

/**
 * Sets the forward collision warning (ADAS) (menu key "FCWS").
 */
public class StringArgSetInteractorH extends MenuValueSetRequest {

    public StringArgSetInteractorH(Context context, ResultCallback<Boolean> listener) {
        super(context, "FCWS", listener);
    }

    public void request(Object value) {
        sendValue(value);
    }
}
