/*
 * Parcelable holder of a sensor code string and an int position, written and read in that fixed
 * order.
 */
package com.mibetro.calverel.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TirePressureSensorProperty implements Parcelable {

    private String code;
    private int position;

    public TirePressureSensorProperty() {
    }

    public TirePressureSensorProperty(String code, int position) {
        this.code = code;
        this.position = position;
    }

    /**
     * Reads the same order as writeToParcel and the Parcel constructor, code then position.
     * Changing the order in one of the three means changing it in all of them.
     */
    public void readFromParcel(Parcel in) {
        code = in.readString();
        position = in.readInt();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeInt(position);
    }

    protected TirePressureSensorProperty(Parcel in) {
        code = in.readString();
        position = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCode() {
        return code;
    }

    public int getPosition() {
        return position;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Lets Android rebuild instances from a Parcel through the protected constructor.
     */
    public static final Creator<TirePressureSensorProperty> CREATOR = new Creator<TirePressureSensorProperty>() {
        @Override
        public TirePressureSensorProperty createFromParcel(Parcel source) {
            return new TirePressureSensorProperty(source);
        }

        @Override
        public TirePressureSensorProperty[] newArray(int size) {
            return new TirePressureSensorProperty[size];
        }
    };
}
