/*
 * Switches a device's lost-tracking mode on or off and queries its current state. All three
 * requests post only the device id, each to a different endpoint. Every reply goes through the
 * same parseResult, which maps resultBodyObject onto a DeviceTrackStatus, so the callback gets the
 * same type whichever of the three calls it answers.
 */
package com.mibetro.calverel.interactor.calverelApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.model.DeviceTrackStatus;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

import callback.ResultCallback;

public class DeviceTrackInteractor extends JsonResponseListener<DeviceTrackStatus> {


    public DeviceTrackInteractor(Context context, ResultCallback<DeviceTrackStatus> callback) {
        super(context, callback);
    }

    @Override
    public DeviceTrackStatus parseResult(JSONObject rawResult) {
        String resultBodyObject = rawResult.optString("resultBodyObject");
        return JSON.parseObject(resultBodyObject, DeviceTrackStatus.class);
    }

    public void requestLostOn(String deviceId) {
        TokenRequestBody builder = new TokenRequestBody(context);
        builder.addParam("deviceId", deviceId);

        getHttpService().postJson(configProvider.getBaseUrl() + "/calverelApi/lostOn", builder.toString(), this);
    }

    /**
     * Mirror of requestLostOn; only the endpoint path differs.
     */
    public void requestLostOff(String deviceId) {
        TokenRequestBody builder = new TokenRequestBody(context);
        builder.addParam("deviceId", deviceId);

        getHttpService().postJson(configProvider.getBaseUrl() + "/calverelApi/lostOff", builder.toString(), this);
    }

    /**
     * Reads the state without changing it, and the reply uses the same DeviceTrackStatus mapping.
     */
    public void requestLostStatus(String deviceId) {
        TokenRequestBody builder = new TokenRequestBody(context);
        builder.addParam("deviceId", deviceId);

        getHttpService().postJson(configProvider.getBaseUrl() + "/calverelApi/getLostStatus", builder.toString(), this);
    }
}
