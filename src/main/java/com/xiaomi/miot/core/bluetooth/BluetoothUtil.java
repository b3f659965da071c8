package com.xiaomi.miot.core.bluetooth;

import android.bluetooth.BluetoothAdapter;

/**
 * State checks of the phone's Bluetooth adapter.
 */
public final class BluetoothUtil {

    private BluetoothUtil() {
    }

    /** False when the phone has no adapter or Bluetooth is switched off. */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
