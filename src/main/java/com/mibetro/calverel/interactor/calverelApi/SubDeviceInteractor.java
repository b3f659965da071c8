/*
 * Fetches one sub-device by its id and offline device id, parses it with JsonUtils, and saves it
 * to the local DeviceDatabase before handing it to the callback. An empty resultBodyObject yields
 * null and writes nothing locally.
 */
package com.mibetro.calverel.interactor.calverelApi;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.SubDevice;
import com.mibetro.calverel.utils.JsonUtils;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

import callback.ResultCallback;

/**
 * 查询子设备详细信息
 */
public class SubDeviceInteractor extends JsonResponseListener<SubDevice> {


    public SubDeviceInteractor(Context context, ResultCallback<SubDevice> callback) {
        super(context, callback);
    }

    @Override
    public SubDevice parseResult(JSONObject rawResult) {
        String resultBodyObject = rawResult.optString("resultBodyObject");
        // optString returns an empty string for a missing key, and TextUtils.isEmpty covers both
        // that and null.
        if (!TextUtils.isEmpty(resultBodyObject)) {
            SubDevice subDevice = JsonUtils.fromJson(resultBodyObject, SubDevice.class);
            // Saving happens inside parsing, so the local copy is updated before the callback sees
            // the object.
            DeviceDatabase.getInstance(context).saveSubDevice(subDevice);
            return subDevice;
        }
        return null;
    }

    public void requestSubdevice(Integer subdeviceId, String offlineDeviceId) {
        TokenRequestBody builder = new TokenRequestBody(context);
        builder.addParam("subdeviceId", subdeviceId);
        builder.addParam("offlineDeviceId", offlineDeviceId);

        getHttpService().postJson(configProvider.getBaseUrl() + "/calverelApi/getSubdevice", builder.toString(), this);
    }

}
