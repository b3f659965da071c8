/*
 * Binds the inherited menu setter to the "touchTone" key; request forwards its value to sendValue
 * unchanged, with no check in this class.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import callback.ResultCallback;

/**
 * Sets the touch screen sound (menu key "touchTone").
 */
public class StringArgSetInteractorC extends MenuValueSetRequest {

    public StringArgSetInteractorC(Context context, ResultCallback<Boolean> listener) {
        super(context, "touchTone", listener);
    }

    public void request(Object value) {
        sendValue(value);
    }
}
