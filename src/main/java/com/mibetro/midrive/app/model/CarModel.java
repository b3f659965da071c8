/*
 * A car model record (model, series, brand, year, capacity and gear) that Android can pass between
 * components as a Parcelable. writeToParcel writes the ten fields, the Parcel constructor reads
 * them back in the same order, and CREATOR calls that constructor to rebuild instances.
 */
package com.mibetro.midrive.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 车型信息::
 */
public class CarModel implements Parcelable {

    /**
     * The fields are public and also have getters and setters; both forms read and write the same
     * values.
     */
    public long id;

    public String modelName;
    /**
     * seriesId and brandId are stored next to seriesName and brandName, and nothing in this class
     * checks that each id and its name agree.
     */
    public long seriesId;
    public String seriesName;
    public long brandId;
    public String brandName;

    /**
     * year is written with writeInt, unlike the long id fields, so its type must match in
     * writeToParcel and CarModel(Parcel).
     */
    public int year;
    public String capacity;
    public String gear;
    public long createTimeStamp;


    public CarModel() {
    }

    /**
     * A comma follows every field, including the last, so the output ends with ",}".
     */
    @Override
    public String toString() {
        StringBuilder content = new StringBuilder();
        content.append("CarModel::{");
        content.append("id=").append(id).append(",");
        content.append("modelName=").append(modelName).append(",");
        content.append("seriesId=").append(seriesId).append(",");
        content.append("seriesName=").append(seriesName).append(",");
        content.append("brandId=").append(brandId).append(",");
        content.append("brandName=").append(brandName).append(",");
        content.append("year=").append(year).append(",");
        content.append("capacity=").append(capacity).append(",");
        content.append("gear=").append(gear).append(",");
        content.append("createTimeStamp=").append(createTimeStamp).append(",");
        content.append("}");
        return content.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is long, string, long, string, long, string, int, string, string, long.
     * CarModel(Parcel) reads in this same order, so a new field must be added at the same position
     * in both methods.
     */
    @Override
    public void writeToParcel(Parcel parcel, int parcelableFlag) {
        parcel.writeLong(id);
        parcel.writeString(modelName);
        parcel.writeLong(seriesId);
        parcel.writeString(seriesName);
        parcel.writeLong(brandId);
        parcel.writeString(brandName);
        parcel.writeInt(year);
        parcel.writeString(capacity);
        parcel.writeString(gear);
        parcel.writeLong(createTimeStamp);
    }

    /**
     * The reads are order-sensitive. For example, reading seriesId before modelName would misread
     * both values and every field after them.
     */
    public CarModel(Parcel parcel) {
        this.id = parcel.readLong();
        this.modelName = parcel.readString();
        this.seriesId = parcel.readLong();
        this.seriesName = parcel.readString();
        this.brandId = parcel.readLong();
        this.brandName = parcel.readString();
        this.year = parcel.readInt();
        this.capacity = parcel.readString();
        this.gear = parcel.readString();
        this.createTimeStamp = parcel.readLong();
    }

    /**
     * Parcelable requires this public static CREATOR. newArray returns an array of the given size
     * whose slots are all null.
     */
    public static final Parcelable.Creator<CarModel> CREATOR = new Parcelable.Creator<CarModel>() {
        @Override
        public CarModel createFromParcel(Parcel parcel) {
            return new CarModel(parcel);
        }

        @Override
        public CarModel[] newArray(int size) {
            return new CarModel[size];
        }
    };

    public long getBrandId() {
        return brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getCapacity() {
        return capacity;
    }

    public long getCreateTimeStamp() {
        return createTimeStamp;
    }

    public String getGear() {
        return gear;
    }

    public long getId() {
        return id;
    }

    public String getModelName() {
        return modelName;
    }

    public long getSeriesId() {
        return seriesId;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public int getYear() {
        return year;
    }

    public void setBrandId(long brandId) {
        this.brandId = brandId;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public void setCreateTimeStamp(long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }

    public void setGear(String gear) {
        this.gear = gear;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setSeriesId(long seriesId) {
        this.seriesId = seriesId;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public void setYear(int year) {
        this.year = year;
    }

}
