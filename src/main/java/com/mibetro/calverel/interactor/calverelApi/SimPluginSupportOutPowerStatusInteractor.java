/*
 * Queries the support-out-power endpoint with a device id and returns the reply's resultBodyObject
 * as a Boolean.
 */
package com.mibetro.calverel.interactor.calverelApi;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

import callback.ResultCallback;

public class SimPluginSupportOutPowerStatusInteractor extends JsonResponseListener<Boolean> {

    public SimPluginSupportOutPowerStatusInteractor(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(JSONObject rawResult) {
        // optBoolean gives false when resultBodyObject is missing or not a boolean, so an
        // unexpected reply reads as false.
        return rawResult.optBoolean("resultBodyObject");
    }

    /**
     * @param deviceId
     */
    public void requestSupportOutPower(String deviceId) {
        TokenRequestBody builder = new TokenRequestBody(context);
        // This sends deviceId, while the other interactor on this path sends simPluginDeviceId.
        builder.addParam("deviceId", deviceId);

        getHttpService().postJson(configProvider.getBaseUrl() + "/offlineDeviceApi/V3/simPluginSupportOutPower", builder.toString(), this);
    }
}
