/*
 * Contract for a cancelable registration that reports through a RegisterCallback.
 */
package com.xiaomi.miot.core.bluetooth.ble.register;

import com.xiaomi.miot.core.bluetooth.ble.Cancelable;
import com.xiaomi.miot.core.bluetooth.ble.callback.RegisterCallback;

public interface Registry extends Cancelable {
    void register(RegisterCallback callback);
}
