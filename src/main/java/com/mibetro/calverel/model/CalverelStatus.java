package com.mibetro.calverel.model;

/**
 * Cloud view of a 4G dash cam: status 1 is online; deviceNetworkLevel is its cellular signal level.
 */
public class CalverelStatus {

    private Integer status;

    private Integer deviceNetworkLevel;

    /** 1 when the cloud may wake the device from its parked (sleeping) state. */
    private Integer allowPullAlive;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getDeviceNetworkLevel() {
        return deviceNetworkLevel;
    }

    public void setDeviceNetworkLevel(Integer deviceNetworkLevel) {
        this.deviceNetworkLevel = deviceNetworkLevel;
    }

    public Integer getAllowPullAlive() {
        return allowPullAlive;
    }

    public void setAllowPullAlive(Integer allowPullAlive) {
        this.allowPullAlive = allowPullAlive;
    }
}
