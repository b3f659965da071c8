package com.mibetro.midrive.base.map.model;

/**
 * A GPS position as a video's track records it, latitude first, in degrees.
 */
public class LatLngPoint extends GeoPoint {

    public LatLngPoint(double latitude, double longitude) {
        super(latitude, longitude);
    }
}
