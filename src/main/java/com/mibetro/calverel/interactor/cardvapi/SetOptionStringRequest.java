/*
 * Sends the set-option-string URL that ApiUrls builds from a name, and reports success only when
 * the reply starts with the "0\nOK\n" status.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import com.mibetro.calverel.constants.ApiUrls;

import callback.ResultCallback;

import java.net.URL;

public class SetOptionStringRequest extends ApiRequest<Boolean> {
    public SetOptionStringRequest(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResponse(String json) {
        // Only the status prefix matters. The rest of the reply and a null reply both give false,
        // except that the rest is ignored when the prefix is present.
        return json != null && json.startsWith("0\nOK\n");
    }
    public void sendRequest(String name) {
        URL url = ApiUrls.setOptionStringUrl(context, name);
        getService().getWithFlags(url != null ? url.toString() : "", this, false, false, false);
    }
}
