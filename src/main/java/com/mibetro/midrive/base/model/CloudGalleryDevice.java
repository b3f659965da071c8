/*
 * Carries a gallery device's id, type and module between screens by flattening them into a Parcel
 * and rebuilding them through CREATOR. writeToParcel and the Parcel constructor must keep the same
 * field order, so any new field has to go into both at the same position or the values after it
 * will be read into the wrong fields.
 */
package com.mibetro.midrive.base.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device that has files in the cloud gallery, used by the gallery's device filter (passed
 * between screens as Parcelable).
 */
public class CloudGalleryDevice implements Parcelable {

    private String deviceId;
    private Integer deviceType;
    private Integer deviceModule;

    public CloudGalleryDevice() {
    }

    /**
     * Reads in writeToParcel's order: id, type, module. readValue gives back null where a null
     * Integer was written, so an unset type or module survives the round trip.
     */
    protected CloudGalleryDevice(Parcel in) {
        deviceId = in.readString();
        deviceType = (Integer) in.readValue(Integer.class.getClassLoader());
        deviceModule = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public Integer getDeviceModule() {
        return deviceModule;
    }

    public void setDeviceModule(Integer deviceModule) {
        this.deviceModule = deviceModule;
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written here is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeValue(deviceType);
        dest.writeValue(deviceModule);
    }

    /**
     * Android finds this static field by its name to rebuild instances from a Parcel.
     */
    public static final Creator<CloudGalleryDevice> CREATOR = new Creator<CloudGalleryDevice>() {
        @Override
        public CloudGalleryDevice createFromParcel(Parcel in) {
            return new CloudGalleryDevice(in);
        }

        @Override
        public CloudGalleryDevice[] newArray(int size) {
            return new CloudGalleryDevice[size];
        }
    };
}
