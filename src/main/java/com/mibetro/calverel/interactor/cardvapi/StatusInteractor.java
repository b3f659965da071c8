package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import com.mibetro.calverel.constants.ApiUrls;

import java.net.URL;

import callback.ResultCallback;

/**
 * Deletes one file on the card by its name; true when the camera answers OK.
 */
public class StatusInteractor extends ApiRequest<Boolean> {

    public StatusInteractor(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResponse(String response) {
        return CardReplies.isOk(response);
    }

    public void request(String fileName) {
        URL url = ApiUrls.deleteFileUrl(context, fileName);
        getService().getWithFlags(url != null ? url.toString() : "", this, false, false, false);
    }
}
