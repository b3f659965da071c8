/*
 * Describes a parking-monitor alert for a car and opens its video on click. The triggerType value
 * (0 to 2) picks the title and message templates, and canResolve accepts only that range. Both
 * click handlers start ParkMonitorDetailActivity with videoId as the "video_id" extra. The car
 * name and licence fill the message when both are present.
 */
package com.mibetro.midrive.app.model.notify;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.prakmonitor.ParkMonitorDetailActivity;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyParkingMonitorMsgBody implements NotifyMsgHandler {
    /**
     * 触发类型：0 到 2
     */
    private short triggerType;
    private String videoId;
    private long timestamp;

    private String accountCarId;
    private String accountCarName;
    private String accountCarLicense;

    @Override
    public void setNotifyMsg(NotifyMsg msg) {

    }

    @Override
    public boolean canResolve() {
        // triggerType is a primitive short defaulting to 0, so an unset type still counts as
        // resolvable.
        return triggerType >= 0 && triggerType <= 2;
    }

    @Override
    public void handleOnClick(CustomActivity activity, View view) {
        Intent intent = new Intent(activity, ParkMonitorDetailActivity.class);
        intent.putExtra("video_id", videoId);
        activity.startActivity(intent);
    }

    @Override
    public void handleOnClick(Context context) {
        // Identical to the activity overload except for the task flag.
        Intent intent = new Intent(context, ParkMonitorDetailActivity.class);
        intent.putExtra("video_id", videoId);
        // Starting an activity from a Context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public boolean canClick() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        // Types 0 and 2 share one title and type 1 has its own; any other type gets null, which
        // canResolve would already reject.
        if (triggerType == 0 || triggerType == 2) {
            return context.getString(R.string.notify_parking_monitor_msg_title_1);
        } else if (triggerType == 1) {
            return context.getString(R.string.notify_parking_monitor_msg_title_2);
        }
        return null;
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.notify_see_now);
    }

    @Override
    public String getMessage(Context context) {
        if (triggerType == 0 || triggerType == 2) {
            // If the name or the licence is missing, content1 is used with an empty argument even
            // for type 2, which would otherwise use content3.
            if(TextUtils.isEmpty(accountCarLicense) || TextUtils.isEmpty(accountCarName)) {
                return context.getString(R.string.notify_parking_monitor_msg_content1, "");
            }
            // For example, type 0 with name "A" and licence "B" passes "(A, B)" to content1, and
            // type 2 passes the same text to content3.
            return context.getString(triggerType == 0 ?R.string.notify_parking_monitor_msg_content1:R.string.notify_parking_monitor_msg_content3, "(" + accountCarName + ", " + accountCarLicense + ")");
        } else if (triggerType == 1) {
            return context.getString(R.string.notify_parking_monitor_msg_content2);
        }
        // Type 1 uses a template with no car details; types outside 0..2 get an empty string.
        return "";
    }

    public short getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(short triggerType) {
        this.triggerType = triggerType;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getAccountCarId() {
        return accountCarId;
    }

    public void setAccountCarId(String accountCarId) {
        this.accountCarId = accountCarId;
    }

    public String getAccountCarName() {
        return accountCarName;
    }

    public void setAccountCarName(String accountCarName) {
        this.accountCarName = accountCarName;
    }

    public String getAccountCarLicense() {
        return accountCarLicense;
    }

    public void setAccountCarLicense(String accountCarLicense) {
        this.accountCarLicense = accountCarLicense;
    }
}
