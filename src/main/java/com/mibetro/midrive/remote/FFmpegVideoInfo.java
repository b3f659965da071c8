/*
 * Parcelable probe result passed from FFmpegCMDService to the client. It holds the input's
 * duration in milliseconds and the video and audio streams found in ffmpeg's log, and either track
 * array may be null.
 */
package com.mibetro.midrive.remote;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class FFmpegVideoInfo implements Parcelable {
    public long durationMillis;

    public FFmpegVideoTrackInfo[] videoTracks;

    public FFmpegAudioTrackInfo[] audioTracks;

    public FFmpegVideoInfo(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.durationMillis);
        // writeParcelableArray records each element's class, so the reader needs a class loader
        // that can find the track classes.
        dest.writeParcelableArray(this.videoTracks, flags);
        dest.writeParcelableArray(this.audioTracks, flags);
    }

    protected FFmpegVideoInfo(Parcel in) {
        this.durationMillis = in.readLong();
        // readParcelableArray returns Parcelable[], which cannot be cast to the typed array, so
        // Arrays.copyOf builds an FFmpegVideoTrackInfo[] with the same elements. A null array that
        // was written comes back null and leaves the field null.
        Parcelable[] videoParcels = in.readParcelableArray(FFmpegVideoTrackInfo.class.getClassLoader());
        if (videoParcels != null) {
            this.videoTracks = Arrays.copyOf(videoParcels, videoParcels.length, FFmpegVideoTrackInfo[].class);
        }
        Parcelable[] audioParcels = in.readParcelableArray(FFmpegAudioTrackInfo.class.getClassLoader());
        if (audioParcels != null) {
            this.audioTracks = Arrays.copyOf(audioParcels, audioParcels.length, FFmpegAudioTrackInfo[].class);
        }
    }

    public static final Creator<FFmpegVideoInfo> CREATOR = new Creator<FFmpegVideoInfo>() {
        @Override
        public FFmpegVideoInfo createFromParcel(Parcel source) {
            return new FFmpegVideoInfo(source);
        }

        @Override
        public FFmpegVideoInfo[] newArray(int size) {
            return new FFmpegVideoInfo[size];
        }
    };

    /**
     * True only when the array exists and is non-empty.
     */
    public boolean hasAudioTracks() {
        return audioTracks != null && audioTracks.length > 0;
    }
    public boolean hasVideoTracks() {
        return videoTracks != null && videoTracks.length > 0;
    }

}
