/*
 * Plain mutable record keyed by a device id string: a firmware version string, four wheel sensor
 * id strings and four Integer limits, with no logic, so each field stays null until a constructor
 * or setter fills it.
 */
package com.mibetro.tirepressure.model;

/**
 * Last values read from a monitor: firmware, wheel sensor ids and alarm thresholds.
 */
public class DBDeviceInfo {

    private String deviceId;
    /**
     * The accessors keep the fields' capitalisation, as in getFWversion and getLFSensorId.
     */
    private String FWversion;
    /**
     * The four sensor ids are independent strings; nothing here checks that they are hex, distinct
     * or set.
     */
    private String LFSensorId;
    private String RFSensorId;
    private String LRSensorId;
    private String RRSensorId;
    /**
     * Boxed so null can mean no value read; MainActivity shows null as "--" and otherwise formats
     * pressures as tenths of a bar and temperatures as whole degrees.
     */
    private Integer frontPressure;
    private Integer rearPressure;
    private Integer frontTemperature;
    private Integer rearTemperature;

    public DBDeviceInfo() {
    }

    /**
     * Fills only deviceId, the key; every other field stays null.
     */
    public DBDeviceInfo(String key) {
        this.deviceId = key;
    }

    /**
     * Arguments map to fields in declaration order: sensor ids LF, RF, LR, RR, then front
     * pressure, rear pressure, front temperature, rear temperature. Swapping two same-typed
     * arguments still compiles.
     */
    public DBDeviceInfo(String deviceId, String FWversion, String LFSensorId, String RFSensorId, String LRSensorId, String RRSensorId, Integer frontPressure, Integer rearPressure, Integer frontTemperature, Integer rearTemperature) {
        this.deviceId = deviceId;
        this.FWversion = FWversion;
        this.LFSensorId = LFSensorId;
        this.RFSensorId = RFSensorId;
        this.LRSensorId = LRSensorId;
        this.RRSensorId = RRSensorId;
        this.frontPressure = frontPressure;
        this.rearPressure = rearPressure;
        this.frontTemperature = frontTemperature;
        this.rearTemperature = rearTemperature;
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

    public String getLFSensorId() {
        return LFSensorId;
    }

    public void setLFSensorId(String LFSensorId) {
        this.LFSensorId = LFSensorId;
    }

    public String getRFSensorId() {
        return RFSensorId;
    }

    public void setRFSensorId(String RFSensorId) {
        this.RFSensorId = RFSensorId;
    }

    public String getLRSensorId() {
        return LRSensorId;
    }

    public void setLRSensorId(String LRSensorId) {
        this.LRSensorId = LRSensorId;
    }

    public String getRRSensorId() {
        return RRSensorId;
    }

    public void setRRSensorId(String RRSensorId) {
        this.RRSensorId = RRSensorId;
    }

    public Integer getFrontPressure() {
        return frontPressure;
    }

    public void setFrontPressure(Integer frontPressure) {
        this.frontPressure = frontPressure;
    }

    public Integer getRearPressure() {
        return rearPressure;
    }

    public void setRearPressure(Integer rearPressure) {
        this.rearPressure = rearPressure;
    }

    public Integer getFrontTemperature() {
        return frontTemperature;
    }

    public void setFrontTemperature(Integer frontTemperature) {
        this.frontTemperature = frontTemperature;
    }

    public Integer getRearTemperature() {
        return rearTemperature;
    }

    public void setRearTemperature(Integer rearTemperature) {
        this.rearTemperature = rearTemperature;
    }
}
