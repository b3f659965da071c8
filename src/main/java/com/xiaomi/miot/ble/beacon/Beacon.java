package com.xiaomi.miot.ble.beacon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A raw BLE advertisement (advertising data plus scan response) split into its AD structures:
 * each is a length byte, a type byte and length - 1 data bytes. Parsing stops at a zero length
 * (the padding that follows the last structure) or at a structure running past the end.
 */
public class Beacon {

    public final byte[] mBytes;
    public final List<BeaconItem> mItems = new ArrayList<>();

    public Beacon(byte[] bytes) {
        mBytes = bytes != null ? bytes : new byte[0];
        int pos = 0;
        while (pos < mBytes.length) {
            int len = mBytes[pos] & 0xff;
            if (len == 0 || pos + 1 + len > mBytes.length) {
                break;
            }
            int type = mBytes[pos + 1] & 0xff;
            byte[] data = Arrays.copyOfRange(mBytes, pos + 2, pos + 1 + len);
            mItems.add(new BeaconItem(len, type, data));
            pos += 1 + len;
        }
    }
}
