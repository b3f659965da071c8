/*
 * Plain mutable record of four nullable fields: a Long id, a device id string, a Long start
 * timestamp and a raw byte payload, with no logic beyond its constructors and accessors.
 */
package com.mibetro.tirepressure.model;

/**
 * One status record read from a monitor, kept until uploaded as track data.
 */
public class DBDeviceHistory {

    private Long id;
    private String deviceId;
    private Long startTs;
    /**
     * getData and setData pass this same array reference, so changing the returned bytes changes
     * the record.
     */
    private byte[] data;

    public DBDeviceHistory() {
    }

    /**
     * Fills only the id; the other fields stay null.
     */
    public DBDeviceHistory(Long key) {
        this.id = key;
    }

    public DBDeviceHistory(Long id, String deviceId, Long startTs, byte[] data) {
        this.id = id;
        this.deviceId = deviceId;
        this.startTs = startTs;
        this.data = data;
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

    public Long getStartTs() {
        return startTs;
    }

    public void setStartTs(Long startTs) {
        this.startTs = startTs;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
