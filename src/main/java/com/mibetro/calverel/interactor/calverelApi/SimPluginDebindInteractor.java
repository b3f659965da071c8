/*
 * Unbinds a SIM plugin from a device by posting both ids to the debind endpoint, with this
 * instance as listener.
 */
package com.mibetro.calverel.interactor.calverelApi;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

import callback.ResultCallback;

public class SimPluginDebindInteractor extends JsonResponseListener<Boolean> {

    public SimPluginDebindInteractor(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(JSONObject rawResult) {
        // Returns true without reading rawResult, so the Boolean carries no verdict from the
        // server.
        return true;
    }

    public void requestDebind(String deviceId, String simPluginDeviceId) {
        TokenRequestBody builder = new TokenRequestBody(context);
        builder.addParam("deviceId", deviceId);
        // Uses the same two keys as the activate request, so the plugin id goes under
        // pluginDeviceId.
        builder.addParam("pluginDeviceId", simPluginDeviceId);

        getHttpService().postJson(configProvider.getBaseUrl() + "/calverelApi/simPluginDebind", builder.toString(), this);
    }
}
