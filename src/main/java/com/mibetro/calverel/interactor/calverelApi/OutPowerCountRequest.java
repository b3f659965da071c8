/*
 * Asks the server for counts of one alarm type on a device, grouped by creation time, from
 * beginTime up to the moment of the call. parseResult turns the reply's resultBodyObject into a
 * list of OutPowerCount with fastjson.
 */
package com.mibetro.calverel.interactor.calverelApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.model.OutPowerCount;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;
import callback.ResultCallback;

import java.util.List;

import org.json.JSONObject;

public class OutPowerCountRequest extends JsonResponseListener<List<OutPowerCount>> {


    public OutPowerCountRequest(Context context, ResultCallback<List<OutPowerCount>> listener) {
        super(context, listener);
    }

    /**
     * @param deviceId  设备id
     * @param beginTime 统计开始时间
     * @param endTime   未使用，统计截止时间取当前系统时间
     * @param alarmType 警告类型
     */
    public void getOutPowerCount(String deviceId, Long beginTime, Long endTime, int alarmType) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("deviceId", deviceId);
        tokenRequestBody.addParam("beginTime", beginTime);
        // The upper bound comes from the clock when the request is made, so two calls with the
        // same beginTime can cover different ranges.
        tokenRequestBody.addParam("endTime", System.currentTimeMillis());
        tokenRequestBody.addParam("alarmType", alarmType);

        getHttpService().postJson(configProvider.getBaseUrl() + "/calverelApi/getSumCountGroupByCreateTime", tokenRequestBody.toString(), this);

    }

    @Override
    public List<OutPowerCount> parseResult(JSONObject rootObject) {
        // The list is returned exactly as fastjson produces it. Unlike DeviceAlarmListRequest, no
        // empty list is substituted when the body is missing.
        return JSON.parseArray(rootObject.optString("resultBodyObject"), OutPowerCount.class);
    }
}
