/*
 * Posts a SIM plugin id to the support-out-power endpoint and reports true whenever the reply is
 * parsed.
 */
package com.mibetro.calverel.interactor.calverelApi;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

import callback.ResultCallback;

public class SimPluginSupportOutPowerInteractor extends JsonResponseListener<Boolean> {

    public SimPluginSupportOutPowerInteractor(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(JSONObject rawResult) {
        // The response body is not read.
        return true;
    }

    /**
     * @param simPluginDeviceId
     */
    public void requestSupportOutPower(String simPluginDeviceId) {
        TokenRequestBody builder = new TokenRequestBody(context);
        // Sends the id under simPluginDeviceId; the status interactor posts to the same path but
        // with a deviceId key.
        builder.addParam("simPluginDeviceId", simPluginDeviceId);

        getHttpService().postJson(configProvider.getBaseUrl() + "/offlineDeviceApi/V3/simPluginSupportOutPower", builder.toString(), this);
    }
}
