/*
 * Maps one page of track data to a few scalar fields and a list of TrackPoint values. The class
 * only stores what is set and computes nothing, so paging with total and size is left to whoever
 * reads it.
 */
package com.mibetro.midrive.app.model;

import java.util.List;

/**
 * One page of a trip's track: total and page size in points, the trip's maximum speed (as sent,
 * text) and the points.
 */
public class TripDetailsBean {

    /**
     * total covers all pages while points holds only this page, so points.size() can be smaller
     * than total.
     */
    private int total;
    private int size;
    private String storageConfigType;
    /**
     * Kept as a string, so it must be parsed before any comparison with a point's float speed.
     */
    private String maxSpeed;
    /**
     * Can be null if no list was set; nothing here substitutes an empty list.
     */
    private List<TrackPoint> points;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getStorageConfigType() {
        return storageConfigType;
    }

    public void setStorageConfigType(String storageConfigType) {
        this.storageConfigType = storageConfigType;
    }

    public String getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(String maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public List<TrackPoint> getPoints() {
        return points;
    }

    public void setPoints(List<TrackPoint> points) {
        this.points = points;
    }

    /**
     * One track point: position, time (epoch ms) and speed.
     */
    public static class TrackPoint {

        /**
         * Longitude is stored before latitude; check the argument order when passing both on.
         */
        private double lon;
        private double lat;
        private long ts;
        /**
         * Stored as a float, unlike the page's textual maxSpeed; no unit is fixed in this class.
         */
        private float speed;

        public double getLon() {
            return lon;
        }

        public void setLon(double lon) {
            this.lon = lon;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public long getTs() {
            return ts;
        }

        public void setTs(long ts) {
            this.ts = ts;
        }

        public float getSpeed() {
            return speed;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }
    }

}
