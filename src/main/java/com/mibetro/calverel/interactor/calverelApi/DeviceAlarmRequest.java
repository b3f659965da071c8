/*
 * Fetches one alarm by device id and alarm id, using the dashcam V2 path when isIntlBuild() is
 * true. parseResult handles it the same way as each item in DeviceAlarmListRequest: the attachment
 * text becomes a typed list and the timestamps are fixed.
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

import java.util.List;

import org.json.JSONObject;

/**
 * 单个警告信息
 **/
public class DeviceAlarmRequest extends JsonResponseListener<DeviceAlarm> {

    public DeviceAlarmRequest(Context context, ResultCallback<DeviceAlarm> listener) {
        super(context, listener);
    }

    public void getAlarm(String deviceId, String alarmId) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("deviceId", deviceId);
        tokenRequestBody.addParam("alarmId", alarmId);
        // 请求接口
        String url = "/calverelApi/getDeviceAlarm";
        if (CalveRelUtils.isIntlBuild()) {
            url = "/dashcamApi/V2/getDeviceAlarm";
        }
        getHttpService().postJson(configProvider.getBaseUrl() + url, tokenRequestBody.toString(), this);

    }

    @Override
    public DeviceAlarm parseResult(JSONObject rootObject) {
        // Here resultBodyObject is parsed as a single object, not an array.
        DeviceAlarm alarm = JSON.parseObject(rootObject.optString("resultBodyObject"), DeviceAlarm.class);
        List<DeviceAlarm.Attachment> list = null;
        if (alarm.getAttachment() != null) {
            try {
                list = JSON.parseArray(alarm.getAttachment(), DeviceAlarm.Attachment.class);
            } catch (JSONException e) {
            }
        }
        // Timestamps are fixed whether or not the attachment text parsed.
        CalveRelUtils.fixAlarmTimestamps(alarm);
        if (list != null) {
            alarm.setAttachmentList(list);
        }
        return alarm;
    }
}
