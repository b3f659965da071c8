package com.xiaomi.miot.core.bluetooth.ble;

/**
 * Version of a device's BLE service. From V1 on the device takes a whole message in one write,
 * so channels stop splitting messages into numbered frames.
 */
public enum ServiceVersion {
    ServiceVersion_V0,
    ServiceVersion_V1;

    public boolean supportV1() {
        return compareTo(ServiceVersion_V1) >= 0;
    }
}
