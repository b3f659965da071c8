package com.mibetro.airpurifier.model;

/**
 * Values last read from an air purifier: its firmware version and the id of the filter element installed in it.
 */
public class DBDeviceInfo {

    private String deviceId;
    private String FWversion;
    private Long filterId;

    public DBDeviceInfo() {
    }

    public DBDeviceInfo(String key) {
        this.deviceId = key;
    }

    public DBDeviceInfo(String deviceId, String FWversion, Long filterId) {
        this.deviceId = deviceId;
        this.FWversion = FWversion;
        this.filterId = filterId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getFWversion() {
        return FWversion;
    }

    public void setFWversion(String FWversion) {
        this.FWversion = FWversion;
    }

    public Long getFilterId() {
        return filterId;
    }

    public void setFilterId(Long filterId) {
        this.filterId = filterId;
    }
}
