package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import callback.ResultCallback;

/**
 * Sets the ADAS marks on the screen ("ON"/"OFF") (menu key "adasMark").
 */
public class AdasMarkInteractor extends MenuValueSetRequest {

    public AdasMarkInteractor(Context context, ResultCallback<Boolean> listener) {
        super(context, "adasMark", listener);
    }

    public void execute(Object value) {
        sendValue(value);
    }

    public void send(Object value) {
        sendValue(value);
    }
}
