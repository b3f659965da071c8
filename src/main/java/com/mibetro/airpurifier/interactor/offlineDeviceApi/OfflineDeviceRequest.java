/*
 * Creates or updates one device in the cloud and returns the server's copy of it. request signs an
 * AddUpdateDevice body built from the device, the user token and the channel, then posts it to
 * addUpdateDevice. parseResponse turns the reply's resultBodyObject into a DBDevice for the
 * callback. reportDevice is only a second name for request.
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

public class OfflineDeviceRequest extends JsonResponseListener<DBDevice> {

    public OfflineDeviceRequest(Context context, ResultCallback<DBDevice> callback) {
        super(context, callback);
    }

    @Override
    public DBDevice parseResponse(JSONObject jsonResult) {
        // optString gives the field as JSON text whether the server sent an object or a string,
        // and fastjson then maps that text onto DBDevice.
        DBDevice device = JSON.parseObject(jsonResult.optString("resultBodyObject"), DBDevice.class);
        return device;
    }

    /** Uploads a device that was bound while offline; same request as {@link #request}. */
    public void reportDevice(DBDevice device) {
        request(device);
    }

    public void request(DBDevice device){
        // The same ts value goes into the body and into the signature. It is the current clock
        // shifted by AppConfig.timeOffset.
        long ts = System.currentTimeMillis() - AppConfig.timeOffset;
        String sigSource = device.getDeviceId() + BaseApplication.fromContext(context).getUserToken().getUserID() + device.getBindTime();
        long channelCode = BaseApplication.fromContext(context).getChannelCode();
        AddUpdateDevice addUpdatedevice = new AddUpdateDevice();
        // Without the UUID-token scheme, uuid stays null, and by default fastjson leaves null
        // properties out of the JSON.
        if (BaseApplication.fromContext(context).isAllowedScheme("UUID-token")) {
            addUpdatedevice.setUuid(DataCleaner.getInstance(context).getUuid());
        }
        addUpdatedevice.setToken(BaseApplication.fromContext(context).getUserToken().getToken());
        addUpdatedevice.setDevice(device);
        addUpdatedevice.setChannel(channelCode);
        addUpdatedevice.setTs(String.valueOf(ts));
        addUpdatedevice.setSig(new MibetroKeyUtils().sign(channelCode, ts, sigSource));
        // "localData" is excluded from the uploaded JSON
        getHttpService().post(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/addUpdateDevice", JSON.toJSONString(addUpdatedevice, new PropertyFilter() {
            @Override
            public boolean apply(Object o, String s, Object o1) {
                return !s.equalsIgnoreCase("localData");
            }
        }), this);
    }
}
