/*
 * Posts deviceId and accountCarId in a TokenRequestBody to debindOfflineDeviceAccountCar. This
 * object both sends the request and acts as the listener whose parseResponse result goes to the
 * callback.
 */
package com.mibetro.airpurifier.interactor.offlineDeviceApi;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

import callback.ResultCallback;

/** Removes the binding between an offline device and a car. Any successful response maps to TRUE. */
public class UnbindCarInteractor extends JsonResponseListener<Boolean> {

    public UnbindCarInteractor(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResponse(JSONObject jsonResult) {
        return Boolean.TRUE;
    }

    /**
     * Takes the id rather than a DBDevice, so no stored device is needed. The reply body is never
     * read.
     */
    public void unbindCar(String deviceId, long accountCarId) {
        TokenRequestBody param = new TokenRequestBody(context);
        param.addParam("deviceId", deviceId);
        param.addParam("accountCarId", accountCarId);
        getHttpService().post(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/debindOfflineDeviceAccountCar",
                param.toString(), this);
    }
}
