/*
 * Fetches a device's full detail. getDeviceDetail posts only the device ID in a TokenRequestBody.
 * parseResponse reads the reply's resultBodyObject as a JSON string and maps it onto a
 * DeviceWholeDetail with fastjson.
 */
package com.mibetro.tirepressure.interactor.offlineDeviceApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;
import com.mibetro.tirepressure.model.DeviceWholeDetail;

import org.json.JSONObject;

import callback.ResultCallback;

public class GetDeviceDetailTask extends JsonResponseListener<DeviceWholeDetail> {

    public GetDeviceDetailTask(Context context, ResultCallback<DeviceWholeDetail> callback) {
        super(context, callback);
    }

    @Override
    public DeviceWholeDetail parseResponse(JSONObject jsonResult) {
        return JSON.parseObject(jsonResult.optString("resultBodyObject"), DeviceWholeDetail.class);
    }

    public void getDeviceDetail(String deviceId) {
        TokenRequestBody param = new TokenRequestBody(context);
        param.addParam("deviceId", deviceId);
        getHttpService().post(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/getDeviceDetail",
                param.toString(), this);
    }
}
