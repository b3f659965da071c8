/*
 * Requests a token for a device. requestTutkToken posts the given imei under the deviceId key,
 * with this instance as listener. parseResult maps the reply's resultBodyObject onto a TutkToken
 * with fastjson.
 */
package com.mibetro.calverel.interactor.calverelApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.model.TutkToken;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

import callback.ResultCallback;

public class TutkTokenInteractor extends JsonResponseListener<TutkToken> {


    public TutkTokenInteractor(Context context, ResultCallback<TutkToken> callback) {
        super(context, callback);
    }

    @Override
    public TutkToken parseResult(JSONObject rawResult) {
        String resultBodyObject = rawResult.optString("resultBodyObject");
        return JSON.parseObject(resultBodyObject, TutkToken.class);
    }

    public void requestTutkToken(String imei) {
        TokenRequestBody builder = new TokenRequestBody(context);
        // The imei argument is sent as deviceId, the same key the other device requests use.
        builder.addParam("deviceId", imei);

        getHttpService().postJson(configProvider.getBaseUrl() + "/calverelApi/getTutkToken", builder.toString(), this);
    }

}
