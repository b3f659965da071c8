/*
 * Parcelable record of one device: its id, name and plugin, the account car it is bound to along
 * with bind time, ability and type, and a BSSID. writeToParcel and the Parcel constructor must
 * write and read the fields in exactly the same order, because a Parcel carries no field names.
 * Missing numbers are written as -1, and any negative number is read back as null. toString lists
 * every field for logging.
 */
package com.mibetro.midrive.base.service;

import android.os.Parcel;
import android.os.Parcelable;

public class PlatformDevice implements Parcelable{
    private String deviceId;
    private String name;
    private String plugin;
    private Long accountCarId;
    private Long bindTime;
    private Integer bindAblity;
    private String bindAblityName;
    private Integer bindType;
    private String bssid;

    @Override
    public String toString() {
        // Fields are listed in parcel order, with deviceId, plugin and name first, not in
        // declaration order.
        StringBuilder sb = new StringBuilder();
        sb.append("deviceId=" + deviceId + ",");
        sb.append("plugin=" + plugin + ",");
        sb.append("name=" + name + ",");
        sb.append("accountCarId=" + accountCarId + ",");
        sb.append("bindTime=" + bindTime + ",");
        sb.append("bindAblity=" + bindAblity + ",");
        sb.append("bindAblityName=" + bindAblityName + ",");
        sb.append("bindType=" + bindType + ",");
        sb.append("bssid=" + bssid);
        return "PlatformDevice::{" + sb.toString() + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor field for field, so a new field goes at
        // the same position in both.
        dest.writeString(deviceId);
        dest.writeString(plugin);
        dest.writeString(name);
        // For example, a null accountCarId is written as -1L and read back as null. A real
        // negative value would also come back as null, so only non-negative numbers survive the
        // round trip.
        dest.writeLong(accountCarId == null ? -1L : accountCarId);
        dest.writeLong(bindTime == null ? -1L : bindTime);
        dest.writeInt(bindAblity == null ? -1 : bindAblity);
        dest.writeString(bindAblityName);
        dest.writeInt(bindType == null ? -1 : bindType);
        dest.writeString(bssid);
    }

    public PlatformDevice(Parcel src) {
        deviceId = src.readString();
        plugin = src.readString();
        name = src.readString();
        long valueL = src.readLong();
        // Any value below zero, not just -1, is turned back into null.
        accountCarId = valueL < 0 ? null : valueL;
        valueL = src.readLong();
        bindTime = valueL < 0 ? null : valueL;
        int value = src.readInt();
        bindAblity = value < 0 ? null : value;
        bindAblityName = src.readString();
        value = src.readInt();
        bindType = value < 0 ? null : value;
        bssid = src.readString();
    }

    /**
     * Leaves every field null, to be filled through setters.
     */
    public PlatformDevice() {}

    /**
     * Required by Parcelable, and rebuilding goes through the Parcel constructor.
     */
    public static final Parcelable.Creator<PlatformDevice> CREATOR
            = new Parcelable.Creator<PlatformDevice>() {
        @Override
        public PlatformDevice createFromParcel(Parcel in) {
            return new PlatformDevice(in);
        }

        @Override
        public PlatformDevice[] newArray(int size) {
            return new PlatformDevice[size];
        }
    };

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Long getAccountCarId() {
        return accountCarId;
    }

    public void setAccountCarId(Long accountCarId) {
        this.accountCarId = accountCarId;
    }

    public Long getBindTime() {
        return bindTime;
    }

    public void setBindTime(Long bindTime) {
        this.bindTime = bindTime;
    }

    public Integer getBindAblity() {
        return bindAblity;
    }

    public void setBindAblity(Integer bindAblity) {
        this.bindAblity = bindAblity;
    }

    public String getBindAblityName() {
        return bindAblityName;
    }

    public void setBindAblityName(String bindAblityName) {
        this.bindAblityName = bindAblityName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getBindType() {
        return bindType;
    }

    public void setBindType(Integer bindType) {
        this.bindType = bindType;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getPlugin() {
        return plugin;
    }

    public void setPlugin(String plugin) {
        this.plugin = plugin;
    }
}
