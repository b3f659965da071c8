/*
 * Carries one device's geofence (centre coordinates, radius, address text, point of interest and
 * an on/off status) and can pass through an Android Parcel. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, and CREATOR is the entry point the
 * framework uses to rebuild an instance. The nullable Boolean status travels as one tri-state
 * byte.
 */
package com.mibetro.calverel.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The coordinates here are doubles, whereas DeviceAlarm and DevicePosition.Position keep them as
 * strings, so values have to be converted when they move between these classes.
 */
public class DeviceFence implements Parcelable {
    private String deviceId;
    private Boolean status;
    private double coordinatesLng;
    private String address;
    private String poi;
    private int radius;
    private double coordinatesLat;

    public DeviceFence() {
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public double getCoordinatesLng() {
        return coordinatesLng;
    }

    public void setCoordinatesLng(double coordinatesLng) {
        this.coordinatesLng = coordinatesLng;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public double getCoordinatesLat() {
        return coordinatesLat;
    }

    public void setCoordinatesLat(double coordinatesLat) {
        this.coordinatesLat = coordinatesLat;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        dest.writeDouble(this.coordinatesLng);
        dest.writeString(this.address);
        dest.writeString(this.poi);
        dest.writeInt(this.radius);
        dest.writeDouble(this.coordinatesLat);
        // The status byte encodes null as 0, true as 1 and false as 2, which keeps the three
        // states apart in a single byte.
        dest.writeByte(this.status == null ? (byte) 0 : this.status ? (byte) 1 : (byte) 2);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing the order on one
     * side only would shift every later field and corrupt the object.
     */
    protected DeviceFence(Parcel in) {
        this.deviceId = in.readString();
        this.coordinatesLng = in.readDouble();
        this.address = in.readString();
        this.poi = in.readString();
        this.radius = in.readInt();
        this.coordinatesLat = in.readDouble();
        byte tmpStatus = in.readByte();
        // The read side maps 0 to null, 1 to true and any other byte to false, so the 2 written
        // for false comes back as false.
        this.status = tmpStatus == 0 ? null : tmpStatus == 1;
    }

    /**
     * Parcelable requires this static CREATOR; it rebuilds an instance through the protected
     * Parcel constructor and sizes arrays for typed array reads.
     */
    public static final Parcelable.Creator<DeviceFence> CREATOR = new Parcelable.Creator<DeviceFence>() {
        @Override
        public DeviceFence createFromParcel(Parcel source) {
            return new DeviceFence(source);
        }

        @Override
        public DeviceFence[] newArray(int size) {
            return new DeviceFence[size];
        }
    };
}
