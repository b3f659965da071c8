/*
 * Connects through a SecurityConnector and, once the token arrives, either binds it or reports
 * success straight away.
 */
package com.xiaomi.miot.core.bluetooth.ble.register;

import androidx.annotation.NonNull;

import com.xiaomi.miot.core.bluetooth.ble.connect.Connector;
import com.xiaomi.miot.core.bluetooth.ble.connect.SecurityConnector;

public class SecurityRegistry extends BaseRegistry {

    public SecurityRegistry(int productId, String mac, String name) {
        super(productId, mac, name);
    }

    @NonNull
    @Override
    protected Connector getConnector(int productId, String mac) {
        return new SecurityConnector(productId, mac);
    }

    @Override
    public void onTokenReady(byte[] token) {
        // If GATT lacked either characteristic, binding is skipped and the token goes unused.
        if (!shouldBindToServer()) {
            mCallback.onBindSuccess();
        } else {
            bind(token);
        }
    }
}
