/*
 * Contract for a device link that can be connected, cancelled, reconnected and closed, and that
 * reports its device record and device info.
 */
package com.mibetro.calverel.ui.presenter;

import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.model.DBDeviceInfo;

public interface DeviceConnector {
    void connect();
    void cancel();
    void reconnect();
    void close();

    /**
     * 获取连接的实例
     *
     * @return 连接的实例
     */
    DBDevice getDevice();

    DBDeviceInfo getDeviceInfo();

}
