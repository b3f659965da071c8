/*
 * Holds one GPS sample that goes with a video: whether GPS data exists and is valid, a time
 * position, speed, hemisphere letters and latitude and longitude text. Getters and setters only
 * store and return the values with no checks, and toString prints all fields.
 */
package com.mibetro.midrive.viewer;

public class VideoGpsInfo {
    /**
     * gpsExist and valid are ints rather than booleans, and toString labels them isGpsExist and
     * isValid.
     */
    private int gpsExist;
    private int valid;
    /**
     * Starts at -1, so an instance whose time position was never set can be told apart from one
     * set to 0.
     */
    private int timePos = -1;
    private int speed ;
    private char northSouth;
    /**
     * Latitude and longitude are kept as text exactly as given, with no parsing or range check.
     */
    private String latitude ;
    private char eastWest;
    private String longitude;

    public char getEastWest() {
        return eastWest;
    }

    public int getGpsExist() {
        return gpsExist;
    }

    public int getValid() {
        return valid;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public char getNorthSouth() {
        return northSouth;
    }

    public int getSpeed() {
        return speed;
    }

    public int getTimePos() {
        return timePos;
    }

    public void setEastWest(char eastWest) {
        this.eastWest = eastWest;
    }

    public void setGpsExist(int gpsExist) {
        this.gpsExist = gpsExist;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setNorthSouth(char northSouth) {
        this.northSouth = northSouth;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setTimePos(int timePos) {
        this.timePos = timePos;
    }

    /**
     * The labels differ from some field names (time_pos, ns, ew).
     */
    @Override
    public String toString() {
        return "VideoGpsInfo{" +
                "isGpsExist=" + gpsExist +
                ", isValid=" + valid +
                ", time_pos=" + timePos +
                ", speed=" + speed +
                ", ns=" + northSouth +
                ", latitude=" + latitude +
                ", ew=" + eastWest +
                ", longitude=" + longitude +
                '}';
    }
}
