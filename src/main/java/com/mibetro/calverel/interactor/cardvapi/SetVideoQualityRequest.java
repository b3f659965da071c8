/*
 * Binds the inherited menu setter to the "apkRecQuality" key, which StringArgSetInteractorG also
 * targets; send forwards each value to sendValue unchanged.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import callback.ResultCallback;

/**
 * Sets the video quality (menu key "apkRecQuality").
 */
public class SetVideoQualityRequest extends MenuValueSetRequest {

    public SetVideoQualityRequest(Context context, ResultCallback<Boolean> listener) {
        super(context, "apkRecQuality", listener);
    }

    public void send(Object value) {
        sendValue(value);
    }
}
