package com.xiaomi.miot.core.bluetooth.ble;

/**
 * Work that can be stopped; once cancelled it reports nothing more.
 */
public interface Cancelable {
    void cancel();

    boolean isCanceled();
}
