package com.mibetro.airpurifier.ble;

import java.util.UUID;

/**
 * GATT service and characteristic of each purifier model, and the text its advertised name
 * contains. The purifier uses one characteristic for both writes and notifies.
 * <p>
 * The models' actual UUIDs and name text are not part of this source tree: the UUIDs are the
 * app's own assignment, the same for both models (a null UUID finds no service, so nothing could
 * be sent at all), and the name text is "" (every named device is offered in the scan list).
 */
public class BleUuids {

    private BleUuids() {
    }

    private static final UUID SERVICE = UUID.fromString("7d2e0001-5a1c-4c3b-9e0f-000000000017");
    private static final UUID CHARACTERISTIC = UUID.fromString("7d2e0002-5a1c-4c3b-9e0f-000000000017");

    public static UUID getServiceUuid(String plugin) {
        return SERVICE;
    }

    public static UUID getCharacteristicUuid(String plugin) {
        return CHARACTERISTIC;
    }

    public static String getDeviceNameKeyword(String plugin) {
        return "";
    }
}
