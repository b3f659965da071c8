package com.mibetro.calverel.interactor.calverelApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.model.ApnResponse;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

import callback.ResultCallback;

/**
 * Fetches the network config a 4G device needs to reach the cloud; the caller uses its DNS hosts
 * (host, ip pairs).
 */
public class ApnConfigInteractor extends JsonResponseListener<ApnResponse> {

    public ApnConfigInteractor(Context context, ResultCallback<ApnResponse> callback) {
        super(context, callback);
    }

    @Override
    public ApnResponse parseResult(JSONObject rawResult) {
        return JSON.parseObject(rawResult.optString("resultBodyObject"), ApnResponse.class);
    }

    public void request() {
        TokenRequestBody builder = new TokenRequestBody(context);
        getHttpService().postJson(configProvider.getBaseUrl() + "/calverelApi/getNetConfig", builder.toString(), this);
    }
}
