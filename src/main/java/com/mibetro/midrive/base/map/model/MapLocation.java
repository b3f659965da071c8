package com.mibetro.midrive.base.map.model;

/**
 * One location fix from the location manager, in degrees.
 */
public class MapLocation {

    private double latitude;
    private double longitude;
    /** Administrative-area code of the place (e.g. "110105"); null when the source has none. */
    private String adCode;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }
}
