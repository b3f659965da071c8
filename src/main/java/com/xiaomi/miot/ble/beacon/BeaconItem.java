package com.xiaomi.miot.ble.beacon;

/**
 * One AD structure of a BLE advertisement: its length byte (counting the type byte and the data),
 * its AD type (0..255, e.g. 0xff manufacturer specific data) and its data bytes after the type.
 */
public class BeaconItem {

    public final int len;
    public final int type;
    public final byte[] bytes;

    public BeaconItem(int len, int type, byte[] bytes) {
        this.len = len;
        this.type = type;
        this.bytes = bytes;
    }
}
