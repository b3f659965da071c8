/*
 * Notification body for an electronic fence alarm. The title, message and see label are read from
 * resources. Both handleOnClick overloads forward to requestDeviceAlarmDetail, so a tap opens the
 * alarm screen for the device and alarm IDs held by the base class.
 */
package com.mibetro.calverel.model.notify;

import android.content.Context;
import android.view.View;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.ui.CustomActivity;

/**
 * desc: 电子围栏
 */
public class NotifyFenceMsg extends NotifyMsgBody {

    /**
     * Uses the activity as the Context; the tapped View plays no part.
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
     * Returns true because a tap leads to the alarm detail.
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
        return context.getString(R.string.dc_notify_fence_des);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.dc_notify_fence);
    }

}
