package com.mibetro.powerstation.model;

/**
 * The cloud's full record of one power station (/offlineDeviceApi/V2/getDeviceDetail,
 * "resultBodyObject"). The snapshot card only needs to know that it arrived.
 */
public class DeviceWholeDetail {

    private DBDevice device;

    public DBDevice getDevice() {
        return device;
    }

    public void setDevice(DBDevice device) {
        this.device = device;
    }
}
