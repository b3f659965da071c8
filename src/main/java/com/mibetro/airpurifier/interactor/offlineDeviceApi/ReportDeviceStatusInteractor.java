/*
 * Posts one device's statistics text to reportOfflineDeviceStatistics in a TokenRequestBody. It
 * reports TRUE to the callback for any reply the listener passes to parseResponse.
 */
package com.mibetro.airpurifier.interactor.offlineDeviceApi;

import android.content.Context;

import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

import callback.ResultCallback;

/** Uploads the last read values of one device (JSON text) as its statistics. */
public class ReportDeviceStatusInteractor extends JsonResponseListener<Boolean> {

    public ReportDeviceStatusInteractor(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResponse(JSONObject jsonResult) {
        // The reply body is not read.
        return Boolean.TRUE;
    }

    public void reportStatus(DBDevice device, String content) {
        TokenRequestBody param = new TokenRequestBody(context);
        param.addParam("deviceId", device.getDeviceId());
        // content is sent as given, without being parsed here; only deviceId is taken from the
        // device.
        param.addParam("content", content);
        getHttpService().post(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/reportOfflineDeviceStatistics",
                param.toString(), this);
    }
}
