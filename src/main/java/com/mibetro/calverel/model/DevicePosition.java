/*
 * Wraps a device's latest location report, an int status plus a nested Position, for passing
 * through an Android Parcel. The outer writeToParcel hands the Position to Parcel.writeParcelable,
 * and the reading constructor gets it back with Position's class loader. Position stores
 * coordinates and a parking picture URL as strings and guards its nullable timestamp with a
 * presence byte. Each class reads its fields in the same order it writes them.
 */
package com.mibetro.calverel.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DevicePosition implements Parcelable {
    private int status;
    private Position position;

    public DevicePosition() {
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        // Position is written as a nested Parcelable; the flags are passed on unchanged so the
        // inner write sees the same context.
        dest.writeParcelable(this.position, flags);
    }

    protected DevicePosition(Parcel in) {
        this.status = in.readInt();
        // Position's own class loader is passed so that readParcelable can locate Position's
        // CREATOR when it rebuilds the nested object.
        this.position = in.readParcelable(Position.class.getClassLoader());
    }

    public static final Parcelable.Creator<DevicePosition> CREATOR = new Parcelable.Creator<DevicePosition>() {
        @Override
        public DevicePosition createFromParcel(Parcel source) {
            return new DevicePosition(source);
        }

        @Override
        public DevicePosition[] newArray(int size) {
            return new DevicePosition[size];
        }
    };

    /**
     * A static nested class, so it can be built and parcelled without an outer DevicePosition; its
     * coordinates are kept as strings, not numbers.
     */
    public static class Position implements Parcelable {
        private String coordinatesLng;
        private String coordinatesLat;
        private Long lastUpdateTime;
        private String parkPicUrl;

        public Position() {
        }

        public String getCoordinatesLat() {
            return coordinatesLat;
        }

        public String getCoordinatesLng() {
            return coordinatesLng;
        }

        public Long getLastUpdateTime() {
            return lastUpdateTime;
        }

        public String getParkPicUrl() {
            return parkPicUrl;
        }

        public void setCoordinatesLat(String coordinatesLat) {
            this.coordinatesLat = coordinatesLat;
        }

        public void setCoordinatesLng(String coordinatesLng) {
            this.coordinatesLng = coordinatesLng;
        }

        public void setLastUpdateTime(Long lastUpdateTime) {
            this.lastUpdateTime = lastUpdateTime;
        }

        public void setParkPicUrl(String parkPicUrl) {
            this.parkPicUrl = parkPicUrl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.coordinatesLng);
            dest.writeString(this.coordinatesLat);
            // writeLong takes a primitive, so a null Long would throw on unboxing; a presence byte
            // of 0 or 1 is written first so that null survives the trip.
            if (lastUpdateTime == null)
                dest.writeByte((byte) 0);
            else {
                dest.writeByte((byte) 1);
                dest.writeLong(lastUpdateTime);
            }
            dest.writeString(this.parkPicUrl);
        }

        /**
         * Reads the fields in the same order as writeToParcel, including the presence byte in
         * front of the timestamp.
         */
        protected Position(Parcel in) {
            this.coordinatesLng = in.readString();
            this.coordinatesLat = in.readString();
            // Only 0 means the timestamp was absent; any other byte means a long follows and is
            // read.
            if (in.readByte() == 0) {
                this.lastUpdateTime = null;
            } else {
                this.lastUpdateTime = in.readLong();
            }
            this.parkPicUrl = in.readString();
        }

        public static final Parcelable.Creator<Position> CREATOR = new Parcelable.Creator<Position>() {
            @Override
            public Position createFromParcel(Parcel source) {
                return new Position(source);
            }

            @Override
            public Position[] newArray(int size) {
                return new Position[size];
            }
        };
    }
}
