/*
 * Parcelable record of one audio stream from a probe: its stream index and the codec name taken
 * from ffmpeg's stream line.
 */
package com.mibetro.midrive.remote;

import android.os.Parcel;
import android.os.Parcelable;

public class FFmpegAudioTrackInfo implements Parcelable {
    public int index;
    public String codec;

    /**
     * The fields are filled in by FFmpegCMDService.parseAudioTrack.
     */
    public FFmpegAudioTrackInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor.
        dest.writeInt(this.index);
        dest.writeString(this.codec);
    }

    protected FFmpegAudioTrackInfo(Parcel in) {
        this.index = in.readInt();
        this.codec = in.readString();
    }

    public static final Creator<FFmpegAudioTrackInfo> CREATOR = new Creator<FFmpegAudioTrackInfo>() {
        @Override
        public FFmpegAudioTrackInfo createFromParcel(Parcel source) {
            return new FFmpegAudioTrackInfo(source);
        }

        @Override
        public FFmpegAudioTrackInfo[] newArray(int size) {
            return new FFmpegAudioTrackInfo[size];
        }
    };
}
