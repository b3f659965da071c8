/*
 * Posts one request that binds a device to an account car, for a caller that supplies a
 * ResultCallback of Boolean.
 */
package com.mibetro.airpurifier.interactor.offlineDeviceApi;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

import callback.ResultCallback;

/** Binds an offline device to one of the account's cars. Any successful response maps to TRUE. */
public class BindCarInteractor extends JsonResponseListener<Boolean> {

    public BindCarInteractor(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResponse(JSONObject jsonResult) {
        // The JSON body is not read, so any response that reaches this method becomes TRUE.
        return Boolean.TRUE;
    }

    public void bindCar(String deviceId, long accountCarId, int bindType) {
        // The three values go into a token request body, whose string form is posted to the base
        // URL plus the bind path, with this object passed as the listener.
        TokenRequestBody param = new TokenRequestBody(context);
        param.addParam("deviceId", deviceId);
        param.addParam("accountCarId", accountCarId);
        param.addParam("bindType", bindType);
        getHttpService().post(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/offlineDeviceBindAccountCar",
                param.toString(), this);
    }
}
