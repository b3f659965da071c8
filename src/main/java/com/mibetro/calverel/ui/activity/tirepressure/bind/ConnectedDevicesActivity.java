/*
 * Hosts the sub-device list for one device, whose ID comes from the launching intent or from saved
 * state after recreation. An empty or unknown ID stops creation with an exception, so the other
 * accessors can rely on a loaded device record. It also exposes plugin details fetched lazily from
 * the device's platform plugin, and loads sub-device records from the local database by parsing
 * their stored JSON content.
 */
package com.mibetro.calverel.ui.activity.tirepressure.bind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.model.DBSubDeviceInfo;
import com.mibetro.calverel.model.SubDevice;
import com.mibetro.calverel.ui.BaseActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.calverel.utils.JsonUtils;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.utils.HashUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ConnectedDevicesActivity extends BaseActivity {

    private static final String DEVICE_ID_KEY = "deviceId";


    /**
     * newTask is unboxed, so it must not be null. Passing true adds FLAG_ACTIVITY_NEW_TASK.
     */
    public static Intent createIntent(Context context, String deviceId, Boolean newTask) {
        Intent intent = new Intent(context, ConnectedDevicesActivity.class);
        intent.putExtra(DEVICE_ID_KEY, deviceId);
        if (newTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private DeviceDatabase deviceManager;
    private DBDevice device;
    private String deviceId;
    public BleDeviceModel bleConnector;

    private IPlatformPlugin platformPlugin;
    private String plugin;
    private String pluginName;

    /**
     * Caches the plugin ID once it is non-empty; while it is empty or null, each call asks the
     * plugin again.
     */
    public String getPluginId() {
        if (TextUtils.isEmpty(plugin)) {
            plugin = platformPlugin != null ? platformPlugin.getPlugin() : null;
        }
        return plugin;
    }

    public String getPluginName() {
        if (TextUtils.isEmpty(pluginName)) {
            pluginName = platformPlugin != null ? platformPlugin.getPluginName() : null;
        }
        return pluginName;
    }


    /**
     * The lookup key is the hash of the device ID joined with appId as text, for example "abc" and
     * 42 give hash("abc42"). Returns null when no record exists; otherwise the JSON content is
     * parsed into the list of position and code entries.
     */
    public SubDevice loadSubDevice(long appId) {
        DBSubDeviceInfo info = DeviceDatabase.getInstance(this).getSubDeviceInfo(HashUtils.hash(getPluginDeviceId()+appId));

        if (info != null) {
            SubDevice sd = new SubDevice();
            sd.setId(info.getId());
            sd.setType(info.getType());
            List<SubDevice.ContentBean> contentBeanList = (List<SubDevice.ContentBean>) JsonUtils.fromJson(info.getContent(), new TypeToken<List<SubDevice.ContentBean>>() {
            }.getType());
            sd.setContent(contentBeanList);
            sd.setOfflineDeviceId(info.getOfflineDeviceId());
            return sd;
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_connected_devices);
        deviceManager = DeviceDatabase.getInstance(this);
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(DEVICE_ID_KEY);
        } else {
            deviceId = getIntent().getStringExtra(DEVICE_ID_KEY);
        }
        // The device record is loaded only for a non-empty ID, and a missing record also throws,
        // so getDevice and getSsid never see a null device after onCreate.
        if (TextUtils.isEmpty(deviceId) || (device = deviceManager.getDevice(deviceId)) == null) {
            LogUtils.d(deviceId + " is not an available device!");
            throw new IllegalArgumentException(deviceId + " is not an available device!");
        }
        platformPlugin = CalveRelUtils.getPluginById(this, deviceId);

        // After recreation the fragment manager has already restored the list fragment, so a new
        // one is added only when none exists.
        SubDeviceListFragment subDeviceListFragment = findFragment(SubDeviceListFragment.class);
        if (subDeviceListFragment == null) {
            subDeviceListFragment = SubDeviceListFragment.newInstance();
            loadRootFragment(R.id.container, subDeviceListFragment);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so recreation restores the same device without depending on the original intent.
        outState.putString(DEVICE_ID_KEY, deviceId);
    }

    public DBDevice getDevice() {
        return device;
    }

    public String getPluginDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return CalveRelUtils.getDeviceKey(device);
    }

    public String getSsid() {
        return device.getSsid();
    }

}
