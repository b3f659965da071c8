/*
 * Holds four public string fields, id, vehicleId, tuhuVehicleId and paiLiangs, and carries them
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor handle the
 * fields in one fixed order, id first and paiLiangs last, and CREATOR builds instances through
 * that constructor. A field added to one of the two methods must be added at the same place in the
 * other.
 */
package com.mibetro.midrive.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VehicleDisplacement implements Parcelable {

    public String id;
    public String vehicleId;
    public String tuhuVehicleId;
    public String paiLiangs;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("VehicleDisplacement::{");
        sb.append("id=" + id + ",");
        sb.append("vehicleId=" + vehicleId + ",");
        sb.append("tuhuVehicleId=" + tuhuVehicleId + ",");
        sb.append("paiLiangs=" + paiLiangs + ",");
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
        dest.writeString(this.vehicleId);
        dest.writeString(this.tuhuVehicleId);
        dest.writeString(this.paiLiangs);
    }

    public VehicleDisplacement() {
    }

    /**
     * Reads in exactly the write order of writeToParcel; a mismatch would put values into the
     * wrong fields, since parcel strings are read by position and carry no names.
     */
    public VehicleDisplacement(Parcel in) {
        this.id = in.readString();
        this.vehicleId = in.readString();
        this.tuhuVehicleId = in.readString();
        this.paiLiangs = in.readString();
    }

    public static final Parcelable.Creator<VehicleDisplacement> CREATOR = new Parcelable.Creator<VehicleDisplacement>() {
        @Override
        public VehicleDisplacement createFromParcel(Parcel source) {
            return new VehicleDisplacement(source);
        }

        @Override
        public VehicleDisplacement[] newArray(int size) {
            return new VehicleDisplacement[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getPaiLiangs() {
        return paiLiangs;
    }

    public String getTuhuVehicleId() {
        return tuhuVehicleId;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPaiLiangs(String paiLiangs) {
        this.paiLiangs = paiLiangs;
    }

    public void setTuhuVehicleId(String tuhuVehicleId) {
        this.tuhuVehicleId = tuhuVehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }
}
