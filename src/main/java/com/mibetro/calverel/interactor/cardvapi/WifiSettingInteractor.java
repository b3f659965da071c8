/*
 * Binds the inherited menu setter to the "apkPwrOnWifi" key; execute and send are two names for
 * one call, each forwarding the value to sendValue unchanged.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import callback.ResultCallback;

/**
 * Sets the Wi-Fi on at power-up (menu key "apkPwrOnWifi").
 */
public class WifiSettingInteractor extends MenuValueSetRequest {

    public WifiSettingInteractor(Context context, ResultCallback<Boolean> listener) {
        super(context, "apkPwrOnWifi", listener);
    }

    public void execute(Object value) {
        sendValue(value);
    }

    public void send(Object value) {
        sendValue(value);
    }
}
