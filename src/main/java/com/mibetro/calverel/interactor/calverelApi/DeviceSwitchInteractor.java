/*
 * Fetches the switch settings of one device. requestDeviceSwitch puts the device id into a
 * TokenRequestBody built from the context and posts it to the switch endpoint, with this instance
 * as listener. parseResult then maps the reply's resultBodyObject string onto a DeviceSwitch with
 * fastjson, for the callback given at construction.
 */
package com.mibetro.calverel.interactor.calverelApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.model.DeviceSwitch;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

import callback.ResultCallback;

public class DeviceSwitchInteractor extends JsonResponseListener<DeviceSwitch> {

    public DeviceSwitchInteractor(Context context, ResultCallback<DeviceSwitch> callback) {
        super(context, callback);
    }

    @Override
    public DeviceSwitch parseResult(JSONObject rawResult) {
        String resultBodyObject = rawResult.optString("resultBodyObject");
        return JSON.parseObject(resultBodyObject, DeviceSwitch.class);
    }

    public void requestDeviceSwitch(String deviceId) {
        TokenRequestBody builder = new TokenRequestBody(context);
        builder.addParam("deviceId", deviceId);

        getHttpService().postJson(configProvider.getBaseUrl() + "/deviceSwitchApi/getDeviceSwitch", builder.toString(), this);
    }
}
