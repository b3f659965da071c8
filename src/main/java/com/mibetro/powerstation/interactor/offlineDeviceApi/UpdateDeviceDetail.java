/*
 * Sends a device's new nickname to the server. requestUpdateDetail posts the device id and
 * nickname with this object as the listener. parseResult returns the Boolean that the server puts
 * in resultBodyObject.
 */
package com.mibetro.powerstation.interactor.offlineDeviceApi;

import android.content.Context;

import callback.ResultCallback;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;
import com.mibetro.powerstation.model.DBDevice;

import org.json.JSONObject;

public class UpdateDeviceDetail extends JsonResponseListener<Boolean> {

    public UpdateDeviceDetail(Context context, ResultCallback<Boolean> result) {
        super(context, result);
    }

    @Override
    public Boolean parseResult(JSONObject jsonObj) {
        // Unlike the report and delete requests, the result comes from the reply body, not a fixed
        // true.
        return JSON.parseObject(jsonObj.optString("resultBodyObject"), Boolean.class);
    }

    public void requestUpdateDetail(DBDevice device) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        // The local device id is sent under the parameter name offlineDeviceId.
        tokenRequestBody.addParam("offlineDeviceId", device.getDeviceId());
        tokenRequestBody.addParam("deviceNickName", device.getNickName());
        getHttpService().post(
                configProvider.getBaseUrl() + "/offlineDeviceApi/V2/updateDeviceDetail", tokenRequestBody.toString(), this);
    }
}
