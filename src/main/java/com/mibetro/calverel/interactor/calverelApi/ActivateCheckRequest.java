/*
 * Asks the server whether a plugin device is active for a device. checkActivation posts both ids
 * in a token body to the activateCheck endpoint and registers this object as the response
 * listener. parseResult reads the reply's resultBodyObject as a Boolean.
 */
package com.mibetro.calverel.interactor.calverelApi;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;
import callback.ResultCallback;

import org.json.JSONObject;

/**
 * 检查插件是否激活
 */
public class ActivateCheckRequest extends JsonResponseListener<Boolean> {


    public ActivateCheckRequest(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }


    public void checkActivation(String pluginDeviceId, String deviceId) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("pluginDeviceId", pluginDeviceId);
        tokenRequestBody.addParam("deviceId", deviceId);
        // 请求接口
        getHttpService().postJson(configProvider.getBaseUrl() + "/calverelApi/activateCheck", tokenRequestBody.toString(), this);
    }

    @Override
    public Boolean parseResult(JSONObject rootObject) {
        // optBoolean gives false when resultBodyObject is missing or is not a boolean, so such a
        // reply looks the same as an explicit false.
        return rootObject.optBoolean("resultBodyObject");
    }


}
