/*
 * Fetches device attributes, parses them with fastjson into HisiDeviceAttr and saves its
 * gpsdataversion through CalveRelUtils before the callback gets the object.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.hisi.HisiDeviceAttr;
import com.mibetro.calverel.utils.CalveRelUtils;

public class DeviceAttrQuery extends HisiRequestBase<HisiDeviceAttr> {

    public DeviceAttrQuery(Context context, ResultCallback<HisiDeviceAttr> callback) {
        super(context, callback);
    }

    @Override
    public HisiDeviceAttr parseResult(String result) {
        HisiDeviceAttr deviceAttr = JSON.parseObject(result, HisiDeviceAttr.class);
        // A null parse result skips the save and reaches the callback as null.
        if (deviceAttr == null) {
            return null;
        }
        String gpsVersion = deviceAttr.getGpsdataversion();
        // This side effect runs on every successful reply, before callback.onResponse.
        CalveRelUtils.saveWheelPathUpgradeFlag(context, gpsVersion);
        return deviceAttr;
    }

    public void send() {
        execute(HisiCommands.getDeviceAttr(context));
    }
}
