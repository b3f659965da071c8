/*
 * Fetches a snapshot of one dashcam by device ID. fetchCalverelDetail posts the ID in a token
 * body, and parseResponse turns the reply's "resultBodyObject" string into a DeviceSnapShot for
 * the callback.
 */
package com.mibetro.calverel.interactor.offlineDeviceApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.model.DeviceSnapShot;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import org.json.JSONObject;

/**
 * 获取dashcam详情
 */

public class CalverelDetail extends JsonResponseListener<DeviceSnapShot> {

    public CalverelDetail(Context context, ResultCallback<DeviceSnapShot> callback) {
        super(context, callback);
    }

    @Override
    public DeviceSnapShot parseResponse(JSONObject response) {
        // If "resultBodyObject" is missing, this line does not fail; it hands an empty string to
        // the parser.
        return JSON.parseObject(response.optString("resultBodyObject"), DeviceSnapShot.class);
    }

    public void fetchCalverelDetail(String deviceId) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        // The device ID is the only parameter added; the rest of the body is built by
        // TokenRequestBody from the context.
        tokenRequestBody.addParam("deviceId", deviceId);
        // This path is under calverelApi, not offlineDeviceApi like its neighbours.
        getHttpService().post(configProvider.getBaseUrl() + "/calverelApi/getCalverelDetail", tokenRequestBody.toString(), this);
    }

}
