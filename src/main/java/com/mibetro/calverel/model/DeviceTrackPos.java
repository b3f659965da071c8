package com.mibetro.calverel.model;

/**
 * Last position the cloud has for a 4G dash cam and when it was taken.
 */
public class DeviceTrackPos {

    private Double coordinatesLat;

    private Double coordinatesLng;

    private Long timestamp;

    public Double getCoordinatesLat() {
        return coordinatesLat;
    }

    public void setCoordinatesLat(Double coordinatesLat) {
        this.coordinatesLat = coordinatesLat;
    }

    public Double getCoordinatesLng() {
        return coordinatesLng;
    }

    public void setCoordinatesLng(Double coordinatesLng) {
        this.coordinatesLng = coordinatesLng;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
