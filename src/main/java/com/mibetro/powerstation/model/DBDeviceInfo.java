/*
 * Mutable record pairing a deviceId with a workMode Integer and a FWversion string, each nullable
 * and each set through a constructor or its own setter.
 */
package com.mibetro.powerstation.model;

public class DBDeviceInfo {

    private String deviceId;

    private Integer workMode;

    private String FWversion;

    public DBDeviceInfo() {
        // Empty.
    }

    public DBDeviceInfo(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Sets all three fields; passing null for workMode leaves it unset, and a later unboxing of it
     * would throw.
     */
    public DBDeviceInfo(String deviceId, Integer workMode, String FWversion) {
        this.deviceId = deviceId;
        this.workMode = workMode;
        this.FWversion = FWversion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFWversion() {
        return FWversion;
    }

    public Integer getWorkMode() {
        return workMode;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFWversion(String FWversion) {
        this.FWversion = FWversion;
    }

    public void setWorkMode(Integer workMode) {
        this.workMode = workMode;
    }
}
