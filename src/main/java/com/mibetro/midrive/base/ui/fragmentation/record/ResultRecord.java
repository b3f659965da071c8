/*
 * Holds the result one screen passes back to another: a request code, a result code and an
 * optional bundle of extras. It is a Parcelable, so it can be stored in a Bundle and restored when
 * the screen is recreated.
 */
package com.mibetro.midrive.base.ui.fragmentation.record;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ResultRecord implements Parcelable {
    public int requestCode;
    /**
     * Starts as cancelled, so a record that is never filled in reads as a cancelled result.
     */
    public int resultCode = Activity.RESULT_CANCELED;
    public Bundle resultBundle;

    public ResultRecord() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.requestCode);
        dest.writeInt(this.resultCode);
        dest.writeBundle(this.resultBundle);
    }

    /**
     * Fields must be read in the same order writeToParcel writes them: request code, result code,
     * then bundle.
     */
    protected ResultRecord(Parcel in) {
        this.requestCode = in.readInt();
        this.resultCode = in.readInt();
        this.resultBundle = in.readBundle(ResultRecord.class.getClassLoader());
    }

    public static final Creator<ResultRecord> CREATOR = new Creator<ResultRecord>() {
        @Override
        public ResultRecord createFromParcel(Parcel source) {
            return new ResultRecord(source);
        }

        @Override
        public ResultRecord[] newArray(int size) {
            return new ResultRecord[size];
        }
    };
}
