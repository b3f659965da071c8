/*
 * Removes the link between a device and an account car. debindAccountCar posts both IDs in a token
 * body to the V2 endpoint, and any response that reaches parsing is reported as true.
 */
package com.mibetro.calverel.interactor.offlineDeviceApi;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import org.json.JSONObject;

public class DebindAccountCar extends JsonResponseListener<Boolean> {

    public DebindAccountCar(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    /**
     * Unlike binding, no bind type is sent; the two IDs alone identify the link.
     */
    public void debindAccountCar(String deviceId, long accountCarId) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("deviceId", deviceId);
        tokenRequestBody.addParam("accountCarId", accountCarId);
        getHttpService().post(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/debindOfflineDeviceAccountCar", tokenRequestBody.toString(), this);
    }

    @Override
    public Boolean parseResponse(JSONObject response) {
        return true;
    }
}
