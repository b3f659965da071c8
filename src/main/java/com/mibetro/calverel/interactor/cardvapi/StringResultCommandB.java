/*
 * Sends a request built by ApiUrls.getStringResultCommandBUrl from the caller's param, and pulls
 * one value out of the reply for the callback. A null URL is sent as an empty string.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import java.net.URL;

import callback.ResultCallback;
import com.mibetro.calverel.constants.ApiUrls;

public class StringResultCommandB extends CardBaseRequest<String> {

    public StringResultCommandB(Context mContext, ResultCallback<String> callback) {
        super(mContext, callback);
    }

    public void send(String param) {
        URL url = ApiUrls.getStringResultCommandBUrl(context, param);
        String urlStr = url != null ? url.toString() : "";
        getService().getWithFlags(urlStr, this, false, false, false);
    }

    @Override
    public String parseResponse(String response) {
        // A prefixed reply gives the text after the first KEY= up to the next platform line
        // separator, or null if the key is absent. A reply starting with 703 and a newline gives
        // the string 703, so the callback can tell it apart from null. Anything else gives null.
        if (response == null) {
            return null;
        } else if (response.startsWith("0\nOK\n")) {
            try {
                String[] tmps = response.split(ApiUrls.STRING_RESULT_COMMAND_B_KEY + "=");
                String[] tmps2 = tmps[1].split(System.getProperty("line.separator"));
                return tmps2[0];
            } catch (Exception ignore) {
            }
        } else if (response.startsWith("703\n")) {
            return "703";
        }
        return null;
    }

}
