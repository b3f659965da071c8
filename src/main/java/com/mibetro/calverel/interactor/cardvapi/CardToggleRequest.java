package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import com.mibetro.calverel.constants.ApiUrls;
import callback.ResultCallback;

import java.net.URL;

public class CardToggleRequest extends ApiRequest<Boolean> {

    public CardToggleRequest(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResponse(String response) {
        return response != null && response.startsWith("0\nOK\n");
    }

    public void send(String command) {
        URL uri = ApiUrls.getToggleUrl(context, command);
        // A null URL is sent as an empty string rather than skipping the call.
        getService().getWithFlags(uri != null ? uri.toString() : "", this, false, false, false);
    }
}
