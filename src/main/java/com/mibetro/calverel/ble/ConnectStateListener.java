/*
 * Callback that BleDeviceModel.setState calls with each STATE_* value.
 */
package com.mibetro.calverel.ble;

public interface ConnectStateListener {
    void onStateChanged(int state);
}
