package com.mibetro.midrive.remote;

import android.os.Parcel;
import android.os.Parcelable;

public class FFmpegCMDParam implements Parcelable {
    public String[] command;

    public FFmpegCMDParam(String[] command) {
        this.command = command;
    }

    protected FFmpegCMDParam(Parcel in) {
        // createStringArray reads back what writeStringArray wrote, and a null array comes back as
        // null.
        this.command = in.createStringArray();
    }

    public static final Creator<FFmpegCMDParam> CREATOR = new Creator<FFmpegCMDParam>() {
        @Override
        public FFmpegCMDParam createFromParcel(Parcel source) {
            return new FFmpegCMDParam(source);
        }

        @Override
        public FFmpegCMDParam[] newArray(int size) {
            return new FFmpegCMDParam[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(this.command);
    }
}
