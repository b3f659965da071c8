package com.xiaomi.miot.core.bluetooth;

/**
 * Connection changes of one device's GATT link: state is a BluetoothProfile state
 * (0 disconnected, 2 connected).
 */
public interface BluetoothConnectStateListener {
    void onConnectStateChanged(String mac, int state);
}
