/*
 * Holds one filter element record as plain mutable fields with no checks, so any field may be
 * null. The main screen and the snapshot card reach it through a device record's getFilterId
 * value. They pass its three mode run times to AirPurifierUtils.computeFilterPercent to show the
 * filter's remaining life.
 */
package com.mibetro.airpurifier.model;

/**
 * One filter element used in an air purifier: its type (0 PM2.5, 1 formaldehyde), when it was put in, and the run time the device counted in each mode while it was installed.
 */
public class DBDeviceFilterElement {

    /**
     * Key of the record; the main screen and the snapshot card look an element up with the value a
     * DBDeviceInfo returns from getFilterId.
     */
    private Long id;
    private String deviceId;
    private Integer filterType;
    private Long lastUpdateTime;
    /**
     * The silent, standard and speed run times are always passed together, in that order, to
     * computeFilterPercent; their unit is whatever that method expects.
     */
    private Integer silentTime;
    private Integer standardTime;
    private Integer speedTime;
    private Double airCache;

    public DBDeviceFilterElement() {
    }

    /**
     * Sets only the key, leaving every other field null until a setter fills it.
     */
    public DBDeviceFilterElement(Long key) {
        this.id = key;
    }

    public DBDeviceFilterElement(Long id, String deviceId, Integer filterType, Long lastUpdateTime, Integer silentTime, Integer standardTime, Integer speedTime, Double airCache) {
        this.id = id;
        this.deviceId = deviceId;
        this.filterType = filterType;
        this.lastUpdateTime = lastUpdateTime;
        this.silentTime = silentTime;
        this.standardTime = standardTime;
        this.speedTime = speedTime;
        this.airCache = airCache;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getFilterType() {
        return filterType;
    }

    public void setFilterType(Integer filterType) {
        this.filterType = filterType;
    }

    public Long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(Long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public Integer getSilentTime() {
        return silentTime;
    }

    public void setSilentTime(Integer silentTime) {
        this.silentTime = silentTime;
    }

    public Integer getStandardTime() {
        return standardTime;
    }

    public void setStandardTime(Integer standardTime) {
        this.standardTime = standardTime;
    }

    public Integer getSpeedTime() {
        return speedTime;
    }

    public void setSpeedTime(Integer speedTime) {
        this.speedTime = speedTime;
    }

    public Double getAirCache() {
        return airCache;
    }

    public void setAirCache(Double airCache) {
        this.airCache = airCache;
    }
}
