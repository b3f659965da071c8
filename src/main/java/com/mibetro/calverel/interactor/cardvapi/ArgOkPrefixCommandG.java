/*
 * Sends a device command carrying a text argument and reports whether the reply starts with the OK
 * status lines.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import java.net.URL;

import com.mibetro.calverel.constants.ApiUrls;
import callback.ResultCallback;

public class ArgOkPrefixCommandG extends ApiRequest<Boolean> {


    @Override
    public Boolean parseResponse(String response) {
        return response != null && response.startsWith("0\nOK\n");
    }

    public ArgOkPrefixCommandG(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    public void send(String waterText) {
        URL url = ApiUrls.getArgOkPrefixCommandGUrl(context, waterText);
        // The text goes to ApiUrls as given; a null URL is sent as an empty string rather than
        // skipping the call.
        getService().getWithFlags(url!=null?url.toString():"", this, false, false, false);
    }
}
