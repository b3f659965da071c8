/*
 * Sends new switch settings for a device and reports the server's answer as a Boolean.
 * requestSetSwitch builds the token body and posts it with this instance as listener. parseResult
 * reads resultBodyObject as a boolean.
 */
package com.mibetro.calverel.interactor.calverelApi;

import android.content.Context;

import com.mibetro.calverel.model.DeviceSwitch;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import java.util.List;

import org.json.JSONObject;

import callback.ResultCallback;

public class DeviceSwitchUpdateInteractor extends JsonResponseListener<Boolean> {

    public DeviceSwitchUpdateInteractor(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(JSONObject rawResult) {
        // optBoolean gives false when the key is absent, so a reply without it reads as false.
        return rawResult.optBoolean("resultBodyObject");
    }

    public void requestSetSwitch(String deviceId, boolean enable, List<DeviceSwitch.SwitchDetail> details) {
        TokenRequestBody builder = new TokenRequestBody(context);
        builder.addParam("monitorVedioUpload", enable);
        // A null or empty list leaves the details key out of the body instead of sending an empty
        // array.
        if (details != null && details.size() > 0) {
            builder.addParam("details", details);
        }
        builder.addParam("deviceId", deviceId);

        getHttpService().postJson(configProvider.getBaseUrl() + "/deviceSwitchApi/setDeviceSwitch", builder.toString(), this);
    }
}
