/*
 * Holds nine public string fields describing a vehicle series, among them a brand id and name, a
 * logo URI, a car name and a tuhuVehicleId, and makes them Parcelable for passing between Android
 * components. writeToParcel writes id, brandId, logUri, vehicleSeries, brandType, carName,
 * tuhuVehicleId, brand and vehicle in that order, and the Parcel constructor reads them back in
 * the same order, so both lists must be edited together. CREATOR lets Android rebuild one object
 * or an array of them from a parcel.
 */
package com.mibetro.midrive.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VehicleSeries implements Parcelable {

    public String id;
    public String brandId;
    public String logUri;
    public String vehicleSeries;
    public String brandType;
    public String carName;
    public String tuhuVehicleId;
    public String brand;
    public String vehicle;

    @Override
    public String toString() {
        // Lists all nine fields as name=value pairs, each followed by a comma, so a series with
        // only id set prints VehicleSeries::{id=7,brandId=null,...,vehicle=null,}.
        StringBuilder sb = new StringBuilder();
        sb.append("VehicleSeries::{");
        sb.append("id=" + id + ",");
        sb.append("brandId=" + brandId + ",");
        sb.append("logUri=" + logUri + ",");
        sb.append("vehicleSeries=" + vehicleSeries + ",");
        sb.append("brandType=" + brandType + ",");
        sb.append("carName=" + carName + ",");
        sb.append("tuhuVehicleId=" + tuhuVehicleId + ",");
        sb.append("brand=" + brand + ",");
        sb.append("vehicle=" + vehicle + ",");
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
        dest.writeString(this.brandId);
        dest.writeString(this.logUri);
        dest.writeString(this.vehicleSeries);
        dest.writeString(this.brandType);
        dest.writeString(this.carName);
        dest.writeString(this.tuhuVehicleId);
        dest.writeString(this.brand);
        dest.writeString(this.vehicle);
    }

    public VehicleSeries() {
    }

    /**
     * Each readString takes the next value written by writeToParcel, so the ninth read, vehicle,
     * is right only if the eight before it are in step.
     */
    public VehicleSeries(Parcel in) {
        this.id = in.readString();
        this.brandId = in.readString();
        this.logUri = in.readString();
        this.vehicleSeries = in.readString();
        this.brandType = in.readString();
        this.carName = in.readString();
        this.tuhuVehicleId = in.readString();
        this.brand = in.readString();
        this.vehicle = in.readString();
    }

    public static final Parcelable.Creator<VehicleSeries> CREATOR = new Parcelable.Creator<VehicleSeries>() {
        @Override
        public VehicleSeries createFromParcel(Parcel source) {
            return new VehicleSeries(source);
        }

        // Gives Android a typed array of the requested size with every slot null, to be filled
        // through createFromParcel.
        @Override
        public VehicleSeries[] newArray(int size) {
            return new VehicleSeries[size];
        }
    };

    public String getBrand() {
        return brand;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getBrandType() {
        return brandType;
    }

    public String getCarName() {
        return carName;
    }

    public String getId() {
        return id;
    }

    public String getLogUri() {
        return logUri;
    }

    public String getTuhuVehicleId() {
        return tuhuVehicleId;
    }

    public String getVehicle() {
        return vehicle;
    }

    public String getVehicleSeries() {
        return vehicleSeries;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public void setBrandType(String brandType) {
        this.brandType = brandType;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLogUri(String logUri) {
        this.logUri = logUri;
    }

    public void setTuhuVehicleId(String tuhuVehicleId) {
        this.tuhuVehicleId = tuhuVehicleId;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public void setVehicleSeries(String vehicleSeries) {
        this.vehicleSeries = vehicleSeries;
    }
}
