/*
 * Binds the inherited menu setter to the "apkRecQuality" key, as SetVideoQualityRequest does;
 * request forwards each value to sendValue unchanged.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import callback.ResultCallback;

/**
 * Sets the video quality (menu key "apkRecQuality").
 */
public class StringArgSetInteractorG extends MenuValueSetRequest {

    public StringArgSetInteractorG(Context context, ResultCallback<Boolean> listener) {
        super(context, "apkRecQuality", listener);
    }

    public void request(Object value) {
        sendValue(value);
    }
}
