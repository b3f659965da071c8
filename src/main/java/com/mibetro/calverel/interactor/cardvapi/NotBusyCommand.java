/*
 * Sends a request to the URL from ApiUrls.getNotBusyCommandUrl and reports the text reply as a
 * Boolean. A null URL is sent as an empty string.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import java.net.URL;

import callback.ResultCallback;
import com.mibetro.calverel.constants.ApiUrls;

public class NotBusyCommand extends CardBaseRequest<Boolean> {

    public NotBusyCommand(Context mContext, ResultCallback<Boolean> callback) {
        super(mContext, callback);
    }

    public void send() {
        URL url = ApiUrls.getNotBusyCommandUrl(context);
        String urlStr = url != null ? url.toString() : "";
        getService().getWithFlags(urlStr, this, false, false, false);
    }

    @Override
    public Boolean parseResponse(String response) {
        // Every non-null reply is true except one exact body. A reply that only starts with that
        // text, or has extra text, is still true.
        return response != null && !response.equals("709\n???\n");
    }

}
