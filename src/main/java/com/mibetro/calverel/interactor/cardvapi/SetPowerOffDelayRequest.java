/*
 * Binds the inherited menu setter to the "powerOffDelay" key; send hands its value to sendValue as
 * given, with no range check or conversion here.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import callback.ResultCallback;

/**
 * Sets the power-off delay (menu key "powerOffDelay").
 */
public class SetPowerOffDelayRequest extends MenuValueSetRequest {

    public SetPowerOffDelayRequest(Context context, ResultCallback<Boolean> listener) {
        super(context, "powerOffDelay", listener);
    }

    public void send(Object value) {
        sendValue(value);
    }
}
