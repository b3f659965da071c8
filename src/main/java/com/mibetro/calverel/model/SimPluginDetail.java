/*
 * Holds details of a plugin device and carries them across Android component boundaries as a
 * Parcelable. The setters fill the fields, writeToParcel flattens them in a fixed order, and
 * CREATOR rebuilds an instance through the Parcel constructor, which reads them back in that same
 * order. The two sequences must stay aligned field by field: strings, two ints, a long, then three
 * strings. Inserting, removing or reordering a field on one side only would make every later read
 * return the wrong value.
 */
package com.mibetro.calverel.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SimPluginDetail implements Parcelable {

    private String pluginDeviceId;
    private int pluginDeviceType;
    private int pluginDeviceModule;
    /**
     * Stored as a long, so it is written with writeLong and read with readLong, never as an int.
     */
    private long pluginDeviceChannel;
    private String imei;
    private String pluginSoftWareVersion;
    private String pluginSubSoftWareVersion;

    public String getPluginDeviceId() {
        return pluginDeviceId;
    }

    public void setPluginDeviceId(String pluginDeviceId) {
        this.pluginDeviceId = pluginDeviceId;
    }

    public int getPluginDeviceType() {
        return pluginDeviceType;
    }

    public void setPluginDeviceType(int pluginDeviceType) {
        this.pluginDeviceType = pluginDeviceType;
    }

    public int getPluginDeviceModule() {
        return pluginDeviceModule;
    }

    public void setPluginDeviceModule(int pluginDeviceModule) {
        this.pluginDeviceModule = pluginDeviceModule;
    }

    public long getPluginDeviceChannel() {
        return pluginDeviceChannel;
    }

    public void setPluginDeviceChannel(long pluginDeviceChannel) {
        this.pluginDeviceChannel = pluginDeviceChannel;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getPluginSoftWareVersion() {
        return pluginSoftWareVersion;
    }

    public void setPluginSoftWareVersion(String pluginSoftWareVersion) {
        this.pluginSoftWareVersion = pluginSoftWareVersion;
    }

    public String getPluginSubSoftWareVersion() {
        return pluginSubSoftWareVersion;
    }

    public void setPluginSubSoftWareVersion(String pluginSubSoftWareVersion) {
        this.pluginSubSoftWareVersion = pluginSubSoftWareVersion;
    }

    /**
     * Leaves every field at its Java default: null strings and zero numbers.
     */
    public SimPluginDetail() {
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected SimPluginDetail(Parcel in) {
        pluginDeviceId = in.readString();
        pluginDeviceType = in.readInt();
        pluginDeviceModule = in.readInt();
        pluginDeviceChannel = in.readLong();
        imei = in.readString();
        pluginSoftWareVersion = in.readString();
        pluginSubSoftWareVersion = in.readString();
    }

    /**
     * Parcel uses this to rebuild instances and typed arrays. newArray returns an array of nulls
     * of the requested size.
     */
    public static final Creator<SimPluginDetail> CREATOR = new Creator<SimPluginDetail>() {
        @Override
        public SimPluginDetail createFromParcel(Parcel in) {
            return new SimPluginDetail(in);
        }

        @Override
        public SimPluginDetail[] newArray(int size) {
            return new SimPluginDetail[size];
        }
    };

    @Override
    public int describeContents() {
        // No special objects such as file descriptors are written, so no content flags are
        // reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pluginDeviceId);
        dest.writeInt(pluginDeviceType);
        dest.writeInt(pluginDeviceModule);
        dest.writeLong(pluginDeviceChannel);
        dest.writeString(imei);
        dest.writeString(pluginSoftWareVersion);
        dest.writeString(pluginSubSoftWareVersion);
    }
}
