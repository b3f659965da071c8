/*
 * Asks the camera for its recording status and maps the mode and status lines of an OK reply into
 * a CarDVRecordStatus for the callback; request and sendRequest issue the same call.
 */
package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import com.mibetro.calverel.constants.ApiUrls;
import com.mibetro.calverel.model.CarDVRecordStatus;

import java.net.URL;
import java.util.Map;

import callback.ResultCallback;

/**
 * Reads the recorder mode (VIDEO, CAMERA, ...) and recording state; null when the camera does not
 * answer OK.
 */
public class RecordStatusRequest extends ApiRequest<CarDVRecordStatus> {

    public RecordStatusRequest(Context context, ResultCallback<CarDVRecordStatus> listener) {
        super(context, listener);
    }

    @Override
    public CarDVRecordStatus parseResponse(String response) {
        if (!CardReplies.isOk(response)) {
            return null;
        }
        Map<String, String> values = CardReplies.values(response);
        CarDVRecordStatus status = new CarDVRecordStatus();
        // A missing mode or status line leaves that field null, since the value map returns null
        // for absent keys; the object itself is still returned.
        status.setMode(values.get("mode"));
        status.setStatus(values.get("status"));
        return status;
    }

    public void request() {
        URL url = ApiUrls.getRecordStatusUrl(context);
        getService().getWithFlags(url != null ? url.toString() : "", this, false, false, false);
    }

    public void sendRequest() {
        request();
    }
}
