/*
 * Sends a request built by ApiUrls.getParamBoolCommandDUrl from the caller's param, and reports
 * whether the reply starts with the checked prefix. A null URL is sent as an empty string.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import java.net.URL;

import callback.ResultCallback;
import com.mibetro.calverel.constants.ApiUrls;

public class ParamBoolCommandD extends CardBaseRequest<Boolean> {

    public ParamBoolCommandD(Context mContext, ResultCallback<Boolean> callback) {
        super(mContext, callback);
    }

    public void send(String param) {
        URL url = ApiUrls.getParamBoolCommandDUrl(context, param);
        String urlStr = url != null ? url.toString() : "";
        getService().getWithFlags(urlStr, this, false, false, false);
    }

    @Override
    public Boolean parseResponse(String response) {
        // A null reply gives false. An empty or differently prefixed reply fails startsWith and
        // also gives false.
        return response != null && response.startsWith("0\nOK\n");
    }

}
