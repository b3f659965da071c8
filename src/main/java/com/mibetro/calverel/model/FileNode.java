package com.mibetro.calverel.model;

/**
 * One entry of an mstar (CGI) camera's file list. mName is the full path on the card, e.g.
 * "/SD/Normal/F/FILE200101-000005F.MOV"; the other fields are the texts the list carries.
 */
public class FileNode {

    /** File kinds the list can be asked for; all lists every kind. */
    public enum Format {
        all, mov, mp4, avi, jpeg
    }

    public String mName;
    public Format mFormat;
    public long mSize;
    public String mAttr;
    public String mTime;
    public String mType;
    public String mWidth;
    public String mHeight;
    public String mFps;
    public String mDduration;
    public String mVideoencode;
    public String mLapsecale;
    public String mHasRear;

    /** The file name without its directory. */
    public String getName() {
        if (mName == null) {
            return null;
        }
        return mName.substring(mName.lastIndexOf('/') + 1);
    }

    /** The directory part of mName, without the trailing slash. */
    public String getPath() {
        if (mName == null) {
            return null;
        }
        int slash = mName.lastIndexOf('/');
        return slash < 0 ? "" : mName.substring(0, slash);
    }

    public void setTime(String time) {
        this.mTime = time;
    }

    public static Format toFormat(String text) {
        if (text != null) {
            for (Format format : Format.values()) {
                if (format.name().equalsIgnoreCase(text.trim())) {
                    return format;
                }
            }
        }
        return Format.all;
    }
}
