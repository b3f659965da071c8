/*
 * Sends the URL that ApiUrls.setOptionXUrl builds from pass, and counts the reply as success only
 * if it begins with "0\nOK\n".
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import com.mibetro.calverel.constants.ApiUrls;

import callback.ResultCallback;

import java.net.URL;

public class SetOptionXRequest extends ApiRequest<Boolean> {
    public SetOptionXRequest(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResponse(String json) {
        // Only the leading status lines are checked. Anything after them is ignored, and null
        // means failure.
        return json != null && json.startsWith("0\nOK\n");
    }
    public void sendRequest(String pass) {
        URL url = ApiUrls.setOptionXUrl(context, pass);
        getService().getWithFlags(url != null ? url.toString() : "", this, false, false, false);
    }
}
