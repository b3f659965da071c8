/*
 * Asks the server whether new firmware exists for a device and saves the answer. checkNewRom
 * stores the device id in a field and, if the cached OTA info was queried less than 5 seconds ago,
 * hands it to the callback. Otherwise it posts a token request body to the checkNewRomFromApp
 * endpoint with this object as the listener. parseResponse then parses resultBodyObject, tags it
 * with the device id from the preceding checkNewRom call and saves it.
 */
package app.ota;

import android.content.Context;

import app.airpurifier.AirPurifierUtils;
import callback.ResultCallback;

import com.alibaba.fastjson.JSON;
import com.mibetro.airpurifier.manager.DeviceManager;
import com.mibetro.airpurifier.model.DBDeviceOtaInfo;
import com.mibetro.midrive.base.model.TokenRequestBody;

import org.json.JSONObject;

public class CheckNewRomTask extends com.mibetro.midrive.base.service.JsonResponseListener<DBDeviceOtaInfo> {

    private DeviceManager deviceManager;
    private String deviceId;

    public CheckNewRomTask(Context context, ResultCallback<DBDeviceOtaInfo> callback) {
        super(context, callback);
        deviceManager = DeviceManager.getInstance(context);
    }

    @Override
    public DBDeviceOtaInfo parseResponse(JSONObject jsonObject) {
        DBDeviceOtaInfo newInfo = JSON.parseObject(jsonObject.optString("resultBodyObject"), DBDeviceOtaInfo.class);
        if (newInfo != null) {
            newInfo.setDeviceId(deviceId);
            // What is returned to the callback is the object that saveOtaInfo gives back, not the
            // freshly parsed one.
            newInfo = deviceManager.saveOtaInfo(newInfo);
        }
        return newInfo;
    }

    public void checkNewRom(Long channel, Integer type, Integer module, String deviceId, String baseVersion, String baseSubVersion) {
        this.deviceId = deviceId;
        DBDeviceOtaInfo oldInfo = deviceManager.getOtaInfo(deviceId);
        // For example, info queried 3000 ms ago is returned at once with no request, while info
        // queried 6000 ms ago or with a null query time causes a new request.
        if (oldInfo != null && oldInfo.getQueryTime() != null && System.currentTimeMillis() - oldInfo.getQueryTime() < 5000) {
            callback.onResponse(oldInfo);
            return;
        }
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        // Without a type, the request carries no channel, deviceType or deviceModule, only the id
        // and versions.
        if (type != null) {
            // The channel is set only when isFirmwareSupported returns false for it.
            if (!AirPurifierUtils.isFirmwareSupported(channel)) {
                tokenRequestBody.setChannel(channel);
            }
            tokenRequestBody.addParam("deviceType", type);
            tokenRequestBody.addParam("deviceModule", module);
        }
        tokenRequestBody.addParam("deviceId", deviceId);
        tokenRequestBody.addParam("baseVersion", baseVersion);
        tokenRequestBody.addParam("baseSubversion", baseSubVersion);
        getHttpService().post(configProvider.getBaseUrl() + "/versionApi/V2/checkNewRomFromApp", tokenRequestBody.toString(), this);
    }
}
