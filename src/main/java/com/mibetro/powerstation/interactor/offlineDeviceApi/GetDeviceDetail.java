/*
 * Fetches the full detail of one offline device. requestDeviceDetail posts the device id in a
 * token request body with this object as the listener. parseResult maps the resultBodyObject
 * string of the reply into a DeviceWholeDetail through JsonUtils.
 */
package com.mibetro.powerstation.interactor.offlineDeviceApi;

import android.content.Context;

import callback.ResultCallback;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;
import com.mibetro.midrive.base.utils.JsonUtils;
import com.mibetro.powerstation.model.DeviceWholeDetail;

import org.json.JSONObject;

public class GetDeviceDetail extends JsonResponseListener<DeviceWholeDetail> {

    public GetDeviceDetail(Context context, ResultCallback<DeviceWholeDetail> result) {
        super(context, result);
    }

    @Override
    public DeviceWholeDetail parseResult(JSONObject jsonObj) {
        // Whatever JsonUtils.fromJson returns for that string, including null, is passed on
        // unchanged.
        return JsonUtils.fromJson(jsonObj.optString("resultBodyObject"), DeviceWholeDetail.class);
    }

    public void requestDeviceDetail(String deviceId) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("deviceId", deviceId);
        getHttpService().post(
                configProvider.getBaseUrl() + "/offlineDeviceApi/V2/getDeviceDetail", tokenRequestBody.toString(), this);
    }
}
