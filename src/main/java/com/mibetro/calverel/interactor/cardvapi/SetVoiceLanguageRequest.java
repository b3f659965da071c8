/*
 * Binds the inherited menu setter to the "apkLanguage" key; send forwards the value to sendValue
 * as given, with no check or conversion in this class.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import callback.ResultCallback;

/**
 * Sets the voice prompt language (menu key "apkLanguage").
 */
public class SetVoiceLanguageRequest extends MenuValueSetRequest {

    public SetVoiceLanguageRequest(Context context, ResultCallback<Boolean> listener) {
        super(context, "apkLanguage", listener);
    }

    public void send(Object value) {
        sendValue(value);
    }
}
