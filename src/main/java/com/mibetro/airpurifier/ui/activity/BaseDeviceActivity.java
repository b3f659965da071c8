/*
 * Base activity for screens tied to one stored device. onCreate reads a device id from the saved
 * state or the launching intent and loads its record. If either is missing it throws, so
 * subclasses can rely on getDevice and the getters built on it after super.onCreate. The plugin
 * name and channel are looked up lazily through the device's plugin and cached. A local broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, lets one device screen close the
 * others: "back to app" finishes each of them, and "back to main" finishes all but MainActivity.
 */
package com.mibetro.airpurifier.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.airpurifier.manager.DeviceManager;
import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.airpurifier.ui.BaseActivity;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.utils.LogUtils;

import app.airpurifier.AirPurifierUtils;

public class BaseDeviceActivity extends BaseActivity {

    public static final String EXTRA_DEVICE_ID = "deviceId";

    private DBDevice device;
    private String deviceId;
    private String pluginName;
    private Long channel;
    private DeviceManager deviceManager;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Builds an intent to another device screen that carries this device's id under the key
     * onCreate reads, so the target loads the same record.
     */
    public Intent createDeviceIntent(Class clazz) {
        Intent intent = new Intent(this, clazz);
        intent.putExtra("deviceId", device.getDeviceId());
        return intent;
    }

    public Long getChannel() {
        // The channel is resolved once through the plugin. If the plugin or its device is absent,
        // channel stays null and the lookup is tried again on the next call.
        if (channel == null) {
            IPlatformPlugin plugin = AirPurifierUtils.getPluginForDevice(this, deviceId);
            PlatformDevice pD = plugin != null ? plugin.getDevice(deviceId) : null;
            if (pD != null) {
                channel = plugin.getDeviceChannel(pD);
            }
        }
        return channel;
    }

    public String getDeviceName() {
        if (!TextUtils.isEmpty(device.getNickName())) {
            return device.getNickName();
        }
        String deviceId = device.getDeviceId();
        // The short id is the characters at length-5 and length-4 plus the last two, skipping
        // length-3. For example, "ABCDEFGH" gives "DE" + "GH" = "DEGH". Ids shorter than five
        // characters make substring throw.
        String shortDI = deviceId.substring(deviceId.length() - 5, deviceId.length() - 3) + deviceId.substring(deviceId.length() - 2);
        return AirPurifierUtils.getPluginName(this, getPluginName()) + "-" + shortDI;
    }

    public String getPluginName() {
        // Cached like the channel. A null or empty result means the next call looks the plugin up
        // again.
        if (TextUtils.isEmpty(pluginName)) {
            IPlatformPlugin plugin = AirPurifierUtils.getPluginForDevice(this, deviceId);
            pluginName = plugin != null ? plugin.getPlugin() : null;
        }
        return pluginName;
    }

    public DBDevice getDevice() {
        return device;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mibetro.airpurifier.backto.main");
        filter.addAction("com.mibetro.airpurifier.backto.app");
        localBroadcastManager.registerReceiver(backReceiver, filter);

        deviceManager = DeviceManager.getInstance(this);
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString("deviceId");
        } else {
            deviceId = getIntent().getStringExtra("deviceId");
        }
        // The assignment inside the condition loads the device only when the id is non-empty.
        // Failing either check aborts creation with an exception rather than leaving device null.
        if (TextUtils.isEmpty(deviceId) || (device = deviceManager.getDevice(deviceId)) == null) {
            LogUtils.error(deviceId + " is not an available device!");
            throw new IllegalArgumentException(deviceId + " is not an available device!");
        }
    }

    private BroadcastReceiver backReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.mibetro.airpurifier.backto.main".equals(intent.getAction())) {
                // MainActivity also receives "back to main" but stays open, so the stack unwinds
                // down to it.
                if (!(BaseDeviceActivity.this instanceof MainActivity)) finish();
            } else if ("com.mibetro.airpurifier.backto.app".equals(intent.getAction())) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(backReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("deviceId", deviceId);
    }

    public void sendBackToApp() {
        // Sent synchronously, so receivers finish their activities before this call returns; "back
        // to main" below is queued instead.
        localBroadcastManager.sendBroadcastSync(new Intent("com.mibetro.airpurifier.backto.app"));
    }

    public void sendBackToMain() {
        localBroadcastManager.sendBroadcast(new Intent("com.mibetro.airpurifier.backto.main"));
    }

    public String getPluginDeviceId() {
        return device.getDeviceId();
    }

    public String getConnectKey() {
        return device.getConnectKey();
    }
}
