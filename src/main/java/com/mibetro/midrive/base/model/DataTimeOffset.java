package com.mibetro.midrive.base.model;

/**
 * The phone's time zone as sent to the cloud: daylight-saving and zone offsets, both in
 * 15-minute units.
 */
public class DataTimeOffset {

    private int dstOffset;
    private int zoneOffset;

    public DataTimeOffset() {
    }

    public DataTimeOffset(int dstOffset, int zoneOffset) {
        this.dstOffset = dstOffset;
        this.zoneOffset = zoneOffset;
    }

    public int getDstOffset() {
        return dstOffset;
    }

    public void setDstOffset(int dstOffset) {
        this.dstOffset = dstOffset;
    }

    public int getZoneOffset() {
        return zoneOffset;
    }

    public void setZoneOffset(int zoneOffset) {
        this.zoneOffset = zoneOffset;
    }
}
