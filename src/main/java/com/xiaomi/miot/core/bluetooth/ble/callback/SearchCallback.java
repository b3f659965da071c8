package com.xiaomi.miot.core.bluetooth.ble.callback;

import com.xiaomi.miot.core.bluetooth.ble.BleDevice;

/**
 * Events of one BLE search round: each recognized device, then either onStop when the round
 * ends or onFailed with the scanner's error code.
 */
public interface SearchCallback {

    void onFound(BleDevice bleDevice);

    void onStop();

    void onFailed(int errorCode);
}
