/*
 * Loads the list of edog settings. fetchEdogConfig posts a token-only body, and parseResponse
 * reads "configList" from inside "resultBodyObject" and parses it into a list of EdogStatus for
 * the callback.
 */
package com.mibetro.calverel.interactor.offlineDeviceApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.model.EdogStatus;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取edog配置列表
 */

public class EdogConfig extends JsonResponseListener<List<EdogStatus>> {

    public EdogConfig(Context context, ResultCallback<List<EdogStatus>> callback) {
        super(context, callback);
    }

    @Override
    public List<EdogStatus> parseResponse(JSONObject response) {
        try {
            // resultBodyObject must be a JSON object, because getJSONObject throws when it is
            // missing or of another type. configList is read with optString, so a missing list
            // reaches the parser as an empty string.
            return JSON.parseArray(response.getJSONObject("resultBodyObject").optString("configList"), EdogStatus.class);
        } catch (JSONException e) {
            e.printStackTrace();
            // When resultBodyObject is absent or is not an object, the callback gets an empty list
            // instead of an error.
            return new ArrayList<>();
        }
    }

    public void fetchEdogConfig() {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        // No parameters are added beyond what TokenRequestBody builds from the context.
        getHttpService().post(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/getEdogConfig", tokenRequestBody.toString(), this);
    }

}
