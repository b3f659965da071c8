/*
 * Removes the link between an offline device and an account car, the counterpart of
 * BindAccountCarTask. debindAccountCar posts deviceId and accountCarId, without a bindType, and
 * parseResponse returns Boolean.TRUE for any reply it receives.
 */
package com.mibetro.tirepressure.interactor.offlineDeviceApi;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

import callback.ResultCallback;

public class UnbindAccountCarTask extends JsonResponseListener<Boolean> {

    public UnbindAccountCarTask(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResponse(JSONObject jsonResult) {
        return Boolean.TRUE;
    }

    public void debindAccountCar(String deviceId, long accountCarId) {
        TokenRequestBody param = new TokenRequestBody(context);
        param.addParam("deviceId", deviceId);
        param.addParam("accountCarId", accountCarId);
        getHttpService().post(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/debindOfflineDeviceAccountCar",
                param.toString(), this);
    }
}
