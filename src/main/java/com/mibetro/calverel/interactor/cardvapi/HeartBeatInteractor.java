package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import com.mibetro.calverel.constants.ApiUrls;

import java.net.URL;

import callback.ResultCallback;

/**
 * Keeps the app session with the camera alive. The reply is tied to the screen that polls: once
 * that screen is gone, no callback is made (and so no further heartbeat is scheduled).
 */
public class HeartBeatInteractor extends ApiRequest<Boolean> {

    public HeartBeatInteractor(Context context, Context owner, ResultCallback<Boolean> listener) {
        super(owner != null ? owner : context, listener);
    }

    @Override
    public Boolean parseResponse(String response) {
        return CardReplies.isOk(response);
    }

    public void requestOn() {
        URL url = ApiUrls.heartbeatUrl(context);
        getService().getWithFlags(url != null ? url.toString() : "", this, false, false, false);
    }
}
