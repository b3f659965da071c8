package com.mibetro.airpurifier.ble;

import java.util.UUID;

/**
 * GATT service and characteristic of each purifier model, and the text its advertised name
 * contains. The purifier uses one characteristic for both writes and notifies.
 * <p>
 * The models' actual UUIDs and name text are not part of this source tree, so none are listed:
 * the lookups return null (no service) and "" (every named device is offered in the scan list).
 */
public class BleUuids {

    private BleUuids() {
    }

    public static UUID getServiceUuid(String plugin) {
        return null;
    }

    public static UUID getCharacteristicUuid(String plugin) {
        return null;
    }

    public static String getDeviceNameKeyword(String plugin) {
        return "";
    }
}
