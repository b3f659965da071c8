/*
 * Sends one argument-free device command and treats the reply as success only when it is exactly
 * the OK status text.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import java.net.URL;

import com.mibetro.calverel.constants.ApiUrls;
import callback.ResultCallback;

public class NoArgEqualsOkCommand extends ApiRequest<Boolean> {

    public NoArgEqualsOkCommand(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResponse(String response) {
        // Unlike the prefix checks, equals rejects any text after "0\nOK\n", so "0\nOK\nx" gives
        // false.
        return response != null && response.equals("0\nOK\n");
    }

    public void send() {
        URL url = ApiUrls.getNoArgEqualsOkCommandUrl(context);
        getService().getWithFlags(url!=null?url.toString():"", this, false, false, false);
    }
}
