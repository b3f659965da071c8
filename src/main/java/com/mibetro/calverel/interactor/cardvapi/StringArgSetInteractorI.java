package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import callback.ResultCallback;

/**
 * Sets the video resolution and frame rate (menu key "videoResolution").
 */
public class StringArgSetInteractorI extends MenuValueSetRequest {

    public StringArgSetInteractorI(Context context, ResultCallback<Boolean> listener) {
        super(context, "videoResolution", listener);
    }

    public void request(Object value) {
        sendValue(value);
    }
}
