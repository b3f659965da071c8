/*
 * Posts the device's current firmware versions in a token-carrying request body and, when the JSON
 * reply comes back to this listener, turns its "resultBodyObject" into a DBDeviceOtaInfo. The
 * result is tagged with the requested device id and the current time and saved through
 * DeviceDatabaseManager before the base listener passes it on. The device id travels from
 * queryOtaInfo to parseResult through a field, so one instance must carry one request at a time.
 */
package com.mibetro.powerstation.interactor.ota;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;
import com.mibetro.powerstation.manager.DeviceDatabaseManager;
import com.mibetro.powerstation.model.DBDeviceOtaInfo;

import org.json.JSONObject;

import callback.ResultCallback;

/**
 * Asks the cloud for newer power-station firmware (/versionApi/V2/checkNewRomFromApp) and stores
 * the answer per device id. One instance serves one request.
 */
public class DeviceOtaInfoApi extends JsonResponseListener<DBDeviceOtaInfo> {

    /**
     * Written by queryOtaInfo and read by parseResult when the reply arrives.
     */
    private String deviceId;

    public DeviceOtaInfoApi(Context context, ResultCallback<DBDeviceOtaInfo> callback) {
        super(context, callback);
    }

    @Override
    public DBDeviceOtaInfo parseResult(JSONObject jsonObject) {
        DBDeviceOtaInfo info = JSON.parseObject(jsonObject.optString("resultBodyObject"), DBDeviceOtaInfo.class);
        // A null parse result skips tagging and saving and is returned unchanged.
        if (info != null) {
            info.setDeviceId(deviceId);
            // Wall-clock epoch milliseconds of when the reply was handled.
            info.setQueryTime(System.currentTimeMillis());
            DeviceDatabaseManager.getInstance(context).saveOtaInfo(info);
        }
        return info;
    }

    public void queryOtaInfo(Long channel, Integer type, Integer module, String deviceId, String baseVersion, String baseSubVersion) {
        // Must be stored before posting, since parseResult reads it when the reply comes in.
        this.deviceId = deviceId;
        TokenRequestBody body = new TokenRequestBody(context);
        if (channel != null) {
            body.setChannel(channel);
        }
        // deviceModule is sent only together with deviceType; without a type neither key is added.
        if (type != null) {
            body.addParam("deviceType", type);
            body.addParam("deviceModule", module);
        }
        body.addParam("deviceId", deviceId);
        body.addParam("baseVersion", baseVersion);
        body.addParam("baseSubversion", baseSubVersion);
        // Passing this as the listener routes the reply to parseResult.
        getHttpService().post(configProvider.getBaseUrl() + "/versionApi/V2/checkNewRomFromApp", body.toString(), this);
    }
}
