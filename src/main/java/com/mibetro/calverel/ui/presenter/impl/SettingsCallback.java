/*
 * Handles the menu settings reply, the step between the timestamp and the stream URL. A non-null
 * reply is stored on the presenter, cached, and merged into the device's database record along
 * with the loaded timestamp. In guide work mode 1 the chain continues through the tips dialog,
 * first clearing the first-run flag when it reads TRUE. Otherwise it goes straight to
 * loadStreamUrl(0). Errors retry after 400 ms, and stale replies are dropped by the lifecycle and
 * state checks.
 */
package com.mibetro.calverel.ui.presenter.impl;

import com.mibetro.calverel.CalveRel;

import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.DBDeviceInfo;
import com.mibetro.calverel.model.MenuSettings;
import com.mibetro.calverel.utils.CalveRelUtils;

import callback.ResultCallback;

class SettingsCallback implements ResultCallback<MenuSettings> {
    final MainLoadPresenterImpl presenter;
    final int attempt;

    SettingsCallback(MainLoadPresenterImpl presenter, int attempt) {
        this.presenter = presenter;
        this.attempt = attempt;
    }

    @Override
    public void onResponse(MenuSettings menuSettings) {

        if (presenter.activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        if (presenter.state != MainLoadPresenterImpl.STATE_SETTINGS_LOADING) {
            return;
        }
        if (menuSettings != null) {
            presenter.menuSettings = menuSettings;
            CalveRelUtils.cacheMenuSettings(presenter.activity, presenter.activity.getDeviceChannel(), menuSettings);
            DBDeviceInfo dbDeviceInfo = DeviceDatabase.getInstance(presenter.activity)
                    .findDeviceInfo(presenter.activity.deviceId);
            // A device with no saved record gets a new one built from the activity's device id,
            // BSSID and SSID.
            if (dbDeviceInfo == null) {
                dbDeviceInfo = new DBDeviceInfo();
                dbDeviceInfo.setBssid(presenter.activity.getBssid());
                dbDeviceInfo.setDeviceId(presenter.activity.deviceId);
                dbDeviceInfo.setSsid(presenter.activity.getSsid());
            }
            // Only an empty saved Wi-Fi password is replaced by the fixed default; a stored
            // password is kept.
            if (TextUtils.isEmpty(dbDeviceInfo.getWifiPwd())) {
                dbDeviceInfo.setWifiPwd("12345678");
            }
            // The SSID is refreshed on existing records as well as new ones.
            dbDeviceInfo.setSsid(presenter.activity.getSsid());
            CalveRelUtils.updateDeviceInfo(dbDeviceInfo, menuSettings);
            if (null != presenter.deviceTimestamp) {
                dbDeviceInfo.setTimestamp(presenter.deviceTimestamp.getDate());
            }
            DeviceDatabase.getInstance(presenter.activity).saveDeviceInfo(dbDeviceInfo);
            // The device config is cast to CalveRel here, so the activity must supply that type.
            if (((CalveRel) presenter.activity.getDeviceConfig()).getGuideWorkMode() == 1) {
                if ("TRUE".equalsIgnoreCase(menuSettings.getApkGetFirstRunFlag())) {
                    presenter.clearFirstRunFlag(new SdStatusTask(this, menuSettings));
                } else {
                    presenter.showDeviceTips(menuSettings.getApkTFStatus());
                }
                return;
            }
        } else {
            // A null reply is not retried: MAICalveRel shows the tips with no SD status, and other
            // types load the stream directly.
            if ("MAICalveRel".equals(presenter.activity.getDeviceType())) {
                presenter.showDeviceTips(null);
                return;
            }
        }
        presenter.loadStreamUrl(0);
    }

    @Override
    public void onError(int errCode, String errMsg) {
        if (presenter.activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        if (presenter.state != MainLoadPresenterImpl.STATE_SETTINGS_LOADING) {
            return;
        }
        //重试
        presenter.handler.postDelayed(new SettingsRetryTask(this), 400);
    }
}
