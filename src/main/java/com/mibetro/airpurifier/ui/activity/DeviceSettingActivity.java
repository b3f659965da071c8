/*
 * On create, the screen reads the stored device record for its firmware version and wires three
 * rows. The upgrade and filter rows open their screens through createDeviceIntent, and the delete
 * row asks for confirmation first. Deletion goes through the platform plugin found for the device
 * id. On success the app's device list is refreshed and the user is sent back to the app; on
 * failure a snack shows the plugin's message or a generic one.
 */
package com.mibetro.airpurifier.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.manager.DeviceManager;
import com.mibetro.airpurifier.model.DBDeviceInfo;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.view.ActionDialog;

import app.airpurifier.AirPurifierUtils;
import functions.ResultCallback;

/**
 * Settings of one purifier: firmware version and upgrade, the filter element screen, and removing
 * the device (through its plugin, so the cloud record goes too).
 */
public class DeviceSettingActivity extends BaseDeviceActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_activity_device_setting);
        setTitle(getDeviceName());
        // With no stored record the version field is left blank rather than failing.
        DBDeviceInfo info = DeviceManager.getInstance(this).getDeviceInfo(getPluginDeviceId());
        ((TextView) findViewById(R.id.fw_version)).setText(info != null ? info.getFWversion() : "");
        findViewById(R.id.fw_upgrade).setOnClickListener(this);
        findViewById(R.id.filter_setting).setOnClickListener(this);
        findViewById(R.id.delete_device).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fw_upgrade) {
            startActivity(createDeviceIntent(DeviceUpgradeActivity.class));
        } else if (id == R.id.filter_setting) {
            startActivity(createDeviceIntent(DeviceFilterElementSettingActivity.class));
        } else if (id == R.id.delete_device) {
            ActionDialog dialog = new ActionDialog(this);
            dialog.setMessage(getString(R.string.ap_device_setting_delete_tip));
            dialog.setLeftButton(getString(R.string.cancel), null);
            // Only the confirm button starts deletion, so a single tap on the delete row never
            // removes the device.
            dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteDevice();
                }
            });
            dialog.show();
        }
    }

    private void deleteDevice() {
        IPlatformPlugin plugin = AirPurifierUtils.getPluginForDevice(this, getPluginDeviceId());
        // With no plugin for the device nothing can be deleted; the method returns before showing
        // the loading dialog, so no dialog is left open.
        if (plugin == null) {
            return;
        }
        // Loading is shown before the asynchronous call and dismissed first thing in its callback,
        // on success and failure alike.
        showLoading();
        plugin.deleteDevice(plugin.getDevice(getPluginDeviceId()), new ResultCallback<Boolean, String>() {
            @Override
            public void onResult(Boolean success, String message) {
                dismissLoading();
                // A null success counts as failure.
                if (success != null && success) {
                    // Refreshes the app's device list before leaving this screen.
                    AirPurifierUtils.refreshDevices(DeviceSettingActivity.this);
                    sendBackToApp();
                } else {
                    showSnack(message != null ? message : getString(R.string.delete_fail));
                }
            }
        });
    }
}
