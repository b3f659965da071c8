/*
 * Uploads statistics for one device. reportStatistics sends the device's ID and a caller-supplied
 * content string in a token body, and any response that reaches parsing is reported as true.
 */
package com.mibetro.calverel.interactor.offlineDeviceApi;

import android.content.Context;

import com.mibetro.calverel.model.DBDevice;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import org.json.JSONObject;

/**
 * 上报统计数据
 */

public class ReportStatistics extends JsonResponseListener<Boolean> {

    public ReportStatistics(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResponse(JSONObject response) {
        return true;
    }

    public void reportStatistics(DBDevice device, String content) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        // Only the ID is taken from the device, and device must be non-null or this line throws.
        tokenRequestBody.addParam("deviceId", device.getDeviceId());
        // content is sent exactly as given; its format is up to the caller.
        tokenRequestBody.addParam("content", content);
        getHttpService().post(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/reportOfflineDeviceStatistics", tokenRequestBody.toString(), this);
    }

}
