package com.mibetro.powerstation.model;

/**
 * A power station's usage statistics. The app reports one item (kinds, with its time) as JSON
 * through /offlineDeviceApi/V2/reportOfflineDeviceStatistics; the cloud answers
 * getOfflineDeviceStatistics with the totals.
 */
public class DeviceStatistics {

    /** The reported item's value. */
    private int kinds;
    /** When the statistics were taken, in epoch milliseconds. */
    private long updateTime;
    /** Solar charging energy in total, in Wh. */
    private long sunChargingTotalCount;
    /** Solar charging time in total, in minutes. */
    private long sunChargingTotalTime;

    public DeviceStatistics() {
    }

    public DeviceStatistics(int kinds, long updateTime) {
        this.kinds = kinds;
        this.updateTime = updateTime;
    }

    public int getKinds() {
        return kinds;
    }

    public void setKinds(int kinds) {
        this.kinds = kinds;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getSunChargingTotalCount() {
        return sunChargingTotalCount;
    }

    public void setSunChargingTotalCount(long sunChargingTotalCount) {
        this.sunChargingTotalCount = sunChargingTotalCount;
    }

    public long getSunChargingTotalTime() {
        return sunChargingTotalTime;
    }

    public void setSunChargingTotalTime(long sunChargingTotalTime) {
        this.sunChargingTotalTime = sunChargingTotalTime;
    }
}
