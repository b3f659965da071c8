/*
 * Formats the phone's current time and sends it in a set-clock GET, reporting whether
 * CardReplies.isOk accepts the reply.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import com.mibetro.calverel.constants.ApiUrls;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import callback.ResultCallback;

/**
 * Sets the camera clock to the phone's current time.
 */
public class ToggleInteractor extends ApiRequest<Boolean> {

    public ToggleInteractor(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResponse(String response) {
        return CardReplies.isOk(response);
    }

    public void request() {
        // The pattern gives zero-padded 24-hour fields joined by hyphens, so 9:05:03 pm ends in
        // -21-05-03; Locale.ENGLISH keeps ASCII digits, and the phone's default time zone applies.
        String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.ENGLISH).format(new Date());
        URL url = ApiUrls.setTimestampUrl(context, time);
        getService().getWithFlags(url != null ? url.toString() : "", this, false, false, false);
    }
}
