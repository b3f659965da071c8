package com.xiaomi.miot.core.bluetooth.ble.callback;

/**
 * A registration: the connection and handshake steps, then the binding of the device.
 */
public interface RegisterCallback extends ConnectCallback {
    void onBindSuccess();

    void onBindFailure(int errorCode);
}
