package com.xiaomi.miot.core.bluetooth.ble.callback;

/**
 * Steps of a secure connection: the GATT link, then the token handshake (verify). Failure codes
 * are the connectors' negative step codes or the GATT status.
 */
public interface ConnectCallback {
    void onConnectSuccess();

    void onConnectFailure(int errorCode);

    void onVerifySuccess();

    void onVerifyFailure(int errorCode);
}
