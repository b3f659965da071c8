/*
 * Sends one IMSI to the cloud's imsiCheck endpoint and reports the boolean verdict through the
 * callback; check starts the post and the base listener routes the reply into parseResult.
 */
package com.mibetro.calverel.interactor.calverelApi;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

import callback.ResultCallback;

/**
 * Asks the cloud whether a SIM, by its IMSI, is one the 4G service accepts.
 */
public class ImsiCheckInteractor extends JsonResponseListener<Boolean> {

    public ImsiCheckInteractor(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(JSONObject rootObject) {
        // optBoolean yields false when resultBodyObject is missing or cannot be read as a boolean,
        // so any unexpected reply reads as a rejected SIM.
        return rootObject.optBoolean("resultBodyObject");
    }

    public void check(String imsi) {
        TokenRequestBody builder = new TokenRequestBody(context);
        builder.addParam("imsi", imsi);
        getHttpService().postJson(configProvider.getBaseUrl() + "/calverelApi/imsiCheck", builder.toString(), this);
    }
}
