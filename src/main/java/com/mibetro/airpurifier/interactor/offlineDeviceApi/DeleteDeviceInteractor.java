/*
 * Sends the signed request that removes a device from the cloud. deleteDevice builds the same
 * AddUpdateDevice body as OfflineDeviceRequest.request and posts it to the deleteDevice endpoint,
 * with this object as the listener. parseResponse ignores the reply body, so any answer the
 * listener hands on reaches the callback as TRUE.
 */
package com.mibetro.airpurifier.interactor.offlineDeviceApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.DataCleaner;
import com.mibetro.midrive.base.service.JsonResponseListener;
import com.mibetro.airpurifier.model.AddUpdateDevice;
import com.mibetro.airpurifier.model.DBDevice;

import org.json.JSONObject;

import callback.ResultCallback;
import app.constants.AppConfig;

public class DeleteDeviceInteractor extends JsonResponseListener<Boolean> {

    public DeleteDeviceInteractor(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResponse(JSONObject jsonResult) {
        // The JSON is not read, so a reply that gets this far counts as success.
        return Boolean.TRUE;
    }

    public void deleteDevice(DBDevice device){
        long ts = System.currentTimeMillis() - AppConfig.timeOffset;
        // The signed text is deviceId, user id and bindTime joined as strings. For example, "A1",
        // 7 and 1000 give "A171000", and a null bindTime adds the text "null".
        String sigSource = device.getDeviceId() + BaseApplication.fromContext(context).getUserToken().getUserID() + device.getBindTime();
        long channelCode = BaseApplication.fromContext(context).getChannelCode();
        AddUpdateDevice addUpdatedevice = new AddUpdateDevice();
        if (BaseApplication.fromContext(context).isAllowedScheme("UUID-token")) {
            addUpdatedevice.setUuid(DataCleaner.getInstance(context).getUuid());
        }
        addUpdatedevice.setToken(BaseApplication.fromContext(context).getUserToken().getToken());
        addUpdatedevice.setDevice(device);
        addUpdatedevice.setChannel(channelCode);
        addUpdatedevice.setTs(String.valueOf(ts));
        // The signature covers channelCode, ts and sigSource, so these three must stay the same
        // values that were put in the body above.
        addUpdatedevice.setSig(new MibetroKeyUtils().sign(channelCode, ts, sigSource));
        // "localData" is excluded from the uploaded JSON
        getHttpService().post(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/deleteDevice", JSON.toJSONString(addUpdatedevice, new PropertyFilter() {
            @Override
            public boolean apply(Object o, String s, Object o1) {
                return !s.equalsIgnoreCase("localData");
            }
        }), this);
    }
}
