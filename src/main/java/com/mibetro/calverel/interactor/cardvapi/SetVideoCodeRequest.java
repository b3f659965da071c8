/*
 * Binds the inherited menu setter to the "videoCode" key, the same key StringArgSetInteractorE
 * uses; send passes values through unchanged.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import callback.ResultCallback;

/**
 * Sets the video codec (menu key "videoCode").
 */
public class SetVideoCodeRequest extends MenuValueSetRequest {

    public SetVideoCodeRequest(Context context, ResultCallback<Boolean> listener) {
        super(context, "videoCode", listener);
    }

    public void send(Object value) {
        sendValue(value);
    }
}
