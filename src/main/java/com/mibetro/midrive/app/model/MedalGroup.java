/*
 * A group of medals of one type, sent through a Parcel together with its list. The list is written
 * with writeTypedList and rebuilt with Medal.CREATOR, so every element is a Medal built by Medal's
 * own Parcel constructor.
 */
package com.mibetro.midrive.app.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * Medals of one kind, with the kind's display name.
 */
public class MedalGroup implements Parcelable {

    /**
     * Boxed, so a missing type stays null through writeValue and readValue.
     */
    private Integer type;
    private String typeName;
    private List<Medal> medals;

    public MedalGroup() {
    }

    protected MedalGroup(Parcel in) {
        type = (Integer) in.readValue(Integer.class.getClassLoader());
        typeName = in.readString();
        // Returns null when a null medal list was written, so callers must not assume an empty
        // list.
        medals = in.createTypedArrayList(Medal.CREATOR);
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public List<Medal> getMedals() {
        return medals;
    }

    public void setMedals(List<Medal> medals) {
        this.medals = medals;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(type);
        dest.writeString(typeName);
        // Write order type, typeName, medals must match the MedalGroup(Parcel) constructor.
        dest.writeTypedList(medals);
    }

    public static final Creator<MedalGroup> CREATOR = new Creator<MedalGroup>() {
        @Override
        public MedalGroup createFromParcel(Parcel in) {
            return new MedalGroup(in);
        }

        @Override
        public MedalGroup[] newArray(int size) {
            return new MedalGroup[size];
        }
    };
}
