// Stands in for com.inuker.bluetooth.library.connect.response.BleConnectResponse (BluetoothKit).
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse {
    /** code 0 means connected with services discovered; profile lists them. */
    void onResponse(int code, BleGattProfile profile);
}
