/*
 * Asks the server to delete a bound offline device, signing the request with a timestamp and a
 * signature built from device and user data. requestDeleteDevice fills an AddUpdateDevice with
 * token, device, channel, ts and sig. It serializes that object with fastjson and posts it with
 * this object as the listener. parseResult reports success as true.
 */
package com.mibetro.powerstation.interactor.offlineDeviceApi;

import android.content.Context;

import callback.ResultCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.JsonResponseListener;
import com.mibetro.powerstation.model.AddUpdateDevice;
import com.mibetro.powerstation.model.DBDevice;

import org.json.JSONObject;

import app.constants.AppConfig;

public class DeleteDevice extends JsonResponseListener<Boolean> {

    public DeleteDevice(Context context, ResultCallback<Boolean> result) {
        super(context, result);
    }

    public void requestDeleteDevice(final DBDevice deviceInfo) {
        // Local clock shifted by AppConfig.timeOffset so the timestamp follows server time. The
        // same ts goes into sig and into the body; both must match.
        long ts = System.currentTimeMillis() - AppConfig.timeOffset;
        // The signed text is device id, then user id, then bind time, joined with no separator;
        // changing the order or the parts changes sig.
        String source = deviceInfo.getDeviceId() + BaseApplication.fromContext(context).getUserToken().getUserID()
                + deviceInfo.getBindTime();
        long channel = BaseApplication.fromContext(context).getChannelCode();

        MibetroKeyUtils mMibetroKeyUtils = new MibetroKeyUtils();
        // sig is derived from channel, ts and source; channel and ts are also sent in the body
        // below.
        String sig = mMibetroKeyUtils.b(channel, ts, source);

        AddUpdateDevice addUpdateDevice = new AddUpdateDevice();
        addUpdateDevice.setToken(BaseApplication.fromContext(context).getUserToken().getToken());
        addUpdateDevice.setDevice(deviceInfo);
        addUpdateDevice.setChannel(channel);
        addUpdateDevice.setTs(String.valueOf(ts));
        addUpdateDevice.setSig(sig);

        getHttpService().post(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/deleteDevice",
                JSON.toJSONString(addUpdateDevice, new PropertyFilter() {
                    @Override
                    public boolean apply(Object object, String name, Object value) {
                        // The filter keeps every property except those named localData in any
                        // letter case, so that field is left out of the posted JSON.
                        return !name.equalsIgnoreCase("localData");
                    }
                }), this);
    }

    @Override
    public Boolean parseResult(JSONObject jsonObj) {
        // Reaching parseResult counts as success; the reply body is not read.
        return true;
    }
}
