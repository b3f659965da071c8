/*
 * Sends a sub-device's new type and content list to the server, then saves the returned sub-device
 * locally. requestUpdate keeps the content list in a field. parseResult puts that list onto the
 * parsed reply before saving, so the local record keeps the content the caller sent rather than
 * any the reply holds.
 */
package com.mibetro.calverel.interactor.calverelApi;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.SubDevice;
import com.mibetro.calverel.utils.JsonUtils;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import java.util.ArrayList;

import org.json.JSONObject;

import callback.ResultCallback;

/**
 * 更新子设备详细信息
 */
public class SubDeviceUpdateInteractor extends JsonResponseListener<SubDevice> {

    /**
     * Shared between request and parse. A second requestUpdate before the first reply replaces it,
     * so keep one update in flight per instance.
     */
    private ArrayList<SubDevice.ContentBean> contents;
    public SubDeviceUpdateInteractor(Context context, ResultCallback<SubDevice> callback) {
        super(context, callback);
    }

    @Override
    public SubDevice parseResult(JSONObject rawResult) {
        String resultBodyObject = rawResult.optString("resultBodyObject");
        if (!TextUtils.isEmpty(resultBodyObject)) {
            SubDevice subDevice =JsonUtils.fromJson(resultBodyObject, SubDevice.class);
            subDevice.setContent(contents);
            DeviceDatabase.getInstance(context).saveSubDevice(subDevice);
            return subDevice;
        }
        // An empty resultBodyObject yields null and saves nothing.
        return null;
    }

    public void requestUpdate(Long subdeviceId, Integer subdeviceType, String offlineDeviceId, ArrayList<SubDevice.ContentBean> contents) {
        this.contents = contents;
        TokenRequestBody builder = new TokenRequestBody(context);
        builder.addParam("subdeviceId", subdeviceId);
        builder.addParam("subdeviceType", subdeviceType);
        builder.addParam("offlineDeviceId", offlineDeviceId);
        builder.addParam("content", contents);

        getHttpService().postJson(configProvider.getBaseUrl() + "/calverelApi/updateSubdevice", builder.toString(), this);
    }

}
