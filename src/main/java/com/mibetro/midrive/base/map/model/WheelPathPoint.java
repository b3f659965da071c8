package com.mibetro.midrive.base.map.model;

/**
 * One point of a recorded trip: position (WGS-84, as the device records it), speed in km/h,
 * timestamp in seconds, the record's validity mark and the distance in metres driven from the
 * first point of the trip.
 */
public class WheelPathPoint {

    private double lat;
    private double lon;
    private float speed;
    private long timestamp;
    private String mark;
    private double distance;

    public WheelPathPoint() {
    }

    private WheelPathPoint(Builder builder) {
        this.lat = builder.lat;
        this.lon = builder.lon;
        this.speed = builder.speed;
        this.timestamp = builder.timestamp;
        this.mark = builder.mark;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    /** The latitude in WGS-84; points are recorded in WGS-84, so this is the stored latitude. */
    public double getWgLat() {
        return lat;
    }

    /** The longitude in WGS-84; see getWgLat. */
    public double getWgLon() {
        return lon;
    }

    public float getSpeed() {
        return speed;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /** A copy of this point moved to the given position; time, speed, mark and distance are kept. */
    public WheelPathPoint changeLatLng(double lat, double lon) {
        WheelPathPoint point = new WheelPathPoint.Builder(lat, lon).speed(speed).timestamp(timestamp).mark(mark).build();
        point.setDistance(distance);
        return point;
    }

    public static class Builder {
        private final double lat;
        private final double lon;
        private float speed;
        private long timestamp;
        private String mark;

        public Builder(double lat, double lon) {
            this.lat = lat;
            this.lon = lon;
        }

        public Builder speed(float speed) {
            this.speed = speed;
            return this;
        }

        /** Same as speed. */
        public Builder setSpeed(float speed) {
            return speed(speed);
        }

        public Builder timestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder mark(String mark) {
            this.mark = mark;
            return this;
        }

        public WheelPathPoint build() {
            return new WheelPathPoint(this);
        }
    }
}
