/*
 * Abstract base for device notification bodies. It stores the NotifyMsg passed to setNotifyMsg and
 * the device, alarm, trigger and plugin values set on it. It also supplies
 * requestDeviceAlarmDetail, which the clickable subclasses call from both handleOnClick overloads.
 * The event codes fall into two groups: 2001 to 2006 for device events and 2901 to 2904 for
 * uploads.
 */
package com.mibetro.calverel.model.notify;

import android.content.Context;
import android.content.Intent;

import com.mibetro.calverel.ui.activity.alarm.DeviceAlarmActivity;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;

public abstract class NotifyMsgBody implements NotifyMsgHandler {

    /**
     * Device event codes, numbered from 2001.
     */
    public static final int EVENT_PARK_VIDEO_START = 2001;
    public static final int EVENT_FENCE = 2002;
    public static final int EVENT_HIGH_TEMP = 2003;
    public static final int EVENT_LOW_POWER = 2004;
    public static final int EVENT_RECOGNITION_HUMAN = 2005;
    public static final int EVENT_PARK_TIMEOUT = 2006;

    /**
     * Upload result codes, numbered from 2901.
     */
    public static final int EVENT_PARK_VIDEO_UPLOAD = 2901;
    public static final int EVENT_REMOTE_VIDEO_UPLOAD = 2902;
    public static final int EVENT_REMOTE_PHOTO_UPLOAD = 2903;
    public static final int EVENT_RECOGNITION_HUMAN_UPLOAD = 2904;

    /**
     * Stays null until setNotifyMsg is called; requestDeviceAlarmDetail then leaves out the device
     * type and module extras.
     */
    private NotifyMsg notifyMsg;
    private String deviceId;
    private String vedioId;
    /**
     * Defaults to 0 rather than null, though setTriggerType takes a boxed Integer and can still
     * store null.
     */
    private Integer triggerType = 0;
    private String plugin;

    @Override
    public void setNotifyMsg(NotifyMsg msg) {
        this.notifyMsg = msg;
    }

    /**
     * Package-private, so only classes in this package can call it. It builds an explicit intent
     * for DeviceAlarmActivity and passes vedioId under the key alarm_id. If deviceId or vedioId
     * was never set, the extra is put as null.
     */
    void requestDeviceAlarmDetail(Context context) {
        Intent intent = new Intent(context, DeviceAlarmActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("alarm_id", vedioId);
        // Device type and module come only from the attached NotifyMsg, so they are added only
        // when one was set.
        if (null != notifyMsg) {
            intent.putExtra("device_type", notifyMsg.getDeviceType());
            intent.putExtra("device_module", notifyMsg.getDeviceModule());
        }
        context.startActivity(intent);
    }

    /**
     * Simply returns the interface's default result.
     */
    @Override
    public boolean canResolve() {
        return NotifyMsgHandler.super.canResolve();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public NotifyMsg getNotifyMsg() {
        return notifyMsg;
    }

    public String getPlugin() {
        return plugin;
    }

    public Integer getTriggerType() {
        return triggerType;
    }

    public String getVedioId() {
        return vedioId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPlugin(String plugin) {
        this.plugin = plugin;
    }

    public void setTriggerType(Integer triggerType) {
        this.triggerType = triggerType;
    }

    public void setVedioId(String vedioId) {
        this.vedioId = vedioId;
    }


}
