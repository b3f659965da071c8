/*
 * A car brand record that Android can pass between components as a Parcelable. writeToParcel
 * writes the five fields, the Parcel constructor reads them back in the same order, and CREATOR
 * calls that constructor to rebuild instances.
 */
package com.mibetro.midrive.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 车品牌信息::
 */
public class CarBrand implements Parcelable {

    /**
     * The fields are public and also have getters and setters; both forms read and write the same
     * values.
     */
    public long id;
    public String brandName;
    public String englishName;
    public String logoUrl;
    public long createTimeStamp;

    public CarBrand() {
    }

    /**
     * A comma follows every field, including the last, so the output ends with ",}".
     */
    @Override
    public String toString() {
        StringBuilder content = new StringBuilder();
        content.append("CarBrand::{");
        content.append("id=").append(id).append(",");
        content.append("brandName=").append(brandName).append(",");
        content.append("englishName=").append(englishName).append(",");
        content.append("logoUrl=").append(logoUrl).append(",");
        content.append("createTimeStamp=").append(createTimeStamp).append(",");
        content.append("}");
        return content.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is long, string, string, string, long, and CarBrand(Parcel) must read in
     * that same order. Adding or moving a field means changing both methods at the same position.
     */
    @Override
    public void writeToParcel(Parcel parcel, int parcelableFlag) {
        parcel.writeLong(id);
        parcel.writeString(brandName);
        parcel.writeString(englishName);
        parcel.writeString(logoUrl);
        parcel.writeLong(createTimeStamp);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; reading out of order would
     * misread that field and every one after it.
     */
    public CarBrand(Parcel parcel) {
        this.id = parcel.readLong();
        this.brandName = parcel.readString();
        this.englishName = parcel.readString();
        this.logoUrl = parcel.readString();
        this.createTimeStamp = parcel.readLong();
    }

    /**
     * Parcelable requires this public static CREATOR. newArray returns an array of the given size
     * whose slots are all null.
     */
    public static final Parcelable.Creator<CarBrand> CREATOR = new Parcelable.Creator<CarBrand>() {
        @Override
        public CarBrand createFromParcel(Parcel parcel) {
            return new CarBrand(parcel);
        }

        @Override
        public CarBrand[] newArray(int size) {
            return new CarBrand[size];
        }
    };

    public String getBrandName() {
        return brandName;
    }

    public long getCreateTimeStamp() {
        return createTimeStamp;
    }

    public String getEnglishName() {
        return englishName;
    }

    public long getId() {
        return id;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setCreateTimeStamp(long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

}
