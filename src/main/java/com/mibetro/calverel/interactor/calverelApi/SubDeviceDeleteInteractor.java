/*
 * Deletes a sub-device on the server and, when the server confirms, removes the same object from
 * the local DeviceDatabase. requestDelete stores the device in a field before posting, and
 * parseResult reads it back from there. So requestDelete must run before the reply arrives.
 */
package com.mibetro.calverel.interactor.calverelApi;

import android.content.Context;

import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.SubDevice;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import org.json.JSONObject;

import callback.ResultCallback;

public class SubDeviceDeleteInteractor extends JsonResponseListener<Boolean> {

    /**
     * Holds the device of the latest requestDelete. A second call before the first reply replaces
     * it, so keep one request in flight per instance.
     */
    private SubDevice subDevice;
    public SubDeviceDeleteInteractor(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(JSONObject rawResult) {
        boolean resultBodyObject = rawResult.optBoolean("resultBodyObject");
        if(resultBodyObject){
            DeviceDatabase.getInstance(context).deleteSubDevice(subDevice);
            return true;
        }
        return false;
    }

    public void requestDelete(SubDevice subDevice) {
        this.subDevice = subDevice;
        TokenRequestBody builder = new TokenRequestBody(context);
        builder.addParam("subdeviceId", subDevice.getId());
        builder.addParam("offlineDeviceId", subDevice.getOfflineDeviceId());

        getHttpService().postJson(configProvider.getBaseUrl() + "/calverelApi/deleteSubdevice", builder.toString(), this);
    }

}
