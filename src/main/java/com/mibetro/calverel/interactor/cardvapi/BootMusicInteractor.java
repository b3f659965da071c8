/*
 * Writes the boot-music menu value through the shared menu-set request, which builds the URL from
 * the key and value and reports an OK reply as true.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import callback.ResultCallback;

/**
 * Sets the boot music (menu key "bootMusic").
 */
public class BootMusicInteractor extends MenuValueSetRequest {

    public BootMusicInteractor(Context context, ResultCallback<Boolean> listener) {
        super(context, "bootMusic", listener);
    }

    public void execute(Object value) {
        sendValue(value);
    }
}
