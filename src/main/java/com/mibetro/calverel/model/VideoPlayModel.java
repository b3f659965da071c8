/*
 * Parcelable description of a content screen: a type, title and body text, an optional tip and
 * button text, and either a video URL or a GIF resource id. Constructors chain down to the
 * three-argument one, and each longer form adds one field to what the shorter form sets.
 */
package com.mibetro.calverel.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoPlayModel implements Parcelable {
    private String videoUrl;
    private String scrollViewTitle;
    private String scrollViewContent;
    private String tip;
    private String buttonText;
    private int gifResId;
    private int type;

    /**
     * This is the base constructor. Fields not set here stay null, or 0 for gifResId.
     */
    public VideoPlayModel(int type, String scrollViewTitle, String scrollViewContent) {
        this.type = type;
        this.scrollViewTitle = scrollViewTitle;
        this.scrollViewContent = scrollViewContent;
    }

    /**
     * The type of the second argument picks the branch. A String chains through the videoUrl
     * constructors and an int through the gifResId ones, so the unused field stays null or 0.
     */
    public VideoPlayModel(int type, String videoUrl, String scrollViewTitle, String scrollViewContent) {
        this(type, scrollViewTitle, scrollViewContent);
        this.videoUrl = videoUrl;
    }

    public VideoPlayModel(int type, String videoUrl, String scrollViewTitle, String scrollViewContent, String tip) {
        this(type, videoUrl, scrollViewTitle, scrollViewContent);
        this.tip = tip;
    }

    /**
     * The full URL form sets every field except gifResId.
     */
    public VideoPlayModel(int type, String videoUrl, String scrollViewTitle, String scrollViewContent, String tip, String buttonText) {
        this(type, videoUrl, scrollViewTitle, scrollViewContent, tip);
        this.buttonText = buttonText;
    }

    public VideoPlayModel(int type, int gifResId, String scrollViewTitle, String scrollViewContent) {
        this(type, scrollViewTitle, scrollViewContent);
        this.gifResId = gifResId;
    }

    public VideoPlayModel(int type, int gifResId, String scrollViewTitle, String scrollViewContent, String tip) {
        this(type, gifResId, scrollViewTitle, scrollViewContent);
        this.tip = tip;
    }

    /**
     * The full GIF form sets every field except videoUrl.
     */
    public VideoPlayModel(int type, int gifResId, String scrollViewTitle, String scrollViewContent, String tip, String buttonText) {
        this(type, gifResId, scrollViewTitle, scrollViewContent, tip);
        this.buttonText = buttonText;
    }

    /**
     * Writes type first and gifResId last. The Parcel constructor must read the same seven values
     * in the same order.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(type);
        parcel.writeString(videoUrl);
        parcel.writeString(scrollViewTitle);
        parcel.writeString(scrollViewContent);
        parcel.writeString(tip);
        parcel.writeString(buttonText);
        parcel.writeInt(gifResId);
    }

    /**
     * Mirrors writeToParcel field by field; null strings written there read back as null.
     */
    protected VideoPlayModel(Parcel parcel) {
        type = parcel.readInt();
        videoUrl = parcel.readString();
        scrollViewTitle = parcel.readString();
        scrollViewContent = parcel.readString();
        tip = parcel.readString();
        buttonText = parcel.readString();
        gifResId = parcel.readInt();
    }

    /**
     * Returns the same static CREATOR instance.
     */
    public static Creator<VideoPlayModel> getCREATOR() {
        return CREATOR;
    }

    public int describeContents() {
        return 0;
    }

    public String getButtonText() {
        return buttonText;
    }

    public int getGifResId() {
        return gifResId;
    }

    public String getScrollViewContent() {
        return scrollViewContent;
    }

    public String getScrollViewTitle() {
        return scrollViewTitle;
    }

    public String getTip() {
        return tip;
    }

    public int getType() {
        return type;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setGifResId(int gifResId) {
        this.gifResId = gifResId;
    }

    public void setScrollViewContent(String scrollViewContent) {
        this.scrollViewContent = scrollViewContent;
    }

    public void setScrollViewTitle(String scrollViewTitle) {
        this.scrollViewTitle = scrollViewTitle;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Android uses this to unparcel through the protected constructor.
     */
    public static final Creator<VideoPlayModel> CREATOR = new Creator<VideoPlayModel>() {
        @Override
        public VideoPlayModel createFromParcel(Parcel parcel) {
            return new VideoPlayModel(parcel);
        }

        @Override
        public VideoPlayModel[] newArray(int i) {
            return new VideoPlayModel[i];
        }
    };
}
