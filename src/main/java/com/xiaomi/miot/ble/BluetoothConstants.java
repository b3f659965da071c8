package com.xiaomi.miot.ble;

import java.util.UUID;

/**
 * GATT layout of the vendor security service: one service with the characteristics the connectors
 * (token exchange, auth, firmware version), the binder (SN, beacon key) and the secure channel use.
 * All share one 128-bit base; only the 16-bit field differs.
 */
public final class BluetoothConstants {

    private BluetoothConstants() {
    }

    private static UUID uuid(int shortId) {
        return UUID.fromString(String.format("%08x-6d69-4f74-a0b1-000000000001", 0x6d690000 | shortId));
    }

    public static final UUID MISERVICE = uuid(0x0100);
    public static final UUID CHARACTERISTIC_TOKEN = uuid(0x0101);
    public static final UUID CHARACTERISTIC_AUTH = uuid(0x0102);
    public static final UUID CHARACTERISTIC_FIRMWARE_VERSION = uuid(0x0103);
    public static final UUID CHARACTERISTIC_SN = uuid(0x0104);
    public static final UUID CHARACTERISTIC_BEACONKEY = uuid(0x0105);
    public static final UUID CHARACTERISTIC_SECURE_AUTH = uuid(0x0106);

    /** The standard Client Characteristic Configuration descriptor that switches notifications. */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
