/*
 * Carries the adjust page's arguments between components as a Parcelable: writeToParcel flattens
 * the fields and CREATOR rebuilds them through the Parcel constructor. Both public constructors
 * set every field except the guide flag, which starts false and must be set with
 * setGuideAdjustPosition before the object is written, or the copy carries false.
 */
package com.mibetro.calverel.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Arguments of the camera position (PTZ angle) adjust page: which angle (0 horizontal, 1
 * vertical), the texts shown (empty keeps the page's defaults), whether the ADAS calibration hints
 * are shown, and whether the page runs inside the first-use guide.
 */
public class AdjustPositionModel implements Parcelable {

    /**
     * Read by the page as 0 for horizontal and 1 for vertical; no other value is rejected here.
     */
    private int angleType;
    private String middleDesc;
    private String buttonText;
    private String middleDesc2;
    private String middleDesc3;
    private boolean showAdasDialog;
    /**
     * Not set by any constructor, so it stays false unless the setter is called.
     */
    private boolean guideAdjustPosition;

    /**
     * Short form for pages without the extra texts: both extra descriptions become empty strings
     * and the ADAS hints stay off.
     */
    public AdjustPositionModel(int angleType, String middleDesc, String buttonText) {
        this(angleType, middleDesc, buttonText, "", "", false);
    }

    public AdjustPositionModel(int angleType, String middleDesc, String buttonText, String middleDesc2,
                               String middleDesc3, boolean showAdasDialog) {
        this.angleType = angleType;
        this.middleDesc = middleDesc;
        this.buttonText = buttonText;
        this.middleDesc2 = middleDesc2;
        this.middleDesc3 = middleDesc3;
        this.showAdasDialog = showAdasDialog;
    }

    /**
     * Reads in exactly the order writeToParcel writes: int, four strings, two bytes. Adding a
     * field means adding it at the same position in both methods, or every later value shifts.
     */
    protected AdjustPositionModel(Parcel in) {
        angleType = in.readInt();
        middleDesc = in.readString();
        buttonText = in.readString();
        middleDesc2 = in.readString();
        middleDesc3 = in.readString();
        // A Parcel has no boolean slot here, so each flag travels as a byte, 1 for true and 0 for
        // false, and any non-zero byte reads back as true.
        showAdasDialog = in.readByte() != 0;
        guideAdjustPosition = in.readByte() != 0;
    }

    public int getAngleType() {
        return angleType;
    }

    public String getMiddleDesc() {
        return middleDesc;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getMiddleDesc2() {
        return middleDesc2;
    }

    public String getMiddleDesc3() {
        return middleDesc3;
    }

    public boolean isShowAdasDialog() {
        return showAdasDialog;
    }

    public boolean isGuideAdjustPosition() {
        return guideAdjustPosition;
    }

    public void setGuideAdjustPosition(boolean guideAdjustPosition) {
        this.guideAdjustPosition = guideAdjustPosition;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(angleType);
        dest.writeString(middleDesc);
        dest.writeString(buttonText);
        dest.writeString(middleDesc2);
        dest.writeString(middleDesc3);
        dest.writeByte((byte) (showAdasDialog ? 1 : 0));
        dest.writeByte((byte) (guideAdjustPosition ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Looked up by the platform when unparcelling; it must stay public static final and named
     * CREATOR.
     */
    public static final Creator<AdjustPositionModel> CREATOR = new Creator<AdjustPositionModel>() {
        @Override
        public AdjustPositionModel createFromParcel(Parcel in) {
            return new AdjustPositionModel(in);
        }

        @Override
        public AdjustPositionModel[] newArray(int size) {
            return new AdjustPositionModel[size];
        }
    };
}
