package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import com.mibetro.calverel.constants.ApiUrls;
import callback.ResultCallback;

import java.net.URL;

public class CardSwitchRequest extends ApiRequest<Boolean> {

    public CardSwitchRequest(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResponse(String response) {
        return response != null && response.startsWith("0\nOK\n");
    }

    public void sendCommand(String type) {
        // sendCommand always uses the disable URL.
        request(type, false);
    }

    public void request(String type, boolean enable) {
        URL uri = null;
        if (enable) {
            uri = ApiUrls.getEnableUrl(context, type);
        } else {
            uri = ApiUrls.getDisableUrl(context, type);
        }
        // A null URL is sent as an empty string rather than skipping the call.
        getService().getWithFlags(uri != null ? uri.toString() : "", this, false, false, false);
    }
}
