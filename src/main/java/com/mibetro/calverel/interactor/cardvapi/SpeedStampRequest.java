/*
 * Binds the inherited menu setter to the "speedStamp" key; send and execute are two names for the
 * same call, each forwarding the value to sendValue unchanged.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import callback.ResultCallback;

/**
 * Sets the speed watermark ("ON"/"OFF") (menu key "speedStamp").
 */
public class SpeedStampRequest extends MenuValueSetRequest {

    public SpeedStampRequest(Context context, ResultCallback<Boolean> listener) {
        super(context, "speedStamp", listener);
    }

    public void send(Object value) {
        sendValue(value);
    }

    public void execute(Object value) {
        sendValue(value);
    }
}
