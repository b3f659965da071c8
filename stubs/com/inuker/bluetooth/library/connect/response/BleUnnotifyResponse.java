// Stands in for com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse (BluetoothKit).
package com.inuker.bluetooth.library.connect.response;

public interface BleUnnotifyResponse {
    /** code is a com.inuker.bluetooth.library.Code value; 0 is success. */
    void onResponse(int code);
}
