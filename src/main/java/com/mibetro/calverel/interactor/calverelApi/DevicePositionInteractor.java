/*
 * Posts a device id to the position endpoint and turns the reply into a DevicePosition for the
 * callback given at construction. requestPosition passes this instance as the response listener.
 * parseResult reads the reply's resultBodyObject string and parses it with fastjson.
 */
package com.mibetro.calverel.interactor.calverelApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.model.DevicePosition;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

import callback.ResultCallback;

public class DevicePositionInteractor extends JsonResponseListener<DevicePosition> {


    public DevicePositionInteractor(Context context, ResultCallback<DevicePosition> callback) {
        super(context, callback);
    }

    @Override
    public DevicePosition parseResult(JSONObject rawResult) {
        // optString yields an empty string rather than null when the key is missing.
        String resultBodyObject = rawResult.optString("resultBodyObject");
        return JSON.parseObject(resultBodyObject, DevicePosition.class);
    }

    public void requestPosition(String deviceId) {
        TokenRequestBody builder = new TokenRequestBody(context);
        builder.addParam("deviceId", deviceId);

        getHttpService().postJson(configProvider.getBaseUrl() + "/calverelApi/getPosition", builder.toString(), this);
    }
}
