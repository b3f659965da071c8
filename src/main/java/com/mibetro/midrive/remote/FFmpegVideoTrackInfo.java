/*
 * Parcelable record of one video stream: its stream index, codec name, pixel size and frame rate,
 * as parsed by FFmpegCMDService.parseVideoTrack.
 */
package com.mibetro.midrive.remote;

import android.os.Parcel;
import android.os.Parcelable;

public class FFmpegVideoTrackInfo implements Parcelable {
    /**
     * Width, height and fps stay 0 when the stream line has no size or fps part.
     */
    public int width;
    public int height;
    public float fps;

    public int index;
    public String codec;


    public FFmpegVideoTrackInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these five values in this same order, so changing one side
        // means changing the other.
        dest.writeInt(this.index);
        dest.writeString(this.codec);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeFloat(this.fps);
    }

    protected FFmpegVideoTrackInfo(Parcel in) {
        this.index = in.readInt();
        this.codec = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.fps = in.readFloat();
    }

    public static final Creator<FFmpegVideoTrackInfo> CREATOR = new Creator<FFmpegVideoTrackInfo>() {
        @Override
        public FFmpegVideoTrackInfo createFromParcel(Parcel source) {
            return new FFmpegVideoTrackInfo(source);
        }

        @Override
        public FFmpegVideoTrackInfo[] newArray(int size) {
            return new FFmpegVideoTrackInfo[size];
        }
    };
}
