/*
 * Abstract base for geofence calls. It defines no parseResult, so each subclass decides what T a
 * reply becomes. Every method builds a fresh token body and posts it to a fenceApi endpoint with
 * this object as the listener. createFence and updateFence send the whole DeviceFence; deleteFence
 * and getFence send only the device id; updateFenceStatus adds an on/off flag.
 */
package com.mibetro.calverel.interactor.calverelApi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.model.DeviceFence;
import com.mibetro.calverel.utils.JsonUtils;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;
import callback.ResultCallback;

public abstract class FenceRequest<T> extends JsonResponseListener<T> {

    public FenceRequest(Context context, ResultCallback<T> listener) {
        super(context, listener);
    }

    public void createFence(DeviceFence deviceFence) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        // An empty or null poi or address is replaced with an empty string before serialising, so
        // those fields go out as empty text rather than null. This changes the DeviceFence that
        // the caller passed in.
        if (TextUtils.isEmpty(deviceFence.getPoi())) {
            deviceFence.setPoi("");
        }
        if (TextUtils.isEmpty(deviceFence.getAddress())) {
            deviceFence.setAddress("");
        }
        // createFence hands addParams a fastjson JSONObject built by JSON.toJSON, while
        // updateFence passes the string from JsonUtils.toJson instead.
        tokenRequestBody.addParams((com.alibaba.fastjson.JSONObject) JSON.toJSON(deviceFence));
        // 请求接口
        getHttpService().postJson(configProvider.getBaseUrl() + "/fenceApi/createFence", tokenRequestBody.toString(), this);
    }

    public void deleteFence(String deviceId) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("deviceId", deviceId);
        // 请求接口
        getHttpService().postJson(configProvider.getBaseUrl() + "/fenceApi/deleteFence", tokenRequestBody.toString(), this);

    }

    public void updateFence(DeviceFence deviceFence) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        if (TextUtils.isEmpty(deviceFence.getPoi())) {
            deviceFence.setPoi("");
        }
        if (TextUtils.isEmpty(deviceFence.getAddress())) {
            deviceFence.setAddress("");
        }
        // Blank fields are handled the same way as in createFence, but the fence is serialised
        // through JsonUtils.toJson.
        tokenRequestBody.addParams(JsonUtils.toJson(deviceFence));
        // 请求接口
        getHttpService().postJson(configProvider.getBaseUrl() + "/fenceApi/updateFence", tokenRequestBody.toString(), this);
    }

    public void getFence(String deviceId) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("deviceId", deviceId);
        // 请求接口
        getHttpService().postJson(configProvider.getBaseUrl() + "/fenceApi/getFence", tokenRequestBody.toString(), this);

    }


    public void updateFenceStatus(String deviceId, boolean status) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("deviceId", deviceId);
        // status is the new on/off value for the device's fence.
        tokenRequestBody.addParam("status", status);
        // 请求接口
        getHttpService().postJson(configProvider.getBaseUrl() + "/fenceApi/updateFenceStatus", tokenRequestBody.toString(), this);
    }
}
