/*
 * Carries one cloud push message as four nullable fields and flattens them into an Android Parcel
 * and back. writeToParcel and the Parcel constructor must handle the fields in the same order
 * (type, title, text, content), because a Parcel is read by position. CREATOR is the hook the
 * framework calls to rebuild the object from a bundle.
 */
package com.mibetro.midrive.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Push payload from the cloud. type 1 carries an account NotifyMsg as JSON in content; title and
 * text are what the system notification shows. Parcelable so it can ride in the main screen's
 * launch bundle.
 */
public class CloudNotification implements Parcelable {

    private Integer type;
    private String title;
    private String text;
    private String content;

    public CloudNotification() {
    }

    protected CloudNotification(Parcel in) {
        // readValue is used instead of readInt so that a null type survives the round trip. The
        // class loader lets the Parcel resolve the boxed Integer.
        type = (Integer) in.readValue(Integer.class.getClassLoader());
        title = in.readString();
        text = in.readString();
        content = in.readString();
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue pairs with readValue in the constructor. writeInt(type) would throw a
        // NullPointerException on a null type when unboxing it, and would also shift what the
        // constructor reads next.
        dest.writeValue(type);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(content);
    }

    public static final Creator<CloudNotification> CREATOR = new Creator<CloudNotification>() {
        @Override
        public CloudNotification createFromParcel(Parcel in) {
            return new CloudNotification(in);
        }

        @Override
        public CloudNotification[] newArray(int size) {
            return new CloudNotification[size];
        }
    };
}
