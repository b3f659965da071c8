package com.mibetro.calverel.interactor.calverelApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.model.ApnResponse;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

import callback.ResultCallback;

/**
 * Looks up the APN entries the cloud knows for a SIM's carrier and network code.
 */
public class ApnApi extends JsonResponseListener<ApnResponse> {

    public ApnApi(Context context, ResultCallback<ApnResponse> callback) {
        super(context, callback);
    }

    @Override
    public ApnResponse parseResult(JSONObject rawResult) {
        // A missing resultBodyObject reaches the parser as an empty string and gives null.
        return JSON.parseObject(rawResult.optString("resultBodyObject"), ApnResponse.class);
    }

    public void getApns(String carrier, String mcc, String mnc) {
        TokenRequestBody builder = new TokenRequestBody(context);
        builder.addParam("carrier", carrier);
        builder.addParam("mcc", mcc);
        builder.addParam("mnc", mnc);
        getHttpService().postJson(configProvider.getBaseUrl() + "/calverelApi/getApns", builder.toString(), this);
    }
}
