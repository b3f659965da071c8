/*
 * Sends a request to the URL from ApiUrls.getStringResultCommandCUrl and pulls one value out of
 * the reply for the callback. A null URL is sent as an empty string.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import java.net.URL;

import callback.ResultCallback;
import com.mibetro.calverel.constants.ApiUrls;

public class StringResultCommandC extends CardBaseRequest<String> {

    public StringResultCommandC(Context mContext, ResultCallback<String> callback) {
        super(mContext, callback);
    }

    public void send() {
        URL url = ApiUrls.getStringResultCommandCUrl(context);
        String urlStr = url != null ? url.toString() : "";
        getService().getWithFlags(urlStr, this, false, false, false);
    }

    @Override
    public String parseResponse(String response) {
        // For a prefixed reply, returns the text between the first KEY= and the next platform line
        // separator. For example, KEY=42 followed by a newline gives 42. A missing key is caught
        // and gives null, as does a null reply or one with any other start.
        if (response == null) {
            return null;
        } else if (response.startsWith("0\nOK\n")) {
            try {
                String[] tmps = response.split(ApiUrls.STRING_RESULT_COMMAND_C_KEY + "=");
                String[] tmps2 = tmps[1].split(System.getProperty("line.separator"));
                return tmps2[0];
            } catch (Exception ignore) {
            }
        }
        return null;
    }

}
