/*
 * Notification body for the start of a park-monitoring recording. It reads its title, description
 * and see label from resources. Both click overloads call requestDeviceAlarmDetail, so the alarm
 * screen opens with the device and alarm IDs stored on the base class.
 */
package com.mibetro.calverel.model.notify;

import android.content.Context;
import android.view.View;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.ui.CustomActivity;

/**
 * desc: 停车看护-录像开始
 */
public class NotifyParkVideoStartMsg extends NotifyMsgBody {

    /**
     * The activity doubles as the Context for launching; the View is unused.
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
     * True, since a tap reaches the alarm detail.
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
        return context.getString(R.string.dc_notify_park_video_start_des);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.dc_notify_park_video_start);
    }
}
