/*
 * Builds the video-mode URL, sends it as a GET and reports true only when the whole reply equals
 * CardReplies.OK.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import com.mibetro.calverel.constants.ApiUrls;

import java.net.URL;

import callback.ResultCallback;

/**
 * Switches the camera to video mode; true only for an exact OK reply.
 */
public class StringEqualsCommandInteractor extends ApiRequest<Boolean> {

    public StringEqualsCommandInteractor(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResponse(String response) {
        // Unlike the isOk checks used by the other requests, any extra character such as trailing
        // text makes this false; a null reply gives false instead of throwing.
        return response != null && response.equals(CardReplies.OK);
    }

    public void request() {
        URL url = ApiUrls.enterVideoModeUrl(context);
        getService().getWithFlags(url != null ? url.toString() : "", this, false, false, false);
    }
}
