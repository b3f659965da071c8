/*
 * Notification body for a people-detection recording start. Its title, message and action label
 * come from string resources. Both click paths open the device alarm screen through
 * requestDeviceAlarmDetail, passing the device and alarm IDs set on this body.
 */
package com.mibetro.calverel.model.notify;

import android.content.Context;
import android.view.View;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.ui.CustomActivity;

/**
 * desc: 无感影像-录像开始
 */
public class NotifyDetectPeopleStartMsg extends NotifyMsgBody {

    /**
     * The View is not used; the activity only serves as the Context that starts the alarm screen.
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
     * True here, consistent with both handlers having a screen to open.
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
        return context.getString(R.string.dc_alarm_detect_people_event_confim);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.dc_alarm_detect_people);
    }

}
