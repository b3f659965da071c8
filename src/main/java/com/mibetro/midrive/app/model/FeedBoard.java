/*
 * A board label that can be sent between components through a Parcel. Its fields are public and
 * also have getters and setters. select travels as one byte and position as an int, so the local
 * UI state survives the trip along with id and name.
 */
package com.mibetro.midrive.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A community board (topic). select and position are local UI state: the chosen label and its tab
 * index.
 */
public class FeedBoard implements Parcelable {

    public int id;
    public String name;
    public boolean select;
    public int position;

    public FeedBoard() {
    }

    /**
     * Same field order as writeToParcel; a byte other than 0 reads back as selected.
     */
    protected FeedBoard(Parcel in) {
        id = in.readInt();
        name = in.readString();
        select = in.readByte() != 0;
        position = in.readInt();
    }

    /**
     * Builds a board with select false and position 0.
     */
    public FeedBoard(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        // A boolean is stored as byte 1 or 0, since the constructor above reads it back with
        // readByte.
        dest.writeByte((byte) (select ? 1 : 0));
        dest.writeInt(position);
    }

    public static final Creator<FeedBoard> CREATOR = new Creator<FeedBoard>() {
        @Override
        public FeedBoard createFromParcel(Parcel in) {
            return new FeedBoard(in);
        }

        @Override
        public FeedBoard[] newArray(int size) {
            return new FeedBoard[size];
        }
    };
}
