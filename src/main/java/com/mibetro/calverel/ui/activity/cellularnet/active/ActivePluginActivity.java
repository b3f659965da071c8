/*
 * Resolves the device to activate from its id and then picks the first screen. The id comes from
 * saved state when the activity is recreated and from the launch intent otherwise. onCreate throws
 * IllegalArgumentException when the id is empty or unknown to DeviceDatabase, so every getter can
 * rely on device being set. A device that already has sub-devices counts as activated and opens
 * ActiveResetAlertFragment; any other device opens ActiveGuideFragment.
 */
package com.mibetro.calverel.ui.activity.cellularnet.active;

import android.os.Bundle;
import android.text.TextUtils;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.manager.CalveRelManager;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.ui.BaseActivity;
import com.mibetro.midrive.base.utils.LogUtils;

/**
 * Hosts the SIM plugin activation flow for one device. Its fragments read the device, its CalveRel
 * and the activation state through the getters below.
 */
public class ActivePluginActivity extends BaseActivity {

    /**
     * The same key serves for the launch intent extra and the saved state, so a recreated activity
     * finds the same device.
     */
    public static final String EXTRA_DEVICE_ID = "deviceId";
    private DeviceDatabase pluginManager;
    private String deviceId;
    private DBDevice device;
    private CalveRel calveRel;
    private boolean activated = false;
    private boolean supportOfficialSim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dc_4g_active);
        pluginManager = DeviceDatabase.getInstance(this);

        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(EXTRA_DEVICE_ID);
        } else {
            deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
        }
        if (TextUtils.isEmpty(deviceId) || (device = pluginManager.getDevice(deviceId)) == null) {
            LogUtils.logMessage(deviceId + " is not an available device!");
            throw new IllegalArgumentException(deviceId + " is not an available device!");
        }
        // Whether sub-devices exist decides activated, which in turn chooses the root fragment
        // below.
        activated = pluginManager.hasSubDevices(deviceId);
        calveRel = CalveRelManager.getInstance(this).findByDevice(device);
        // calveRel may be null, and supportOfficialSim is then false.
        supportOfficialSim = calveRel != null && calveRel.supportOfficialSim();
        loadRootFragment(R.id.base_content, activated ? new ActiveResetAlertFragment() : new ActiveGuideFragment());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore the id without the intent.
        outState.putString(EXTRA_DEVICE_ID, deviceId);
    }

    public DBDevice getDevice() {
        return device;
    }
    public String getPluginDeviceId() {
        return deviceId;
    }
    public Integer getDeviceType() {
        // A null type is reported as -1 rather than returned as null.
        return device.getType() == null ? -1 : device.getType();
    }
    public CalveRel getCalveRel() {
        return calveRel;
    }

    public boolean isActivated() {
        return activated;
    }

    public boolean isSupportOfficialSim() {
        return supportOfficialSim;
    }
}
