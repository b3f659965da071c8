/*
 * Sends one argument-free device command and maps a reply beginning with "0\nOK\n" to true;
 * anything else, or null, gives false.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import java.net.URL;

import com.mibetro.calverel.constants.ApiUrls;
import callback.ResultCallback;

public class NoArgOkCommand extends ApiRequest<Boolean> {

    public NoArgOkCommand(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResponse(String response) {
        return response != null && response.startsWith("0\nOK\n");
    }

    public void send() {
        URL url = ApiUrls.getNoArgOkCommandUrl(context);
        // A null URL is sent as an empty string rather than skipping the call.
        getService().getWithFlags(url!=null?url.toString():"", this, false, false, false);
    }

}
