/*
 * Notification body saying that a park-monitoring video finished uploading. Its strings are
 * resource-backed. Either click path opens the device alarm screen through
 * requestDeviceAlarmDetail, carrying the stored device ID, alarm ID and, when set, the NotifyMsg
 * device type and module.
 */
package com.mibetro.calverel.model.notify;

import android.content.Context;
import android.view.View;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.ui.CustomActivity;

/**
 * desc: 停车看护-上传成功
 */
public class NotifyParkVideoUploadMsg extends NotifyMsgBody {

    /**
     * Only the activity is used, as the launching Context.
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
     * Clickable, because a tap leads to the uploaded video's alarm detail.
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
        return context.getString(R.string.dc_notify_park_video_uploaded_des);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.dc_notify_park_video_uploaded);
    }

}
