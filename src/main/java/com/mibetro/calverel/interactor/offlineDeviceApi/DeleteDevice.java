/*
 * Asks the server to delete one device, using the same request shape as the add-or-update call.
 * The request holds a token, the device, the channel, an adjusted timestamp, a signature and an
 * optional uuid, and is serialized without localData. Success is reported as true and the response
 * body is not read.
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
 * 删除设备
 */

public class DeleteDevice extends JsonResponseListener<Boolean> {

    public DeleteDevice(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResponse(JSONObject response) {
        return true;
    }

    public void deleteDevice(DBDevice device) {
        // Subtracting the stored server time difference puts ts on the server's clock. This ts
        // feeds both the ts field and the signature call.
        long ts = System.currentTimeMillis() - AppConfig.serverTimeDiff;

        // The concatenation order is device ID, user ID, bind time; for example "dev1", 42 and
        // 1000 yield "dev1421000". Changing the order changes the signature input.
        String challenge = device.getDeviceId() + BaseApplication.fromContext(context).getUserToken().getUserID() + device.getBindTime();

        long channel = BaseApplication.fromContext(context).getChannelCode();
        UpdateDeviceRequest updateDeviceRequest = new UpdateDeviceRequest();
        updateDeviceRequest.setToken(BaseApplication.fromContext(context).getUserToken().getToken());
        updateDeviceRequest.setDevice(device);
        updateDeviceRequest.setChannel(channel);
        updateDeviceRequest.setTs(String.valueOf(ts));
        // The signature call takes channel, ts and challenge in that order, matching the values
        // already set on the request.
        updateDeviceRequest.setSig(new MibetroKeyUtils().b(channel, ts, challenge));
        if (BaseApplication.fromContext(context).isAllowedScheme("UUID-token")) {
            updateDeviceRequest.setUuid(DataCleaner.getInstance(context).getUuid());
        }
        // The whole device object is sent in the body, not just its ID.
        getHttpService().post(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/deleteDevice", JSON.toJSONString(updateDeviceRequest, new PropertyFilter() {
            @Override
            public boolean apply(Object o, String name, Object value) {
                // Returning false for localData, in any letter case, keeps that property out of
                // the JSON.
                return !name.equalsIgnoreCase("localData");
            }
        }), this);
    }

}
