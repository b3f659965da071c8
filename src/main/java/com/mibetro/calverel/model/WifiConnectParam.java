/*
 * Parcelable set of Wi-Fi connection arguments: an int type, mac and device id strings, an extra
 * Bundle, and an autoConnect flag that defaults to true.
 */
package com.mibetro.calverel.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class WifiConnectParam implements Parcelable {
    private int type;
    private String mac;
    private String deviceId;
    private Bundle data;
    /**
     * True by default, so the no-argument and four-argument constructors both produce
     * auto-connect.
     */
    private boolean autoConnect = true;

    public WifiConnectParam() {
    }

    /**
     * The order is type, mac, deviceId, Bundle, then autoConnect as int 1 or 0. The Parcel
     * constructor reads in the same order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.mac);
        dest.writeString(this.deviceId);
        dest.writeBundle(this.data);
        dest.writeInt(this.autoConnect ? 1 : 0);
    }

    public WifiConnectParam(int type, @NonNull String mac, @NonNull String deviceId, Bundle data) {
        this.type = type;
        this.mac = mac;
        this.deviceId = deviceId;
        this.data = data;
        autoConnect = true;
    }

    public WifiConnectParam(int type, @NonNull String mac, @NonNull String deviceId, Bundle data, boolean autoConnect) {
        this.type = type;
        this.mac = mac;
        this.deviceId = deviceId;
        this.data = data;
        this.autoConnect = autoConnect;
    }

    protected WifiConnectParam(Parcel in) {
        this.type = in.readInt();
        this.mac = in.readString();
        this.deviceId = in.readString();
        this.data = in.readBundle();
        // Any nonzero int reads as true, so the 1 written for true restores true.
        this.autoConnect = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Bundle getData() {
        return data;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getMac() {
        return mac;
    }

    public int getType() {
        return type;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public void setData(Bundle data) {
        this.data = data;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Android rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<WifiConnectParam> CREATOR = new Creator<WifiConnectParam>() {
        @Override
        public WifiConnectParam createFromParcel(Parcel source) {
            return new WifiConnectParam(source);
        }

        @Override
        public WifiConnectParam[] newArray(int size) {
            return new WifiConnectParam[size];
        }
    };
}
