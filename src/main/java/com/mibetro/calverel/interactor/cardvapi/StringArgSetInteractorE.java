/*
 * Binds the inherited menu setter to the "videoCode" key, as SetVideoCodeRequest does; request
 * forwards each value to sendValue unchanged.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import callback.ResultCallback;

/**
 * Sets the video codec (menu key "videoCode").
 */
public class StringArgSetInteractorE extends MenuValueSetRequest {

    public StringArgSetInteractorE(Context context, ResultCallback<Boolean> listener) {
        super(context, "videoCode", listener);
    }

    public void request(Object value) {
        sendValue(value);
    }
}
