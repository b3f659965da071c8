/*
 * Uploads statistics for one offline device. requestReportStatistics posts the device id and the
 * caller's extInfo text to the report endpoint, and parseResult treats any reply that reaches it
 * as success.
 */
package com.mibetro.powerstation.interactor.offlineDeviceApi;

import android.content.Context;

import callback.ResultCallback;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

public class ReportOfflineDeviceStatistics extends JsonResponseListener<Boolean> {

    public ReportOfflineDeviceStatistics(Context context, ResultCallback<Boolean> result) {
        super(context, result);
    }

    public void requestReportStatistics(String deviceId, String extInfo) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("deviceId", deviceId);
        // extInfo is sent under the content parameter exactly as the caller passes it; no
        // formatting happens here.
        tokenRequestBody.addParam("content", extInfo);
        getHttpService().post(
                configProvider.getBaseUrl() + "/offlineDeviceApi/V2/reportOfflineDeviceStatistics", tokenRequestBody.toString(), this);
    }

    @Override
    public Boolean parseResult(JSONObject jsonObj) {
        return true;
    }
}
