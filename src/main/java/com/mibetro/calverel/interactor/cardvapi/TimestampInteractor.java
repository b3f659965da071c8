/*
 * Fetches the camera clock with a GET and, for a reply isOk accepts, copies the named fields of
 * CardReplies.values into a CarDVTimestamp for the listener.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import com.mibetro.calverel.constants.ApiUrls;
import com.mibetro.calverel.model.CarDVTimestamp;

import java.net.URL;
import java.util.Map;

import callback.ResultCallback;

/**
 * Reads the camera clock; null when the camera does not answer OK.
 */
public class TimestampInteractor extends ApiRequest<CarDVTimestamp> {

    public TimestampInteractor(Context context, ResultCallback<CarDVTimestamp> listener) {
        super(context, listener);
    }

    @Override
    public CarDVTimestamp parseResponse(String response) {
        // Any reply isOk rejects yields null, so the listener must handle a null timestamp.
        if (!CardReplies.isOk(response)) {
            return null;
        }
        Map<String, String> values = CardReplies.values(response);
        // Each field is copied as the raw string; a key missing from the reply leaves that field
        // null through Map.get, and nothing here checks ranges.
        CarDVTimestamp timestamp = new CarDVTimestamp();
        timestamp.setType(values.get("type"));
        timestamp.setYear(values.get("year"));
        timestamp.setMonth(values.get("month"));
        timestamp.setDay(values.get("day"));
        timestamp.setHour(values.get("hour"));
        timestamp.setMinute(values.get("minute"));
        timestamp.setSecond(values.get("second"));
        return timestamp;
    }

    public void request() {
        URL url = ApiUrls.getTimestampUrl(context);
        getService().getWithFlags(url != null ? url.toString() : "", this, false, false, false);
    }
}
