/*
 * Sends a request through getService() to the URL from ApiUrls.getBoolCommandAUrl and turns the
 * text reply into a Boolean for the callback. A null URL is sent as an empty string.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;
import android.text.TextUtils;

import java.net.URL;

import callback.ResultCallback;
import com.mibetro.calverel.constants.ApiUrls;

public class BoolCommandA extends CardBaseRequest<Boolean> {

    public BoolCommandA(Context mContext, ResultCallback<Boolean> callback) {
        super(mContext, callback);
    }

    public void send() {
        URL url = ApiUrls.getBoolCommandAUrl(context);
        String urlStr = url != null ? url.toString() : "";
        getService().getWithFlags(urlStr, this, false, false, false);
    }

    @Override
    public Boolean parseResponse(String response) {
        // Only a non-empty reply that begins with the literal prefix below gives true. A null or
        // empty reply, or one with any other start, gives false.
        return !TextUtils.isEmpty(response) && response.startsWith("0\nOK\n");
    }

}
