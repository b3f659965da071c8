/*
 * Reads one value from the device. load requests ApiUrls.getValueUrl, and parseResponse returns
 * the text after VALUE_KEY= up to the next line separator, or null.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import com.mibetro.calverel.constants.ApiUrls;
import callback.ResultCallback;

import java.net.URL;

public class CardValueRequest extends ApiRequest<String> {

    public CardValueRequest(Context context, ResultCallback<String> listener) {
        super(context, listener);
    }

    @Override
    public String parseResponse(String response) {
        if (response != null && response.startsWith("0\nOK\n")) {
            try {
                // Example: a reply of 0, OK, then a line made of VALUE_KEY, "=" and 42 returns
                // "42". If the key is absent, index 1 is out of range and the catch returns null.
                String substring = response.split(ApiUrls.VALUE_KEY + "=")[1];
                return substring.split(System.getProperty("line.separator"))[0];
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public void load() {
        URL uri = ApiUrls.getValueUrl(context);
        getService().getWithFlags(uri != null ? uri.toString() : "", this, false, false, false);
    }
}
