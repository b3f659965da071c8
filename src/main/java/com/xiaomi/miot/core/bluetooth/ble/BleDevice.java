/*
 * Packs a scan result into an Android Parcel and back so it can pass between components, and gives
 * it an identity based on its address alone. writeToParcel writes five values in a fixed order,
 * and the Parcel constructor reads them back in that same order.
 */
package com.xiaomi.miot.core.bluetooth.ble;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * A device found in a BLE scan: its Bluetooth address and advertised name, plus the product
 * fields read from its beacon (device type, model and channel). Two results are the same device
 * when their addresses match.
 */
public class BleDevice implements Parcelable {

    private final String address;
    private final String name;

    /**
     * These fields are public and mutable but are left out of equals and hashCode, so changing
     * them never moves a device within a hash set.
     */
    public int deviceType;
    public int deviceModel;
    public int deviceChannel;

    public BleDevice(String address, String name, int deviceType, int deviceModel, int deviceChannel) {
        this.address = address;
        this.name = name;
        this.deviceType = deviceType;
        this.deviceModel = deviceModel;
        this.deviceChannel = deviceChannel;
    }

    /**
     * Reads the two strings and then the three ints in exactly the order writeToParcel writes
     * them; reordering either side shifts every later field.
     */
    protected BleDevice(Parcel in) {
        address = in.readString();
        name = in.readString();
        deviceType = in.readInt();
        deviceModel = in.readInt();
        deviceChannel = in.readInt();
    }

    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel in) {
            return new BleDevice(in);
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(name);
        dest.writeInt(deviceType);
        dest.writeInt(deviceModel);
        dest.writeInt(deviceChannel);
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BleDevice)) {
            return false;
        }
        BleDevice other = (BleDevice) o;
        // Compares addresses without regard to case, so "aa:bb" matches "AA:BB"; two null
        // addresses are equal, while a null and a non-null address are not.
        return address != null ? address.equalsIgnoreCase(other.address) : other.address == null;
    }

    @Override
    public int hashCode() {
        // Upper-casing keeps hashCode consistent with the case-insensitive equals: "aa:bb" and
        // "AA:BB" both hash as "AA:BB", and a null address hashes to 0.
        return address != null ? address.toUpperCase().hashCode() : 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "BleDevice{" + address + ", " + name + ", type=" + deviceType + ", model=" + deviceModel
                + ", channel=" + deviceChannel + "}";
    }
}
