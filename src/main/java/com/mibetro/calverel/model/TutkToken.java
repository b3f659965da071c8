/*
 * Parcelable holder of three strings (tutkUID, tutkToken, region) and a nullable remainingTs,
 * written and read in that order.
 */
package com.mibetro.calverel.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TutkToken implements Parcelable {
    private String tutkUID;
    private String tutkToken;
    private String region;
    /**
     * Boxed so that an unset value stays null after parceling.
     */
    private Long remainingTs;

    public TutkToken() {
    }

    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(tutkUID);
        dest.writeString(tutkToken);
        dest.writeString(region);

        // remainingTs uses a marker byte: 0 for null with nothing after it, or 1 followed by the
        // long.
        if (remainingTs == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(remainingTs.longValue());
        }

    }

    /**
     * Reads the strings in write order, then the marker. A long follows only when the marker is
     * nonzero.
     */
    protected TutkToken(Parcel in) {
        tutkUID = in.readString();
        tutkToken = in.readString();
        region = in.readString();
        byte typeNull = in.readByte();
        if (typeNull == 0) {
            this.remainingTs = null;
        } else {
            this.remainingTs = in.readLong();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getRegion() {
        return region;
    }

    public Long getRemainingTs() {
        return remainingTs;
    }

    public String getTutkToken() {
        return tutkToken;
    }

    public String getTutkUID() {
        return tutkUID;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRemainingTs(Long remainingTs) {
        this.remainingTs = remainingTs;
    }

    public void setTutkToken(String tutkToken) {
        this.tutkToken = tutkToken;
    }

    public void setTutkUID(String tutkUID) {
        this.tutkUID = tutkUID;
    }

    public static final Creator<TutkToken> CREATOR = new Creator<TutkToken>() {
        @Override
        public TutkToken createFromParcel(Parcel source) {
            return new TutkToken(source);
        }

        @Override
        public TutkToken[] newArray(int size) {
            return new TutkToken[size];
        }
    };
}
