/*
 * Posts a token-signed request carrying a device id to the cloud's SIM search path and hands the
 * parsed SimCardInfo list to the callback. fetchSimCards starts the call with this object as the
 * listener, so the reply comes back through parseResult, which turns the resultBodyObject text
 * into the list.
 */
package com.mibetro.calverel.interactor.calverelApi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.model.SimCardInfo;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

import java.util.List;

import callback.ResultCallback;

/**
 * Looks up the SIM cards (data plans) of a camera's 4G module.
 */
public class CameraNetwork extends JsonResponseListener<List<SimCardInfo>> {

    public CameraNetwork(Context context, ResultCallback<List<SimCardInfo>> callback) {
        super(context, callback);
    }

    @Override
    public List<SimCardInfo> parseResult(JSONObject rawResult) {
        String body = rawResult.optString("resultBodyObject");
        // An absent or empty body gives null rather than an empty list, so callers must handle
        // null.
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        return JSON.parseArray(body, SimCardInfo.class);
    }

    public void fetchSimCards(String deviceId) {
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("deviceId", deviceId);
        getHttpService().postJson(configProvider.getBaseUrl() + CalveRelConstants.PATH_SIM_HOMESTREAM_SEARCH, body.toString(), this);
    }
}
