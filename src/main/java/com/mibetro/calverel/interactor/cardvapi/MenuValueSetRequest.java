package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import com.mibetro.calverel.constants.ApiUrls;

import java.net.URL;

import callback.ResultCallback;

/**
 * Sets one menu value of the camera, keyed by its MenuSettings field name. The reply is true when
 * the camera answers OK.
 */
abstract class MenuValueSetRequest extends ApiRequest<Boolean> {

    private final String key;

    MenuValueSetRequest(Context context, String key, ResultCallback<Boolean> listener) {
        super(context, listener);
        this.key = key;
    }

    @Override
    public Boolean parseResponse(String response) {
        return CardReplies.isOk(response);
    }

    void sendValue(Object value) {
        URL url = ApiUrls.setMenuValueUrl(context, key, value);
        getService().getWithFlags(url != null ? url.toString() : "", this, false, false, false);
    }
}
