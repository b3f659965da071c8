/*
 * Declares a single method that turns a BLE scan result into a device.
 */
package com.xiaomi.miot.core.bluetooth.ble.recognize;

import com.xiaomi.miot.core.bluetooth.ble.BleDevice;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public interface Recognizer {
    BleDevice recognize(ScanResult scanResult);
}
