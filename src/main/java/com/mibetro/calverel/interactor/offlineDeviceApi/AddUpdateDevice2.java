/*
 * Sends one device record to the server's add-or-update endpoint and hands the server's copy back
 * as a DBDevice. submit builds an UpdateDeviceRequest from the device, the user token and the
 * channel code, then posts it as JSON with this object as the listener. The inherited flow then
 * calls parseResponse and passes the result to the callback.
 */
package com.mibetro.calverel.interactor.offlineDeviceApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.model.UpdateDeviceRequest;
import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.DataCleaner;
import com.mibetro.midrive.base.service.JsonResponseListener;

import callback.ResultCallback;
import app.constants.AppConfig;

import org.json.JSONObject;

/**
 * 添加/更新一个离线的设备
 */

public class AddUpdateDevice2 extends JsonResponseListener<DBDevice> {

    public AddUpdateDevice2(Context context, ResultCallback<DBDevice> callback) {
        super(context, callback);
    }

    @Override
    public DBDevice parseResponse(JSONObject response) {
        // The device arrives as a JSON string under "resultBodyObject". If that key is absent,
        // optString passes an empty string to the parser.
        return JSON.parseObject(response.optString("resultBodyObject"), DBDevice.class);
    }

    public void submit(DBDevice device) {
        // The local clock is shifted by AppConfig.serverTimeDiff. This one ts value is used both
        // for the request's ts field and as an input to the signature call below.
        long ts = System.currentTimeMillis()- AppConfig.serverTimeDiff;

        // The challenge is plain concatenation of device ID, user ID and bind time, in that order;
        // for example "dev1", 42 and 1000 give "dev1421000". getUserToken() must return a non-null
        // token here, or this line throws.
        String challenge = device.getDeviceId() + BaseApplication.fromContext(context).getUserToken().getUserID() + device.getBindTime();

        long channel = BaseApplication.fromContext(context).getChannelCode();
        UpdateDeviceRequest updateDeviceRequest = new UpdateDeviceRequest();
        updateDeviceRequest.setToken(BaseApplication.fromContext(context).getUserToken().getToken());
        updateDeviceRequest.setDevice(device);
        updateDeviceRequest.setChannel(channel);
        updateDeviceRequest.setTs(String.valueOf(ts));
        // The signature is computed from the same channel, ts and challenge values that are set on
        // the request.
        updateDeviceRequest.setSig(new MibetroKeyUtils().b(channel, ts, challenge));
        // uuid is set only when the application allows the "UUID-token" scheme. Otherwise it keeps
        // whatever value UpdateDeviceRequest starts with.
        if (BaseApplication.fromContext(context).isAllowedScheme("UUID-token")) {
            updateDeviceRequest.setUuid(DataCleaner.getInstance(context).getUuid());
        }
        getHttpService().post(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/addUpdateDevice", JSON.toJSONString(updateDeviceRequest, new PropertyFilter() {
            @Override
            public boolean apply(Object o, String name, Object value) {
                // Any property named localData, in any letter case, is left out of the posted
                // JSON.
                return !name.equalsIgnoreCase("localData");
            }
        }), this);
    }
}
