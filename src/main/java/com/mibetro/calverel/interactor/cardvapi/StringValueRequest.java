/*
 * Fetches one string setting and returns the text after ApiUrls.valueKey in an "0\nOK\n" reply.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import com.mibetro.calverel.constants.ApiUrls;

import callback.ResultCallback;

import java.net.URL;

public class StringValueRequest extends ApiRequest<String> {
    public StringValueRequest(Context context, ResultCallback<String> callback) {
        super(context, callback);
    }

    @Override
    public String parseResponse(String json) {
        if (json != null && json.startsWith("0\nOK\n")) {
            try {
                // With the key K and the reply "0\nOK\nK=abc\n", this returns "abc". A missing key
                // makes the index throw, which is caught and returns null.
                return json.split(ApiUrls.valueKey + "=" )[1].split(System.getProperty("line.separator"))[0];
            } catch (Exception ex) {
                return null;
            }
        }

        // A null reply or a reply without the OK status also gives null.
        return null;
    }

    public void sendRequest() {
        URL url = ApiUrls.stringValueUrl(context);
        getService().getWithFlags(url != null ? url.toString() : "", this, false, false, false);
    }
}
