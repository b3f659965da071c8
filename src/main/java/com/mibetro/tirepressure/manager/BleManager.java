package com.mibetro.tirepressure.manager;

import android.content.Context;

import com.inuker.bluetooth.library.BluetoothClient;
import com.mibetro.midrive.base.BaseApplication;

/**
 * The one Bluetooth client the tire-pressure screens share (scan, connect, write, notify),
 * created on first use with the application context.
 */
public class BleManager extends BluetoothClient {

    private static BleManager sInstance;

    private BleManager(Context context) {
        super(context);
    }

    public static synchronized BleManager getInstance() {
        if (sInstance == null) {
            sInstance = new BleManager(BaseApplication.getAppContext());
        }
        return sInstance;
    }

    public static BleManager getClient() {
        return getInstance();
    }
}
