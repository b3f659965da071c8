/*
 * Holds a vehicle brand's id, brand name and logo URL as public strings that can be passed between
 * Android components as a Parcelable. writeToParcel writes the three fields in a fixed order and
 * the Parcel constructor, reached through CREATOR, reads them back in that same order, so the two
 * must change together.
 */
package com.mibetro.midrive.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VehicleBrand implements Parcelable {

    public String id;
    public String brand;
    public String logoUrl;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("VehicleBrand::{");
        sb.append("id=" + id + ",");
        sb.append("brand=" + brand + ",");
        sb.append("logoUrl=" + logoUrl + ",");
        sb.append("}");
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.brand);
        dest.writeString(this.logoUrl);
    }

    public VehicleBrand() {
    }

    public VehicleBrand(Parcel in) {
        this.id = in.readString();
        this.brand = in.readString();
        this.logoUrl = in.readString();
    }

    public static final Parcelable.Creator<VehicleBrand> CREATOR = new Parcelable.Creator<VehicleBrand>() {
        @Override
        public VehicleBrand createFromParcel(Parcel source) {
            return new VehicleBrand(source);
        }

        @Override
        public VehicleBrand[] newArray(int size) {
            return new VehicleBrand[size];
        }
    };

    public String getBrand() {
        return brand;
    }

    public String getId() {
        return id;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    /**
     * Writes the brand field despite the different parameter name; getBrand reads it back.
     */
    public void setBrandName(String brandName) {
        this.brand = brandName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }
}
