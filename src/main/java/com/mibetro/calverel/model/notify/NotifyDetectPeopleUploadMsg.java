/*
 * Notification body telling that a people-detection video has been uploaded. The text comes from
 * string resources. A click from either an activity view or a plain context leads to
 * requestDeviceAlarmDetail, which opens the alarm detail for the stored device and alarm IDs.
 */
package com.mibetro.calverel.model.notify;

import android.content.Context;
import android.view.View;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.ui.CustomActivity;

/**
 * desc:留观 - 视频上传
 */
public class NotifyDetectPeopleUploadMsg extends NotifyMsgBody {

    /**
     * The View argument is ignored; only the activity is needed as the launching Context.
     */
    @Override
    public void handleOnClick(CustomActivity activity, View v) {
        requestDeviceAlarmDetail(activity);
    }

    @Override
    public void handleOnClick(Context context) {
        requestDeviceAlarmDetail(context);
    }

    /**
     * Clickable, matching the handlers that open the alarm detail.
     */
    @Override
    public boolean canClick() {
        return true;
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.dc_notify_see);
    }

    @Override
    public String getMessage(Context context) {
        return context.getString(R.string.dc_alarm_notify_detect_people_uploaded_des);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.dc_alarm_notify_detect_people_uploaded);
    }

}
