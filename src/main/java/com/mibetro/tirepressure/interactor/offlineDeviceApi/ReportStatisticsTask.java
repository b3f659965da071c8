/*
 * Sends statistics for one device: reportStatistics posts the device's ID and the caller's data
 * string as content, and parseResponse returns Boolean.TRUE without reading the reply.
 */
package com.mibetro.tirepressure.interactor.offlineDeviceApi;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;
import com.mibetro.tirepressure.model.DBDevice;

import org.json.JSONObject;

import callback.ResultCallback;

public class ReportStatisticsTask extends JsonResponseListener<Boolean> {

    public ReportStatisticsTask(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResponse(JSONObject jsonResult) {
        return Boolean.TRUE;
    }

    public void reportStatistics(DBDevice device, String data) {
        TokenRequestBody param = new TokenRequestBody(context);
        // device must not be null; only its ID is sent, not the rest of the record.
        param.addParam("deviceId", device.getDeviceId());
        param.addParam("content", data);
        getHttpService().post(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/reportOfflineDeviceStatistics",
                param.toString(), this);
    }
}
