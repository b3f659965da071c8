package com.mibetro.powerstation.model;

/**
 * The "resultBodyObject" of /offlineDeviceApi/V2/getOfflineDeviceStatistics: the statistics
 * under "content".
 */
public class DeviceStatisticsResult {

    private DeviceStatistics content;

    public DeviceStatistics getContent() {
        return content;
    }

    public void setContent(DeviceStatistics content) {
        this.content = content;
    }
}
