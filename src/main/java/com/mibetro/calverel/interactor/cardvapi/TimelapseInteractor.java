/*
 * Binds the inherited menu setter to the "timelapse" key; sendRequest and execute are two names
 * for one call, each forwarding the value to sendValue unchanged.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import callback.ResultCallback;

/**
 * Sets the time-lapse recording (menu key "timelapse").
 */
public class TimelapseInteractor extends MenuValueSetRequest {

    public TimelapseInteractor(Context context, ResultCallback<Boolean> listener) {
        super(context, "timelapse", listener);
    }

    public void sendRequest(Object value) {
        sendValue(value);
    }

    public void execute(Object value) {
        sendValue(value);
    }
}
