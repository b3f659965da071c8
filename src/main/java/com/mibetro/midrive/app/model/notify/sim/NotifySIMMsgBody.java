package com.mibetro.midrive.app.model.notify.sim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.annotation.JSONField;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.CustomActivity;

/**
 * Base of the SIM data-plan notices of 4G devices (device type 43). The body's "type" selects the
 * subclass; offlineDeviceDTO names the device, which the plugin manager attaches through
 * setDevice. A tap opens the device's mobile data page, as the device's own traffic entry does.
 */
public abstract class NotifySIMMsgBody implements NotifyMsgHandler {

    public Integer type;
    public String title;
    public String message;
    public OfflineDeviceDTO offlineDeviceDTO;

    @JSONField(serialize = false, deserialize = false)
    private transient PlatformDevice device;
    @JSONField(serialize = false, deserialize = false)
    private transient NotifyMsg notifyMsg;

    @JSONField(serialize = false, deserialize = false)
    public void setDevice(PlatformDevice device) {
        this.device = device;
    }

    @JSONField(serialize = false, deserialize = false)
    public PlatformDevice getDevice() {
        return device;
    }

    @Override
    public void setNotifyMsg(NotifyMsg msg) {
        this.notifyMsg = msg;
    }

    @Override
    public boolean canClick() {
        return offlineDeviceDTO != null && !TextUtils.isEmpty(offlineDeviceDTO.deviceId);
    }

    @Override
    public String getTitle(Context context) {
        return TextUtils.isEmpty(title) ? context.getString(R.string.system_notify) : title;
    }

    @Override
    public String getMessage(Context context) {
        return TextUtils.isEmpty(message) ? "" : message;
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.notification_see);
    }

    @Override
    public void handleOnClick(CustomActivity activity, View view) {
        handleOnClick(activity);
    }

    /**
     * Opens the mobile data page for the device; the page looks the SIM up by device id.
     */
    @Override
    public void handleOnClick(Context context) {
        if (!canClick()) {
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewActivity.EXTRA_TRAFFIC_SIM_DEVICE_ID, offlineDeviceDTO.deviceId);
        if (device != null) {
            intent.putExtra("device", device);
        }
        intent.putExtra("url", AppConfigManager.getInstance().getAppConfigs().appParamList.h5MobileData);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The device the notice is about.
     */
    public static class OfflineDeviceDTO {
        public String deviceId;
        public Integer type;
        public Integer module;
    }
}
