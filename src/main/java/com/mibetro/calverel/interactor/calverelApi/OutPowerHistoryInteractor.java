/*
 * Requests one day of power-on history for a device and parses the reply's resultBodyObject array
 * into OutPowerEntry objects. requestDailyHistory is the single-key shortcut. requestHistory
 * chooses between one keyIndex and a list of keys, each sent to its own endpoint, and it attaches
 * the phone's current zone and daylight-saving offsets.
 */
package com.mibetro.calverel.interactor.calverelApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.model.OutPowerEntry;
import com.mibetro.midrive.base.model.DataTimeOffset;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

import callback.ResultCallback;

/**
 * 行车记录仪上电情况
 */
public class OutPowerHistoryInteractor extends JsonResponseListener<List<OutPowerEntry>> {

    public OutPowerHistoryInteractor(Context context, ResultCallback<List<OutPowerEntry>> callback) {
        super(context, callback);
    }

    @Override
    public List<OutPowerEntry> parseResult(JSONObject rawResult) {
        String resultBodyObject = rawResult.optString("resultBodyObject");
        return JSON.parseArray(resultBodyObject, OutPowerEntry.class);
    }

    public void requestDailyHistory(String deviceId, int year, int month, int day) {
        // Passes false, so the body carries keyIndex 1.1 and goes to the plain daily endpoint.
        requestHistory(deviceId, year, month, day, false);
    }

    /**
     * 获取指定日期上电情况
     *
     * @param deviceId
     * @param year
     * @param month
     * @param day
     * @param isKeyList 是否使用键名列表
     */
    public void requestHistory(String deviceId, int year, int month, int day, boolean isKeyList) {
        TokenRequestBody builder = new TokenRequestBody(context);
        builder.addParam("deviceId", deviceId);
        builder.addParam("year", year);
        builder.addParam("month", month);
        builder.addParam("day", day);
        builder.addParam("smartType", 51);
        // The key choice and the endpoint chosen below must stay in step: keyIndexList goes only
        // to the InKeyList path, and keyIndex only to the plain one.
        if (isKeyList) {
            List<String> keys = new ArrayList<>();
            keys.add("1.2");
            keys.add("1.3");
            keys.add("1.4");
            builder.addParam("keyIndexList", keys);
        } else {
            builder.addParam("keyIndex", 1.1);
        }

        java.util.Calendar cal = java.util.Calendar.getInstance();
        // Calendar gives offsets in milliseconds, and they are divided down to quarter-hour units.
        // UTC+8 gives 28800000/1000/60/15 = 32, and a one-hour DST offset gives 4; integer
        // division drops any remainder.
        int zoneOffsetSec = cal.get(Calendar.ZONE_OFFSET)/1000/60/15;
        int dstOffsetSec = cal.get(Calendar.DST_OFFSET)/1000/60/15;
        // DataTimeOffset takes the DST value first, then the zone value.
        DataTimeOffset dataTimeOffset = new DataTimeOffset(dstOffsetSec, zoneOffsetSec);
        builder.addParam("timeOffset", dataTimeOffset);
        String url = isKeyList ? "/offlineDeviceApi/V3/getDeviceStatusHistoryDailyInKeyList" : "/offlineDeviceApi/V3/getDeviceStatusHistoryDaily";
        getHttpService().postJson(configProvider.getBaseUrl() + url, builder.toString(), this);
    }
}
