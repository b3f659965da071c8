/*
 * Holds six public string fields for a vehicle model year, id, years, vehicleId, tuhuVehicleId,
 * paiLiangId and paiLiang, and makes them Parcelable so they can be passed between Android
 * components. writeToParcel writes them in that order and the Parcel constructor, used by CREATOR,
 * reads them back in the same order.
 */
package com.mibetro.midrive.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VehicleYear implements Parcelable {

    public String id;
    public String years;
    public String vehicleId;
    public String tuhuVehicleId;
    public String paiLiangId;
    public String paiLiang;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("VehicleYear::{");
        sb.append("id=" + id + ",");
        sb.append("years=" + years + ",");
        sb.append("vehicleId=" + vehicleId + ",");
        sb.append("tuhuVehicleId=" + tuhuVehicleId + ",");
        sb.append("paiLiangId=" + paiLiangId + ",");
        sb.append("paiLiang=" + paiLiang + ",");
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
        dest.writeString(this.years);
        dest.writeString(this.vehicleId);
        dest.writeString(this.tuhuVehicleId);
        dest.writeString(this.paiLiangId);
        dest.writeString(this.paiLiang);
    }

    public VehicleYear() {
    }

    /**
     * Null strings written by writeToParcel come back as null here.
     */
    public VehicleYear(Parcel in) {
        this.id = in.readString();
        this.years = in.readString();
        this.vehicleId = in.readString();
        this.tuhuVehicleId = in.readString();
        this.paiLiangId = in.readString();
        this.paiLiang = in.readString();
    }

    /**
     * Used by Android to recreate VehicleYear objects and arrays from a parcel.
     */
    public static final Parcelable.Creator<VehicleYear> CREATOR = new Parcelable.Creator<VehicleYear>() {
        @Override
        public VehicleYear createFromParcel(Parcel source) {
            return new VehicleYear(source);
        }

        @Override
        public VehicleYear[] newArray(int size) {
            return new VehicleYear[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getPaiLiang() {
        return paiLiang;
    }

    public String getPaiLiangId() {
        return paiLiangId;
    }

    public String getTuhuVehicleId() {
        return tuhuVehicleId;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public String getYears() {
        return years;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPaiLiang(String paiLiang) {
        this.paiLiang = paiLiang;
    }

    public void setPaiLiangId(String paiLiangId) {
        this.paiLiangId = paiLiangId;
    }

    public void setTuhuVehicleId(String tuhuVehicleId) {
        this.tuhuVehicleId = tuhuVehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setYears(String years) {
        this.years = years;
    }
}
