/*
 * Hosts manual APN editing for one stored device: it takes the id from saved state or the intent,
 * checks it against DeviceDatabase, gets its BLE model and loads ApnManualStartFragment. It also
 * keeps a JSON config that fragments share through setConfig and getConfig, and
 * ApnManualEditFragment reads its initial field values from it. Only the id is saved across
 * recreation, not the config.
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

import org.json.JSONObject;

public class ApnManualActivity extends BaseActivity {

    private String deviceId;
    private DBDevice device;
    private BleDeviceModel bleConnection;
    /**
     * Null until setConfig is called; readers such as ApnManualEditFragment must cope with that.
     */
    private JSONObject config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dc_apn_manual);
        DeviceDatabase deviceDatabase = DeviceDatabase.getInstance(this);
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString("deviceId");
        } else {
            deviceId = getIntent().getStringExtra("deviceId");
        }
        // Fails fast with IllegalArgumentException when the id is empty or unknown, so later code
        // can rely on device and bleConnection being set.
        if (TextUtils.isEmpty(deviceId) || (device = deviceDatabase.getDevice(deviceId)) == null) {
            LogUtils.d(deviceId + " is not an available device!");
            throw new IllegalArgumentException(deviceId + " is not an available device!");
        }
        bleConnection = BleDeviceManager.getInstance().getOrCreateDevice(deviceId, device);
        loadRootFragment(R.id.base_content, new ApnManualStartFragment());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("deviceId", deviceId);
    }

    public BleDeviceModel getBleConnection() {
        return bleConnection;
    }

    public JSONObject getConfig() {
        return config;
    }

    public void setConfig(JSONObject config) {
        this.config = config;
    }
}
