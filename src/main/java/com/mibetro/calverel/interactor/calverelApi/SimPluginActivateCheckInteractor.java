/*
 * Asks about SIM plugin activation for a device. requestActivateCheck posts the device id and
 * plugin id to the dashcam check endpoint. parseResult maps the reply's resultBodyObject onto a
 * SimPluginStatus for the constructor's callback.
 */
package com.mibetro.calverel.interactor.calverelApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.model.SimPluginStatus;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

import callback.ResultCallback;

public class SimPluginActivateCheckInteractor extends JsonResponseListener<SimPluginStatus> {

    public SimPluginActivateCheckInteractor(Context context, ResultCallback<SimPluginStatus> callback) {
        super(context, callback);
    }

    @Override
    public SimPluginStatus parseResult(JSONObject rawResult) {
        String resultBodyObject = rawResult.optString("resultBodyObject");
        return JSON.parseObject(resultBodyObject, SimPluginStatus.class);
    }
    public void requestActivateCheck(String deviceId, String simPluginDeviceId) {
        TokenRequestBody builder = new TokenRequestBody(context);
        builder.addParam("deviceId", deviceId);
        // The plugin id travels under the key pluginDeviceId, the same key the activate and debind
        // requests use.
        builder.addParam("pluginDeviceId", simPluginDeviceId);

        getHttpService().postJson(configProvider.getBaseUrl() + "/dashcamApi/activateCheckV2", builder.toString(), this);
    }
}
