/*
 * Parcelable carrier for a device id and three nullable boxed numbers, type, channel and module.
 */
package com.mibetro.calverel.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TrackDeviceInfo implements Parcelable {
    private String deviceId;
    /**
     * These fields are nullable, so their getters may return null, and unboxing them needs a check
     * first.
     */
    private Integer type;
    private Long channel;
    private Integer module;

    public TrackDeviceInfo() {
    }

    /**
     * Each boxed field is preceded by a marker byte: 0 means null and no value follows, 1 means
     * the value follows. For example, a null type and a channel of 7 write byte 0, then byte 1 and
     * long 7.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        if (this.type == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.type.intValue());
        }
        if (this.channel == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.channel.longValue());
        }
        if (this.module == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.module.intValue());
        }

    }

    /**
     * Must read in write order, deviceId then type, channel and module, checking each marker byte
     * before reading a value; a mismatch shifts every later read.
     */
    protected TrackDeviceInfo(Parcel in) {
        this.deviceId = in.readString();
        byte typeNull = in.readByte();
        if (typeNull == 0) {
            this.type = null;
        } else {
            this.type = in.readInt();
        }
        typeNull = in.readByte();
        if (typeNull == 0) {
            this.channel = null;
        } else {
            this.channel = in.readLong();
        }

        typeNull = in.readByte();
        if (typeNull == 0) {
            this.module = null;
        } else {
            this.module = in.readInt();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Long getChannel() {
        return channel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Integer getModule() {
        return module;
    }

    public Integer getType() {
        return type;
    }

    public void setChannel(Long channel) {
        this.channel = channel;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setModule(Integer module) {
        this.module = module;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public static final Creator<TrackDeviceInfo> CREATOR = new Creator<TrackDeviceInfo>() {
        @Override
        public TrackDeviceInfo createFromParcel(Parcel source) {
            return new TrackDeviceInfo(source);
        }

        @Override
        public TrackDeviceInfo[] newArray(int size) {
            return new TrackDeviceInfo[size];
        }
    };
}
