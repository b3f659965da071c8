package com.mibetro.midrive.base.map.model;

/**
 * A point on the map, latitude first, in degrees.
 */
public class GeoPoint {

    private final double latitude;
    private final double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Same as getLatitude. */
    public double getLat() {
        return latitude;
    }

    /** Same as getLongitude. */
    public double getLng() {
        return longitude;
    }

    @Override
    public String toString() {
        return "GeoPoint{" + latitude + "," + longitude + "}";
    }
}
