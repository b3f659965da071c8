package com.mibetro.airpurifier.manager;

import android.content.Context;

/**
 * Entry point the app uses before opening a purifier's screens: makes sure the local store and the
 * shared Bluetooth client exist.
 */
public class AirPurifierManager {

    private static AirPurifierManager sInstance;

    private final Context context;

    private AirPurifierManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AirPurifierManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AirPurifierManager(context);
        }
        return sInstance;
    }

    public void prepare() {
        DeviceManager.getInstance(context);
        BleConnectionManager.getInstance();
    }
}
