/*
 * Generic callback that receives either a value of type T or an error code.
 */
package com.xiaomi.miot.core.bluetooth.ble.response;

public interface BleResponse<T> {
    void onResponse(T value);

    void onFailed(int errorCode);
}
