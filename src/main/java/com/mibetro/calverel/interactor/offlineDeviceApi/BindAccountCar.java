/*
 * Links a device to an account car on the server. bindAccountCar posts the device ID, the account
 * car ID and the bind type in a token-carrying body, with this object as the listener.
 */
package com.mibetro.calverel.interactor.offlineDeviceApi;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import org.json.JSONObject;

public class BindAccountCar extends JsonResponseListener<Boolean> {
    public BindAccountCar(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
        // Lets ARouter inject this object's annotated fields right after construction.
        ARouter.getInstance().inject(this);
    }

    public void bindAccountCar(String deviceId, long accountCarId, int bindType) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("deviceId", deviceId);
        tokenRequestBody.addParam("accountCarId", accountCarId);
        tokenRequestBody.addParam("bindType", bindType);
        getHttpService().post(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/offlineDeviceBindAccountCar", tokenRequestBody.toString(), this);
    }

    @Override
    public Boolean parseResponse(JSONObject response) {
        // Any response that reaches parsing counts as success, and its body is never read.
        return true;
    }
}
