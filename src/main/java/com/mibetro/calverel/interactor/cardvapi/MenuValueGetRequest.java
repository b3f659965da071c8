package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import com.mibetro.calverel.constants.ApiUrls;

import java.net.URL;

import callback.ResultCallback;

/**
 * Reads one menu value of the camera, keyed by its MenuSettings field name; null when the camera
 * does not answer OK or the reply has no value line.
 */
abstract class MenuValueGetRequest extends ApiRequest<String> {

    private final String key;

    MenuValueGetRequest(Context context, String key, ResultCallback<String> listener) {
        super(context, listener);
        this.key = key;
    }

    @Override
    public String parseResponse(String response) {
        return CardReplies.values(response).get(ApiUrls.VALUE_KEY);
    }

    void query() {
        URL url = ApiUrls.getMenuValueUrl(context, key);
        getService().getWithFlags(url != null ? url.toString() : "", this, false, false, false);
    }
}
