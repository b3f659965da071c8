/*
 * Hosts the automatic APN sync flow for one stored device. onCreate takes the device id from saved
 * state or the intent and looks it up in DeviceDatabase. It then gets a BLE model from
 * BleDeviceManager and loads ApnAutoStartFragment. The id and the active flag are written in
 * onSaveInstanceState, so recreation takes the saved-state branch, and fragments reach the
 * connection and the flag through the two getters.
 */
package com.mibetro.calverel.ui.activity.cellularnet.apn;

import android.os.Bundle;
import android.text.TextUtils;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ble.BleDeviceManager;
import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.ui.BaseActivity;
import com.mibetro.midrive.base.utils.LogUtils;

public class ApnAutoActivity extends BaseActivity {
    /**
     * Intent and saved-state key; when true, the title-bar return is hidden and back presses are
     * ignored.
     */
    public static final String EXTRA_ACTIVE = "active";

    private String deviceId;
    private DBDevice device;
    private BleDeviceModel bleConnection;
    private boolean active = false;

    @Override
    public void onBackPressedSupport() {
        // Swallows back entirely while active, matching the hidden return button.
        if (active) {
            return;
        }
        super.onBackPressedSupport();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dc_apn_auto_sync);
        DeviceDatabase deviceDatabase = DeviceDatabase.getInstance(this);
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString("deviceId");
            active = savedInstanceState.getBoolean(EXTRA_ACTIVE);
        } else {
            deviceId = getIntent().getStringExtra("deviceId");
            active = getIntent().getBooleanExtra(EXTRA_ACTIVE, false);
        }
        if (active) {
            hideTitleBarReturn();
        }
        // An empty id, or one the database cannot resolve, aborts creation with
        // IllegalArgumentException; the assignment inside the condition fills device only when the
        // id is non-empty.
        if (TextUtils.isEmpty(deviceId) || (device = deviceDatabase.getDevice(deviceId)) == null) {
            LogUtils.d(deviceId + " is not an available device!");
            throw new IllegalArgumentException(deviceId + " is not an available device!");
        }
        bleConnection = BleDeviceManager.getInstance().getOrCreateDevice(deviceId, device);
        loadRootFragment(R.id.base_content, new ApnAutoStartFragment());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("deviceId", deviceId);
        outState.putBoolean(EXTRA_ACTIVE, active);
    }

    public BleDeviceModel getBleConnection() {
        return bleConnection;
    }

    public boolean isActive() {
        return active;
    }
}
