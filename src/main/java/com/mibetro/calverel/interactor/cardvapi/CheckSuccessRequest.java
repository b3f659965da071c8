/*
 * Asks the device whether the operation named by keyFileName succeeded, reading the value after
 * ApiUrls.successKey in an "0\nOK\n" reply.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import com.mibetro.calverel.constants.ApiUrls;

import callback.ResultCallback;

import java.net.URL;

public class CheckSuccessRequest extends ApiRequest<Boolean> {
    public CheckSuccessRequest(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResponse(String json) {
        if (json != null && json.startsWith("0\nOK\n")) {
            try {
                // With the key K and the reply "0\nOK\nK=Success\n", the first split leaves
                // "Success\n", the second leaves "Success", and the result is true. A missing key
                // throws ArrayIndexOutOfBounds, which is caught and gives false.
                String result = json.split(ApiUrls.successKey + "=" )[1].split(System.getProperty("line.separator"))[0];
                return "Success".equalsIgnoreCase(result);
            } catch (Exception ex) {
            }
        }

        return false;
    }
    public void sendRequest(String keyFileName) {
        URL url = ApiUrls.checkSuccessUrl(context, keyFileName);
        getService().getWithFlags(url != null ? url.toString() : "", this, false, false, false);
    }
}
