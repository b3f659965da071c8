/*
 * Three text settings with plain accessors. Values are stored as given, and neither the threshold
 * nor the enter time is parsed into a number.
 */
package com.mibetro.calverel.model.hisi;

/**
 * Parking monitor settings as the camera reports them.
 */
public class HisiParkingMonitorAttr {

    /**
     * A field that was never set stays null, so callers check before matching it against their
     * value lists.
     */
    private String parking_on;

    private String parking_threshold;

    private String parking_entertime;

    public String getParking_on() {
        return parking_on;
    }

    public void setParking_on(String parking_on) {
        this.parking_on = parking_on;
    }

    public String getParking_threshold() {
        return parking_threshold;
    }

    public void setParking_threshold(String parking_threshold) {
        this.parking_threshold = parking_threshold;
    }

    public String getParking_entertime() {
        return parking_entertime;
    }

    public void setParking_entertime(String parking_entertime) {
        this.parking_entertime = parking_entertime;
    }
}
