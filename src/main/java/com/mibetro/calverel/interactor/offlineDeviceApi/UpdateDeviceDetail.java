/*
 * Renames a device on the server. updateNickName posts the offline device ID and the new nickname
 * in a token body to the V3 updateDeviceDetail endpoint, and a response that reaches parsing is
 * reported as true.
 */
package com.mibetro.calverel.interactor.offlineDeviceApi;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import org.json.JSONObject;

public class UpdateDeviceDetail extends JsonResponseListener<Boolean> {
    public UpdateDeviceDetail(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    public void updateNickName(String offlineDeviceId, String deviceNickName) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        // This endpoint takes the ID under the key "offlineDeviceId", not "deviceId" as the other
        // calls do.
        tokenRequestBody.addParam("offlineDeviceId", offlineDeviceId);
        tokenRequestBody.addParam("deviceNickName", deviceNickName);
        getHttpService().post(configProvider.getBaseUrl() + "/offlineDeviceApi/V3/updateDeviceDetail", tokenRequestBody.toString(), this);
    }

    @Override
    public Boolean parseResponse(JSONObject response) {
        return true;
    }
}
