/*
 * Registers one power-station model with PowerStationPlugin: a single lazily created instance
 * holding the application context, with fixed plugin and config keys, a localized display name, an
 * icon, a list position and one supported type/module pair.
 */
package com.mibetro.powerstation;

import android.content.Context;

import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

/**
 * The power station of type 63 (DeviceDatabaseManager.queryDevicesByName), plugin name
 * "MaiPowerStation1001". All callers share one instance.
 */
public class PS1001 extends PowerStationPlugin {

    private static PS1001 sInstance;
    private final Context mContext;

    /**
     * Synchronized so two first calls on different threads cannot build two instances; keeping
     * only the application context means the caller's own context is not held for the app's
     * lifetime.
     */
    public static synchronized PS1001 getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PS1001(context.getApplicationContext());
        }
        return sInstance;
    }

    private PS1001(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public String getPlugin() {
        return "MaiPowerStation1001";
    }

    @Override
    public String getPluginName() {
        return mContext.getString(R.string.ps_1001_name);
    }

    @Override
    public List<DeviceType> supportList() {
        // A new list is built on each call, so a caller that changes it does not affect later
        // calls.
        List<DeviceType> deviceTypes = new ArrayList<>();
        deviceTypes.add(new DeviceType(63, 63001));
        return deviceTypes;
    }

    @Override
    public int getOrderIndex() {
        // Listed after PS2001, which returns 0.
        return 1;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.ps_ic_small_device;
    }

    @Override
    public String getConfigKey() {
        return "PS1001";
    }
}
