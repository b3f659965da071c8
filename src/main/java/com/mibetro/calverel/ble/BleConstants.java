/*
 * Shared values for the BLE link: numeric connection states, GATT disconnect reason codes, the
 * service and characteristic UUIDs, and the device-model list that changes how connections are
 * opened.
 */
package com.mibetro.calverel.ble;

import android.os.Build;
import android.util.Pair;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Shared BLE constants for the calverel link.
 */
public class BleConstants {
    public static final int TYPE_ONE = 1;
    public static final int TYPE_EIGHT = 8;
    
    public static final int GATT_CONN_TERMINATE_PEER = 0x13;//19
    public static final int GATT_CONN_TERMINATE_LOCAL_HOST = 0x16;//22
    
    /**
     * BleDeviceModel and BleDeviceManager compare these numerically: at least STATE_SYNCING means
     * the link is up (registerDevice, the setState guard), and above STATE_CONNECTING is treated
     * as connected in onConnectStatusChanged, so the values must keep this order.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_SYNCING = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_CONNECTED = 4;

    
    public static final String TYPE_4G = "4G";
    public static final String TYPE_WIFI = "wifi";
    public static final String TYPE_BLUETOOTH = "bluetooth";
    public static final int BYTE_MASK = 0xFF;
    
    public static final int HEADER_LENGTH = 14;

    public static final String DEVICE_PREFIX = "BHSENS";
    public static final UUID SERVICE_UUID = UUID.fromString("0000FD4E-0000-1000-8000-00805F9B34FB");
    public static final UUID CHAR_WRITE_UUID = UUID.fromString("00000001-0000-1000-8000-00805F9B34FB");
    public static final UUID CHAR_NOTIFY_UUID = UUID.fromString("00000002-0000-1000-8000-00805F9B34FB");

    public static final UUID CHAR_READ_UUID = UUID.fromString("00000010-0000-1000-8000-00805F9B34FB");
    public static final UUID CHAR_INDICATE_UUID = UUID.fromString("00000011-0000-1000-8000-00805F9B34FB");

    /**
     * BleDeviceModel passes this list to BluetoothManager.connectBle; every characteristic sits
     * under the one SERVICE_UUID.
     */
    public static final List<Pair<UUID, UUID>> SERVICE_CHARACTERISTIC_PAIRS = Arrays.asList(
            new Pair<UUID, UUID>(SERVICE_UUID, CHAR_NOTIFY_UUID),
            new Pair<UUID, UUID>(SERVICE_UUID, CHAR_WRITE_UUID),
            new Pair<UUID, UUID>(SERVICE_UUID, CHAR_INDICATE_UUID),
            new Pair<UUID, UUID>(SERVICE_UUID, CHAR_READ_UUID));
    
    public static final List<String> MODEL_WHITELIST = Arrays.asList("Mi-4c");
    
    /**
     * Exact, case-sensitive match of Build.MODEL against MODEL_WHITELIST; BleDeviceModel.connect
     * passes 23 instead of 0 as the last connectBle argument when this is true.
     */
    public static boolean isSpecialModel() {
        return MODEL_WHITELIST.contains(Build.MODEL);
    }
}
