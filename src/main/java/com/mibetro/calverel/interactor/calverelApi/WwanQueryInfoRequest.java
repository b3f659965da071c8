package com.mibetro.calverel.interactor.calverelApi;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

import callback.ResultCallback;

/**
 * Queries the cloud's view of a device's 4G module and SIM. A SIM problem comes back as a
 * failure code, which the diagnosis maps to its result pages.
 */
public class WwanQueryInfoRequest extends JsonResponseListener<Boolean> {

    public WwanQueryInfoRequest(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(JSONObject rootObject) {
        return rootObject.optBoolean("resultBodyObject");
    }

    public void queryInfo(String wwanDid, String imsi) {
        TokenRequestBody builder = new TokenRequestBody(context);
        builder.addParam("wwanDid", wwanDid);
        builder.addParam("imsi", imsi);
        getHttpService().postJson(configProvider.getBaseUrl() + "/calverelApi/wwanQueryInfo", builder.toString(), this);
    }
}
