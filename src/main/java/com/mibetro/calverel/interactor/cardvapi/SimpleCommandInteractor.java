/*
 * Builds the start-session URL from the context, sends it as a GET and maps the reply through
 * CardReplies.isOk into the Boolean the listener receives.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import com.mibetro.calverel.constants.ApiUrls;

import java.net.URL;

import callback.ResultCallback;

/**
 * Opens an app session with the camera; true when the camera accepts it.
 */
public class SimpleCommandInteractor extends ApiRequest<Boolean> {

    public SimpleCommandInteractor(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResponse(String response) {
        return CardReplies.isOk(response);
    }

    public void request() {
        URL url = ApiUrls.startSessionUrl(context);
        // A null URL from ApiUrls becomes an empty string rather than a null argument.
        getService().getWithFlags(url != null ? url.toString() : "", this, false, false, false);
    }
}
