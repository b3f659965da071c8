package com.mibetro.tirepressure.interactor.ota;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;
import com.mibetro.tirepressure.manager.DeviceManager;
import com.mibetro.tirepressure.model.DBDeviceOtaInfo;

import org.json.JSONObject;

import callback.ResultCallback;

/**
 * Asks the cloud for newer monitor firmware (/versionApi/V2/checkNewRomFromApp) and caches the
 * answer per device id. One instance serves one request.
 */
public class OtaInfoApi extends JsonResponseListener<DBDeviceOtaInfo> {

    private String deviceId;

    public OtaInfoApi(Context context, ResultCallback<DBDeviceOtaInfo> callback) {
        super(context, callback);
    }

    @Override
    public DBDeviceOtaInfo parseResponse(JSONObject jsonObject) {
        DBDeviceOtaInfo info = JSON.parseObject(jsonObject.optString("resultBodyObject"), DBDeviceOtaInfo.class);
        if (info != null) {
            info.setDeviceId(deviceId);
            info.setQueryTime(System.currentTimeMillis());
            DeviceManager.getInstance(context).saveOtaInfo(info);
        }
        return info;
    }

    public void request(Long channel, Integer type, Integer module, String deviceId, String baseVersion, String baseSubVersion) {
        this.deviceId = deviceId;
        TokenRequestBody body = new TokenRequestBody(context);
        if (channel != null) {
            body.setChannel(channel);
        }
        if (type != null) {
            body.addParam("deviceType", type);
            body.addParam("deviceModule", module);
        }
        body.addParam("deviceId", deviceId);
        body.addParam("baseVersion", baseVersion);
        body.addParam("baseSubversion", baseSubVersion);
        getHttpService().post(apiConfig.getBaseUrl() + "/versionApi/V2/checkNewRomFromApp", body.toString(), this);
    }
}
