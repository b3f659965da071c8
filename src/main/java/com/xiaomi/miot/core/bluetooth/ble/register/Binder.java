/*
 * Contract that takes a token, a cancel handle and a callback for a binding step that can be
 * cancelled.
 */
package com.xiaomi.miot.core.bluetooth.ble.register;

import com.xiaomi.miot.core.bluetooth.ble.Cancelable;
import com.xiaomi.miot.core.bluetooth.ble.callback.RegisterCallback;

public interface Binder {
    void bind(byte[] token, Cancelable cancelable, RegisterCallback callback);

    void cancel();
}
