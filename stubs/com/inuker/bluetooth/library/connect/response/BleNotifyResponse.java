// Stands in for com.inuker.bluetooth.library.connect.response.BleNotifyResponse (BluetoothKit).
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

public interface BleNotifyResponse {
    /** A value the device sent on the subscribed characteristic. */
    void onNotify(UUID service, UUID character, byte[] value);

    /** Result of enabling the subscription; 0 is success. */
    void onResponse(int code);
}
