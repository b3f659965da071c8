/*
 * Sends a request to the URL from ApiUrls.getRetryBoolCommandUrl under its own Volley retry
 * policy, and returns true when the reply starts with the checked prefix.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;

import java.net.URL;

import callback.ResultCallback;
import com.mibetro.calverel.constants.ApiUrls;

public class RetryBoolCommand extends CardBaseRequest<Boolean> {

    public RetryBoolCommand(Context mContext, ResultCallback<Boolean> callback) {
        super(mContext, callback);
    }

    public void send() {
        URL url = ApiUrls.getRetryBoolCommandUrl(context);
        String urlStr = url != null ? url.toString() : "";
        // DefaultRetryPolicy(40000, 0, 1f) gives a 40000 ms timeout, no retries, and a backoff
        // multiplier of 1.
        getService().getWithOptions(urlStr, this, false, false, false, new DefaultRetryPolicy(40000, 0, 1f));
    }

    @Override
    public Boolean parseResponse(String response) {
        return response != null && response.startsWith("0\nOK\n");
    }

}
