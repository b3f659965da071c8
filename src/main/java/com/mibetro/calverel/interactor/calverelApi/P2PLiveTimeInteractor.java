/*
 * Posts a device id together with a caller-supplied time value to the living endpoint. The reply's
 * resultBodyObject is mapped onto a P2PLiveTime with fastjson. The instance passes itself as
 * listener, so the result reaches the callback given to the constructor.
 */
package com.mibetro.calverel.interactor.calverelApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.model.P2PLiveTime;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

import callback.ResultCallback;

public class P2PLiveTimeInteractor extends JsonResponseListener<P2PLiveTime> {

    public P2PLiveTimeInteractor(Context context, ResultCallback<P2PLiveTime> callback) {
        super(context, callback);
    }

    @Override
    public P2PLiveTime parseResult(JSONObject rawResult) {
        String resultBodyObject = rawResult.optString("resultBodyObject");
        return JSON.parseObject(resultBodyObject, P2PLiveTime.class);
    }

    public void requestLiving(String deviceId, long time) {
        TokenRequestBody builder = new TokenRequestBody(context);
        builder.addParam("deviceId", deviceId);
        // time is sent as a long exactly as given, with no unit conversion here.
        builder.addParam("time", time);
        getHttpService().postJson(configProvider.getBaseUrl() + "/calverelApi/living", builder.toString(), this);
    }
}
