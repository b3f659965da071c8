/*
 * Looks up SIM plugin details. requestSimPluginDetail posts the given imei under the deviceId key.
 * parseResult maps the reply's resultBodyObject onto a SimPluginDetail with fastjson for the
 * constructor's callback.
 */
package com.mibetro.calverel.interactor.calverelApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.model.SimPluginDetail;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

import callback.ResultCallback;

public class SimPluginDetailInteractor extends JsonResponseListener<SimPluginDetail> {


    public SimPluginDetailInteractor(Context context, ResultCallback<SimPluginDetail> callback) {
        super(context, callback);
    }

    @Override
    public SimPluginDetail parseResult(JSONObject rawResult) {
        String resultBodyObject = rawResult.optString("resultBodyObject");
        return JSON.parseObject(resultBodyObject, SimPluginDetail.class);
    }

    public void requestSimPluginDetail(String imei) {
        TokenRequestBody builder = new TokenRequestBody(context);
        // The parameter is named imei, but the server receives it as deviceId.
        builder.addParam("deviceId", imei);

        getHttpService().postJson(configProvider.getBaseUrl() + "/calverelApi/getSimPluginDetail", builder.toString(), this);
    }
}
