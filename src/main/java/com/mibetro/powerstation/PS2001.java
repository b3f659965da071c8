package com.mibetro.powerstation;

import android.content.Context;

/**
 * The power station of type 46 (modules 46001-46005, PowerStationPlugin.supportList), plugin name
 * "MaiPowerStation". All callers share one instance; BaseApplication creates it through
 * getInstance from the manifest's mibetro_platform_ meta-data.
 */
public class PS2001 extends PowerStationPlugin {

    private static PS2001 sInstance;

    /**
     * Created on the first call. Later calls return the same instance and ignore their context.
     */
    public static synchronized PS2001 getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PS2001(context.getApplicationContext());
        }
        return sInstance;
    }

    private PS2001(Context context) {
        super(context);
    }

    @Override
    public String getPlugin() {
        return "MaiPowerStation";
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.ps_ic_small_device;
    }

    @Override
    public String getConfigKey() {
        return "PS2001";
    }
}
