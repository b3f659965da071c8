/*
 * Activates a SIM plugin for a device by posting both ids, with this instance as listener.
 */
package com.mibetro.calverel.interactor.calverelApi;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

import callback.ResultCallback;

public class SimPluginActivateInteractor extends JsonResponseListener<Boolean> {

    public SimPluginActivateInteractor(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(JSONObject rawResult) {
        // Ignores the response body and returns true, so the callback only learns that a reply was
        // parsed, never a flag from the server.
        return true;
    }

    public void requestActivate(String deviceId, String simPluginDeviceId) {
        TokenRequestBody builder = new TokenRequestBody(context);
        builder.addParam("deviceId", deviceId);
        builder.addParam("pluginDeviceId", simPluginDeviceId);

        getHttpService().postJson(configProvider.getBaseUrl() + "/calverelApi/simPluginActivate", builder.toString(), this);
    }
}
