package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import callback.ResultCallback;

/**
 * Sets the SD card format reminder (menu key "formatNoteEn").
 */
public class SetFormatNoteRequest extends MenuValueSetRequest {

    public SetFormatNoteRequest(Context context, ResultCallback<Boolean> listener) {
        super(context, "formatNoteEn", listener);
    }

    public void send(Object value) {
        sendValue(value);
    }
}
