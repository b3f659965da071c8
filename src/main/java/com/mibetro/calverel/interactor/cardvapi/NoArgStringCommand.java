/*
 * Sends one argument-free device command and extracts a single string value from an OK reply, or
 * null when there is none.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import java.net.URL;

import com.mibetro.calverel.constants.ApiUrls;
import callback.ResultCallback;

public class NoArgStringCommand extends ApiRequest<String> {

    @Override
    public String parseResponse(String response) {
        // Takes the text after RESPONSE_VALUE_KEY plus "=" up to the next line separator. If the
        // key is missing, the array index throws and null is returned. Example with key K:
        // "0\nOK\nK=abc\n" gives "abc".
        if(response != null && response.startsWith("0\nOK\n")) {
            try {
                return response.split(ApiUrls.RESPONSE_VALUE_KEY+"=")[1]
                        .split(System.getProperty("line.separator"))[0];
            } catch (Exception e) {
            }
        }
        return null;
    }

    public void send() {
        URL url = ApiUrls.getNoArgStringCommandUrl(context);
        getService().getWithFlags(url!=null?url.toString():"", this, false, false, false);
    }

    public NoArgStringCommand(Context context, ResultCallback<String> listener) {
        super(context, listener);
    }
}
