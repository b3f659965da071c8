/*
 * Node is Parcelable so it can travel between Android components, and Cloneable for copies. equals
 * and hashCode cover the same four fields, which keeps them consistent for map lookups. All fields
 * are public and mutable, so changing one on a node already used as a key changes its hash, and
 * the map then no longer finds that entry.
 */
package com.mibetro.calverel.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * One page of the camera's media browser: a named directory (video type key such as "Picture")
 * on one camera (0 main, 1 rear). Nodes are map keys in the browser, so two nodes are equal when
 * all their fields are.
 */
public class MediaSourcesNode implements Parcelable, Cloneable {

    public String name;
    public boolean isVideo;
    public String mDirectory;
    public int mCameraId;

    /**
     * mCameraId is not a parameter and starts at 0. Chain setmCameraId to choose another camera,
     * as in new MediaSourcesNode(name, true, dir).setmCameraId(1).
     */
    public MediaSourcesNode(String name, boolean isVideo, String directory) {
        this.name = name;
        this.isVideo = isVideo;
        this.mDirectory = directory;
    }

    /**
     * Reads in exactly the order writeToParcel writes: string, byte, string, int. Changing one
     * side without the other misreads every later field.
     */
    protected MediaSourcesNode(Parcel in) {
        name = in.readString();
        isVideo = in.readByte() != 0;
        mDirectory = in.readString();
        mCameraId = in.readInt();
    }

    public MediaSourcesNode setmCameraId(int cameraId) {
        this.mCameraId = cameraId;
        return this;
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies each field, and the fields are immutable Strings plus a boolean
            // and an int. The copy therefore shares nothing that can change under it.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable. Wrapping the exception keeps
            // clone free of a checked exception.
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaSourcesNode)) return false;
        MediaSourcesNode that = (MediaSourcesNode) o;
        return isVideo == that.isVideo && mCameraId == that.mCameraId
                && Objects.equals(name, that.name) && Objects.equals(mDirectory, that.mDirectory);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, isVideo, mDirectory, mCameraId);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // Written as byte 1 or 0; the parcel constructor treats any nonzero byte as true.
        dest.writeByte((byte) (isVideo ? 1 : 0));
        dest.writeString(mDirectory);
        dest.writeInt(mCameraId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaSourcesNode> CREATOR = new Creator<MediaSourcesNode>() {
        @Override
        public MediaSourcesNode createFromParcel(Parcel in) {
            return new MediaSourcesNode(in);
        }

        @Override
        public MediaSourcesNode[] newArray(int size) {
            return new MediaSourcesNode[size];
        }
    };
}
