/*
 * Loads stored statistics for one offline device from the server. requestStatistics posts the
 * device id with this object as the listener. parseResult reads the resultBodyObject string as a
 * DeviceStatisticsResult wrapper and returns only its content.
 */
package com.mibetro.powerstation.interactor.offlineDeviceApi;

import android.content.Context;

import callback.ResultCallback;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;
import com.mibetro.midrive.base.utils.JsonUtils;
import com.mibetro.powerstation.model.DeviceStatistics;
import com.mibetro.powerstation.model.DeviceStatisticsResult;

import org.json.JSONObject;

public class GetOfflineDeviceStatistics extends JsonResponseListener<DeviceStatistics> {

    public GetOfflineDeviceStatistics(Context context, ResultCallback<DeviceStatistics> result) {
        super(context, result);
    }

    public void requestStatistics(String deviceId) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("deviceId", deviceId);
        getHttpService().post(
                configProvider.getBaseUrl() + "/offlineDeviceApi/V2/getOfflineDeviceStatistics", tokenRequestBody.toString(), this);
    }

    @Override
    public DeviceStatistics parseResult(JSONObject jsonObj) {
        DeviceStatisticsResult deviceStatisticsResult = JsonUtils.fromJson(jsonObj.optString("resultBodyObject"), DeviceStatisticsResult.class);
        // When the wrapper cannot be built, the result is null instead of an exception from
        // getContent.
        if(deviceStatisticsResult == null)
            return null;
        return deviceStatisticsResult.getContent();

    }


}
