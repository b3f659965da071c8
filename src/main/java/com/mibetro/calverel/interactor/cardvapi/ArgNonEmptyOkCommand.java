/*
 * Sends one device command whose URL is built from an SSID, and turns the reply into a Boolean
 * success flag.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;
import android.text.TextUtils;

import java.net.URL;

import com.mibetro.calverel.constants.ApiUrls;
import callback.ResultCallback;

public class ArgNonEmptyOkCommand extends ApiRequest<Boolean> {

    @Override
    public Boolean parseResponse(String response) {
        // A null or empty reply gives false; otherwise a reply counts as success only if it opens
        // with the "0\nOK\n" status lines.
        return !TextUtils.isEmpty(response) && response.startsWith("0\nOK\n");
    }

    public ArgNonEmptyOkCommand(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    public void send(String ssid) {
        URL url = ApiUrls.getArgNonEmptyOkCommandUrl(context, ssid);
        getService().getWithFlags(url!=null?url.toString():"", this, false, false, false);
    }
}
