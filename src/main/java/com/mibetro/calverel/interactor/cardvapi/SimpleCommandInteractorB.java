/*
 * Builds the exit-app URL, sends it as a GET through the shared service and reports
 * CardReplies.isOk of the reply to the listener.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import com.mibetro.calverel.constants.ApiUrls;

import java.net.URL;

import callback.ResultCallback;

/**
 * Tells the camera the app leaves, so it goes back to normal recording.
 */
public class SimpleCommandInteractorB extends ApiRequest<Boolean> {

    public SimpleCommandInteractorB(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResponse(String response) {
        return CardReplies.isOk(response);
    }

    public void request() {
        URL url = ApiUrls.exitAppUrl(context);
        // When exitAppUrl returns null, an empty string is sent in place of a URL.
        getService().getWithFlags(url != null ? url.toString() : "", this, false, false, false);
    }
}
