package com.xiaomi.miot.core.bluetooth.ble.connect;

import android.bluetooth.BluetoothGatt;

import com.xiaomi.miot.core.bluetooth.ble.Cancelable;
import com.xiaomi.miot.core.bluetooth.ble.callback.ConnectCallback;

/**
 * Connects to a device and runs its token handshake.
 */
public interface Connector extends Cancelable {

    void connect(ConnectCallback callback);

    void registerListener(Listener listener);

    /** Hears what the connection learns on the way: the GATT once discovered, the token once verified. */
    interface Listener {
        void onBluetoothGattReady(BluetoothGatt gatt);

        void onTokenReady(byte[] token);
    }
}
