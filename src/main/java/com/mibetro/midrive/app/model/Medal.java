/*
 * A medal that is passed between components through a Parcel, usually inside a MedalGroup list.
 * The Parcel constructor and writeToParcel handle the four fields in the same order: id, title,
 * iconUrl and receiveFlag as one byte.
 */
package com.mibetro.midrive.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A medal; receiveFlag tells whether the user has earned it.
 */
public class Medal implements Parcelable {

    /**
     * A primitive long, so an absent id reads as 0 rather than null.
     */
    private long id;
    private String title;
    private String iconUrl;
    private boolean receiveFlag;

    public Medal() {
    }

    /**
     * Reads in writeToParcel's order; receiveFlag is true for any byte other than 0.
     */
    protected Medal(Parcel in) {
        id = in.readLong();
        title = in.readString();
        iconUrl = in.readString();
        receiveFlag = in.readByte() != 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean isReceiveFlag() {
        return receiveFlag;
    }

    public void setReceiveFlag(boolean receiveFlag) {
        this.receiveFlag = receiveFlag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(iconUrl);
        // Writes receiveFlag as byte 1 or 0 to match the readByte in the constructor.
        dest.writeByte((byte) (receiveFlag ? 1 : 0));
    }

    public static final Creator<Medal> CREATOR = new Creator<Medal>() {
        @Override
        public Medal createFromParcel(Parcel in) {
            return new Medal(in);
        }

        @Override
        public Medal[] newArray(int size) {
            return new Medal[size];
        }
    };
}
