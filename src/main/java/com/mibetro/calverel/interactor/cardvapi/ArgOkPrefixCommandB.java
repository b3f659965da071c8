/*
 * Sends a device command built from a subcommand string through its own ApiUrls builder, yielding
 * a Boolean result.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import java.net.URL;

import com.mibetro.calverel.constants.ApiUrls;
import callback.ResultCallback;

public class ArgOkPrefixCommandB extends ApiRequest<Boolean> {


    @Override
    public Boolean parseResponse(String response) {
        // True only for a non-null reply whose first two lines are "0" and "OK"; extra text after
        // them is allowed.
        return response != null && response.startsWith("0\nOK\n");
    }

    public ArgOkPrefixCommandB(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    public void send(String subcmd) {
        URL url = ApiUrls.getArgOkPrefixCommandBUrl(context, subcmd);
        getService().getWithFlags(url!=null?url.toString():"", this, false, false, false);
    }
}
