package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import callback.ResultCallback;

/**
 * Sets the date format of the time stamp (menu key "dateTimeFormat").
 */
public class StringArgSetInteractorB extends MenuValueSetRequest {

    public StringArgSetInteractorB(Context context, ResultCallback<Boolean> listener) {
        super(context, "dateTimeFormat", listener);
    }

    public void request(Object value) {
        sendValue(value);
    }
}
