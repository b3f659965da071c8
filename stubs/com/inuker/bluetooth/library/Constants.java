// Stands in for com.inuker.bluetooth.library.Constants (BluetoothKit): connection status values.
package com.inuker.bluetooth.library;

public class Constants {
    /** Values passed to BleConnectStatusListener. */
    public static final int STATUS_CONNECTED = 0x10;
    public static final int STATUS_DISCONNECTED = 0x20;

    /** Values returned by BluetoothClient.getConnectStatus (BluetoothProfile states). */
    public static final int STATUS_DEVICE_DISCONNECTED = 0;
    public static final int STATUS_DEVICE_CONNECTING = 1;
    public static final int STATUS_DEVICE_CONNECTED = 2;
    public static final int STATUS_DEVICE_DISCONNECTING = 3;

    public static final java.util.UUID CLIENT_CHARACTERISTIC_CONFIG =
            java.util.UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
