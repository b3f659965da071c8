/*
 * Loads pages of a device's alarm history. getAlarmList and getAlarmListByType post to the same
 * endpoint, which switches to the dashcam V2 path when CalveRelUtils.isIntlBuild() is true. Both
 * share one parseResult, which fixes each alarm's timestamps and expands its attachment text into
 * a typed list. The plain list asks for PAGE_COUNT alarms and takes an optional createTime. The
 * typed list asks for up to 100 alarms within a one-day window.
 */
package com.mibetro.calverel.interactor.calverelApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.mibetro.calverel.model.DeviceAlarm;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.JsonResponseListener;
import callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 获取警告记录
 */
public class DeviceAlarmListRequest extends JsonResponseListener<List<DeviceAlarm>> {

    /**
     * Page size used by getAlarmList only; getAlarmListByType sends 100 instead.
     */
    public static final int PAGE_COUNT = 10;

    public DeviceAlarmListRequest(Context context, ResultCallback<List<DeviceAlarm>> listener) {
        super(context, listener);
    }

    public void getAlarmList(String deviceId, Long createTime) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("deviceId", deviceId);
        tokenRequestBody.addParam("pageCount", PAGE_COUNT);
        // A null createTime is left out of the body rather than sent as null.
        if (createTime != null) {
            tokenRequestBody.addParam("createTime", createTime);
        }
        // 请求接口
        String url = "/calverelApi/getDeviceAlarmList";
        if (CalveRelUtils.isIntlBuild()) {
            url = "/dashcamApi/V2/getDeviceAlarmList";
        }
        getHttpService().postJson(configProvider.getBaseUrl() + url, tokenRequestBody.toString(), this);
    }

    @Override
    public List<DeviceAlarm> parseResult(JSONObject rootObject) {
        List<DeviceAlarm> list = JSON.parseArray(rootObject.optString("resultBodyObject")
                , DeviceAlarm.class);
        // A missing or null list is handed on as an empty one: no alarms.
        if (list == null) {
            return new ArrayList<>();
        }
        for (DeviceAlarm alarm : list) {
            // Timestamps are fixed on every alarm, including alarms whose attachment text fails to
            // parse.
            CalveRelUtils.fixAlarmTimestamps(alarm);
            List<DeviceAlarm.Attachment> clist = null;
            if (alarm.getAttachment() != null) {
                try {
                    clist = JSON.parseArray(alarm.getAttachment(), DeviceAlarm.Attachment.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (clist != null) {
                alarm.setAttachmentList(clist);
            }
        }
        return list;
    }

    public void getAlarmListByType(String deviceId, Long createTime, List<Integer> types) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("deviceId", deviceId);
        tokenRequestBody.addParam("pageCount", 100);
        if (createTime != null) {
            // Worked example: createTime 1,000,000 sends beginTime 1,000,000 and createTime
            // 87,400,000, that is 86,400,000 ms (one day) later. The product is computed as an
            // int, which holds 86,400,000, and widened when added to the Long.
            tokenRequestBody.addParam("createTime", createTime + 24 * 60 * 60 * 1000);
            tokenRequestBody.addParam("beginTime", createTime);
        }
        // The types go under the key alramTypes as written. Unlike createTime, a null types list
        // is not filtered out.
        tokenRequestBody.addParam("alramTypes", types);
        // 请求接口
        String url = "/calverelApi/getDeviceAlarmList";
        if (CalveRelUtils.isIntlBuild()) {
            url = "/dashcamApi/V2/getDeviceAlarmList";
        }
        getHttpService().postJson(configProvider.getBaseUrl() + url, tokenRequestBody.toString(), this);
    }
}
