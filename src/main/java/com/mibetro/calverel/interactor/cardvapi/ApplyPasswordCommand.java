/*
 * Sends the camera's apply-password command and reports through the callback whether the
 * plain-text reply starts with the OK status.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import com.mibetro.calverel.constants.ApiUrls;

import java.net.URL;

import callback.ResultCallback;

/**
 * Makes the Wi-Fi password set before take effect.
 */
public class ApplyPasswordCommand extends ApiRequest<Boolean> {

    public ApplyPasswordCommand(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResponse(String response) {
        return CardReplies.isOk(response);
    }

    public void send() {
        URL url = ApiUrls.applyPasswordUrl(context);
        // A null URL is passed on as an empty string rather than skipping the call.
        getService().getWithFlags(url != null ? url.toString() : "", this, false, false, false);
    }
}
