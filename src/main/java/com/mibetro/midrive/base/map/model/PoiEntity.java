/*
 * Mutable bean whose position is written with setLatitude and setLongitude but read back with
 * getLat and getLng. Both coordinates stay 0, 0 until set.
 */
package com.mibetro.midrive.base.map.model;

/**
 * A place found by a POI search or picked on the map: name, address and position in degrees.
 */
public class PoiEntity {

    private String name;
    private String address;
    private double latitude;
    private double longitude;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return latitude;
    }

    public double getLng() {
        return longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        // An unset name or address prints as null. The coordinates follow without labels, latitude
        // first.
        return "PoiEntity{name=" + name + ", address=" + address + ", " + latitude + "," + longitude + "}";
    }
}
