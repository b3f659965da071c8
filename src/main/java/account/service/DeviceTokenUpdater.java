/*
 * Sends the device's push token to the host's device-token endpoint and binds the reply's
 * resultBodyObject into a DeviceTokenResponse with fastjson. The request body is a
 * TokenRequestBody built from this listener's context, with the token added as deviceToken.
 */
package account.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.DeviceTokenResponse;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;

import org.json.JSONObject;

public class DeviceTokenUpdater extends JsonResponseListener<DeviceTokenResponse> {
    public DeviceTokenUpdater(Context context, ResultCallback<DeviceTokenResponse> resultCallback) {
        super(context, resultCallback);
    }

    public void updateDeviceToken(String token) {
        TokenRequestBody body = new TokenRequestBody(this.context);
        body.addParam("deviceToken", token);
        getHttpService().postJson(AppConfigManager.getInstance().getHost() + "/accountApi/V2/updateDeviceToken", body.toString(), this);
    }

    @Override
    public DeviceTokenResponse parseResponse(JSONObject content) {
        // The body comes as JSON text inside resultBodyObject, so it is read as a string first and
        // then bound to the model class.
        return JSON.parseObject(content.optString("resultBodyObject"), DeviceTokenResponse.class);
    }
}
