/*
 * Fetches the full detail of one device. fetchDetail posts the device ID in a token body to the V2
 * getDeviceDetail endpoint, and parseResponse maps the reply's "resultBodyObject" string to a
 * DeviceWholeDetail for the callback.
 */
package com.mibetro.calverel.interactor.offlineDeviceApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.model.DeviceWholeDetail;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import org.json.JSONObject;

/**
 * 设备详情信息
 */

public class DeviceDetail extends JsonResponseListener<DeviceWholeDetail> {

    public DeviceDetail(Context context, ResultCallback<DeviceWholeDetail> callback) {
        super(context, callback);
    }

    @Override
    public DeviceWholeDetail parseResponse(JSONObject response) {
        // A missing "resultBodyObject" reaches the parser as an empty string rather than failing
        // here.
        return JSON.parseObject(response.optString("resultBodyObject"), DeviceWholeDetail.class);
    }

    public void fetchDetail(String deviceId) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("deviceId", deviceId);
        getHttpService().post(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/getDeviceDetail", tokenRequestBody.toString(), this);
    }

}
