/*
 * Binds the inherited menu setter to the "WDR" key, upper case as written; send forwards its value
 * to sendValue unchanged.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import callback.ResultCallback;

/**
 * Sets the WDR (menu key "WDR").
 */
public class SetWdrRequest extends MenuValueSetRequest {

    public SetWdrRequest(Context context, ResultCallback<Boolean> listener) {
        super(context, "WDR", listener);
    }

    public void send(Object value) {
        sendValue(value);
    }
}
