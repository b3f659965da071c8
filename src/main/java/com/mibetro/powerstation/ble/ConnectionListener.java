package com.mibetro.powerstation.ble;

/**
 * Told each state change of a BleDeviceModel: 0 disconnected, 1 connecting, 2 authenticating,
 * 3 auth failed, 4 ready.
 */
public interface ConnectionListener {
    void onStateChanged(int state);
}
