/*
 * Turns a command name into a URL through ApiUrls.getCommandUrl, sends it as a GET and reports
 * whether CardReplies.isOk accepts the reply.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import com.mibetro.calverel.constants.ApiUrls;

import java.net.URL;

import callback.ResultCallback;

/**
 * Sends one named command (e.g. ApiUrls.CANCEL_OTA); true when the camera answers OK.
 */
public class StringArgSetInteractor extends ApiRequest<Boolean> {

    public StringArgSetInteractor(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResponse(String response) {
        return CardReplies.isOk(response);
    }

    /**
     * The command string is handed to getCommandUrl as given; if that yields null, an empty string
     * is sent instead.
     */
    public void request(String command) {
        URL url = ApiUrls.getCommandUrl(context, command);
        getService().getWithFlags(url != null ? url.toString() : "", this, false, false, false);
    }
}
