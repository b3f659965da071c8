/*
 * Describes a sub-device and its list of ContentBean entries, and passes both through Parcels.
 * writeToParcel writes id, offlineDeviceId, type and then the content list. The Parcel constructor
 * and readFromParcel read these in the same order, so any field change must be made in all three.
 * The content list is written with writeList, which records each element's class, and read back
 * with ContentBean's class loader so the nested Parcelable items can be rebuilt.
 */
package com.mibetro.calverel.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SubDevice implements Parcelable {

    private long id;
    private String offlineDeviceId;
    private int type;
    /**
     * May be null after the no-argument constructor. After reading from a Parcel it is always a
     * new, non-null list.
     */
    private List<ContentBean> content;

    public SubDevice() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOfflineDeviceId() {
        return offlineDeviceId;
    }

    public void setOfflineDeviceId(String offlineDeviceId) {
        this.offlineDeviceId = offlineDeviceId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<ContentBean> getContent() {
        return content;
    }

    public void setContent(List<ContentBean> content) {
        this.content = content;
    }

    /**
     * Refills an existing instance from a Parcel using the constructor's read order. It replaces
     * the content list rather than appending to the old one.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readLong();
        this.offlineDeviceId = source.readString();
        this.type = source.readInt();
        this.content = new ArrayList<ContentBean>();
        source.readList(this.content, ContentBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.offlineDeviceId);
        dest.writeInt(this.type);
        // A null list is written as a null marker. Reading it back still yields an empty, non-null
        // list, because the reader creates the list before calling readList.
        dest.writeList(this.content);
    }

    /**
     * Used by CREATOR. It mirrors readFromParcel.
     */
    protected SubDevice(Parcel in) {
        this.id = in.readLong();
        this.offlineDeviceId = in.readString();
        this.type = in.readInt();
        this.content = new ArrayList<ContentBean>();
        in.readList(this.content, ContentBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<SubDevice> CREATOR = new Parcelable.Creator<SubDevice>() {
        @Override
        public SubDevice createFromParcel(Parcel source) {
            return new SubDevice(source);
        }

        @Override
        public SubDevice[] newArray(int size) {
            return new SubDevice[size];
        }
    };

    /**
     * One entry of the sub-device content. The id and position are boxed Integers, so they can be
     * null.
     */
    public static class ContentBean implements Parcelable {

        private Integer id;
        private String subdeviceId;
        private String code;
        private Integer position;

        public ContentBean() {
        }

        /**
         * Sets only code and position, leaving id and subdeviceId null.
         */
        public ContentBean(String code, Integer position) {
            this.code = code;
            this.position = position;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getSubdeviceId() {
            return subdeviceId;
        }

        public void setSubdeviceId(String subdeviceId) {
            this.subdeviceId = subdeviceId;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public Integer getPosition() {
            return position;
        }

        public void setPosition(Integer position) {
            this.position = position;
        }

        /**
         * Integers are read with readValue because writeToParcel uses writeValue, which keeps null
         * distinct from zero.
         */
        public void readFromParcel(Parcel source) {
            this.id = (Integer) source.readValue(Integer.class.getClassLoader());
            this.subdeviceId = source.readString();
            this.code = source.readString();
            this.position = (Integer) source.readValue(Integer.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order here (id, subdeviceId, code, position) must match both readers.
            dest.writeValue(this.id);
            dest.writeString(this.subdeviceId);
            dest.writeString(this.code);
            dest.writeValue(this.position);
        }

        /**
         * Same read sequence as readFromParcel, used by CREATOR when the entry is created from a
         * Parcel.
         */
        protected ContentBean(Parcel in) {
            this.id = (Integer) in.readValue(Integer.class.getClassLoader());
            this.subdeviceId = in.readString();
            this.code = in.readString();
            this.position = (Integer) in.readValue(Integer.class.getClassLoader());
        }

        public static final Parcelable.Creator<ContentBean> CREATOR = new Parcelable.Creator<ContentBean>() {
            @Override
            public ContentBean createFromParcel(Parcel source) {
                return new ContentBean(source);
            }

            @Override
            public ContentBean[] newArray(int size) {
                return new ContentBean[size];
            }
        };
    }
}
