/*
 * Links an offline device to an account car on the server: bindAccountCar posts deviceId,
 * accountCarId and bindType in a TokenRequestBody, and parseResponse returns Boolean.TRUE for any
 * reply it is given, without reading its content.
 */
package com.mibetro.tirepressure.interactor.offlineDeviceApi;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

import callback.ResultCallback;

public class BindAccountCarTask extends JsonResponseListener<Boolean> {

    public BindAccountCarTask(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResponse(JSONObject jsonResult) {
        return Boolean.TRUE;
    }

    public void bindAccountCar(String deviceId, long accountCarId, int bindType) {
        // bindType is sent exactly as given; no range check happens here.
        TokenRequestBody param = new TokenRequestBody(context);
        param.addParam("deviceId", deviceId);
        param.addParam("accountCarId", accountCarId);
        param.addParam("bindType", bindType);
        getHttpService().post(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/offlineDeviceBindAccountCar",
                param.toString(), this);
    }
}
