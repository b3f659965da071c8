/*
 * Watches Wi-Fi and connectivity broadcasts while a tire pressure screen is in the foreground.
 * onCreate builds the intent filter for Wi-Fi state, network state and connectivity changes, and
 * takes the device key from DeviceDatabase as the expected network name. The receiver is
 * registered on resume and unregistered on pause. On a broadcast while the phone is not on that
 * network, it unbinds the process from the network, starts WifiConnectActivity with the device and
 * sub-device IDs, and sends the finish broadcast naming both tire pressure screens.
 */
package com.mibetro.calverel.ui.activity.tirepressure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.ui.BaseActivity;
import com.mibetro.calverel.ui.activity.WifiConnectActivity;
import com.mibetro.calverel.ui.activity.tirepressure.setting.TirePressureSettingActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

public class WifiChangePresenter implements DefaultLifecycleObserver {

    private final BaseActivity activity;
    private final String deviceId;
    private IntentFilter wifiFilter;
    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Still on the device's network, so state changes that keep that connection are
            // ignored.
            if (WifiNetworkUtils.isConnectedToWifi(activity, wifiName)) {
                return;
            }
            String subDeviceId = null;
            // Only these two host types expose a subDeviceId. Any other host passes null in the
            // bundle.
            if (activity instanceof TirePressureMainActivity) {
                subDeviceId = ((TirePressureMainActivity) activity).subDeviceId;
            } else if (activity instanceof TirePressureSettingActivity) {
                subDeviceId = ((TirePressureSettingActivity) activity).subDeviceId;
            }
            WifiNetworkUtils.unbindProcessFromNetwork(activity);
            Bundle bundle = new Bundle();
            bundle.putString(TirePressureMainActivity.EXTRA_DEVICE_ID, deviceId);
            bundle.putString(TirePressureMainActivity.EXTRA_SUB_DEVICE_ID, subDeviceId);
            WifiConnectActivity.startWithoutAutoConnect(activity, 2, wifiName, deviceId, bundle);
            BaseProjectActivity.sendFinishActivityBroadcast(activity, true, TirePressureMainActivity.class.getName(), TirePressureSettingActivity.class.getName());
        }
    };
    private String wifiName;

    public WifiChangePresenter(BaseActivity activity, String deviceId) {
        this.activity = activity;
        this.deviceId = deviceId;
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The lifecycle runs onCreate before onResume, so the filter and the name exist before the
        // receiver is registered.
        wifiName = CalveRelUtils.getDeviceKey(DeviceDatabase.getInstance(activity).getDevice(deviceId));
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        activity.unregisterReceiver(wifiReceiver);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        activity.registerReceiver(wifiReceiver, wifiFilter);
    }
}
