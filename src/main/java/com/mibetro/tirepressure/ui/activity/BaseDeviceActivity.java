/*
 * Base screen for pages that show one stored tire-pressure device. onCreate takes the device id
 * from saved state or from the launching intent, loads the matching DBDevice from DeviceManager,
 * and throws if none exists, so later getters can read the device. The plugin name and channel are
 * looked up through DeviceHelper on first use and kept in fields. A local broadcast receiver is
 * registered in onCreate and unregistered in onDestroy. It lets any device screen close the device
 * screens, either back to MainActivity or all of them.
 */
package com.mibetro.tirepressure.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.tirepressure.manager.DeviceManager;
import com.mibetro.tirepressure.model.DBDevice;
import com.mibetro.tirepressure.ui.BaseActivity;
import app.tirepressure.DeviceHelper;

public class BaseDeviceActivity extends BaseActivity {

    public static final String EXTRA_DEVICE_ID = "deviceId";

    private androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;

    private Long deviceChannel;
    private String deviceId;
    private String pluginName;

    private DBDevice device;
    private DeviceManager deviceDatabase;

    /**
     * 跳转某个设备的页面
     */
    public Intent newIntentForDevice(Class targetActivity) {
        Intent intent = new Intent(this, targetActivity);
        // Forwards the loaded device's id under EXTRA_DEVICE_ID, so a target that is also a
        // BaseDeviceActivity loads the same device.
        intent.putExtra(EXTRA_DEVICE_ID, device.getDeviceId());
        return intent;
    }

    /**
     * 获取设备通道号
     */
    public Long getDeviceChannel() {
        // The channel is cached only once it is found. While the plugin or its device is missing,
        // each call repeats the lookup and returns null.
        if (deviceChannel == null) {
            IPlatformPlugin plugin = DeviceHelper.getPlatformPlugin(this, deviceId);
            PlatformDevice platformDevice = plugin != null ? plugin.getDevice(deviceId) : null;
            if (platformDevice != null) {
                deviceChannel = plugin.getDeviceChannel(platformDevice);
            }
        }
        return deviceChannel;
    }

    public String getDeviceDisplayName() {
        if (!TextUtils.isEmpty(device.getNickName())) {
            return device.getNickName();
        }

        String id = device.getDeviceId();
        // Builds a suffix from the end of the id: the two characters ending three before the end,
        // then the last two, skipping the one between them. For id "ABCDEFGH" this gives "DEGH".
        // The id needs at least five characters.
        String did = id.substring(id.length() - 5, id.length() - 3) + id.substring(id.length() - 2);
        String name = DeviceHelper.getProductName(this, getPluginName());
        return name + "-" + did;
    }

    public String getPluginName() {
        // Only a non-empty name is cached, so a missing plugin is looked up again on the next
        // call.
        if (TextUtils.isEmpty(pluginName)) {
            IPlatformPlugin plugin = DeviceHelper.getPlatformPlugin(this, deviceId);
            pluginName = plugin != null ? plugin.getPlugin() : null;
        }
        return pluginName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager =  androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mibetro.tirepressure.backto.main");
        filter.addAction("com.mibetro.tirepressure.backto.app");
        localBroadcastManager.registerReceiver(backReceiver, filter);

        deviceDatabase = DeviceManager.getInstance(this);
        // Saved state wins over the intent, so a recreated screen keeps the id it stored in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(EXTRA_DEVICE_ID);
        } else {
            deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
        }

        // Assigns device inside the check. An empty id, or one DeviceManager does not know, ends
        // creation with an exception, so subclass code after super.onCreate can rely on device
        // being set.
        if (TextUtils.isEmpty(deviceId) || (device = deviceDatabase.getDevice(deviceId)) == null) {
            LogUtils.d(deviceId + " is not an available device!");
            throw new IllegalArgumentException(deviceId + " is not an available device!");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(backReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_DEVICE_ID, deviceId);
    }

    /**
     * backto.main closes every device screen except MainActivity, which stays on top; backto.app
     * closes all of them.
     */
    private BroadcastReceiver backReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.mibetro.tirepressure.backto.main".equals(intent.getAction())) {
                if (!(BaseDeviceActivity.this instanceof MainActivity)) {
                    BaseDeviceActivity.this.finish();
                }
            } else if ("com.mibetro.tirepressure.backto.app".equals(intent.getAction())) {
                BaseDeviceActivity.this.finish();
            }
        }
    };

    public void sendBackToApp() {
        // sendBroadcastSync runs the receivers before it returns, so the screens are already
        // finishing when the caller continues. The backto.main broadcast below is queued and
        // delivered later.
        localBroadcastManager.sendBroadcastSync(new Intent("com.mibetro.tirepressure.backto.app"));
    }

    public void sendBackToMain() {
        localBroadcastManager.sendBroadcast(new Intent("com.mibetro.tirepressure.backto.main"));
    }

    public String getConnectKey() {
        return device.getConnectKey();
    }

    public DBDevice getDevice() {
        return device;
    }

    public String getPluginDeviceId() {
        return device.getDeviceId();
    }

}
