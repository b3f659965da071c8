/*
 * Queries the camera for the passWD menu value; the shared menu-get request returns the value
 * line's text, or null without an OK reply.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import callback.ResultCallback;

/**
 * Reads the Wi-Fi password (menu key "passWD").
 */
public class ParamValueInteractorB extends MenuValueGetRequest {

    public ParamValueInteractorB(Context context, ResultCallback<String> listener) {
        super(context, "passWD", listener);
    }

    public void request() {
        query();
    }
}
