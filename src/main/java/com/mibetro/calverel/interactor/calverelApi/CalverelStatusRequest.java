/*
 * Fetches one device's status. getStatus posts the device id in a token body, and parseResult maps
 * the reply's resultBodyObject onto CalverelStatus.
 */
package com.mibetro.calverel.interactor.calverelApi;

import android.content.Context;

import com.mibetro.calverel.model.CalverelStatus;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;
import callback.ResultCallback;

import org.json.JSONObject;

public class CalverelStatusRequest extends JsonResponseListener<CalverelStatus> {

    public CalverelStatusRequest(Context context, ResultCallback<CalverelStatus> listener) {
        super(context, listener);
    }

    @Override
    public CalverelStatus parseResult(JSONObject rootObject) {
        // resultBodyObject is read as text with optString, which gives an empty string for a
        // missing key, and fastjson then parses that text.
        return com.alibaba.fastjson.JSON.parseObject(rootObject.optString("resultBodyObject"), CalverelStatus.class);
    }


    /**
     * Posts the device id to getCalverelStatus.
     */
    public void getStatus(String deviceId) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("deviceId", deviceId);
        // 请求接口
        getHttpService().postJson(configProvider.getBaseUrl() + "/calverelApi/getCalverelStatus", tokenRequestBody.toString(), this);
    }

}
