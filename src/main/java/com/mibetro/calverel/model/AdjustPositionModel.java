package com.mibetro.calverel.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Arguments of the camera position adjusting page: which angle is adjusted, the texts shown and
 * whether the ADAS horizon line and dialog are used.
 */
public class AdjustPositionModel implements Parcelable {

    /** 0 adjusts the horizontal angle, 1 the vertical one. */
    private final int angleType;
    private final String middleDesc;
    private final String buttonText;
    private final String middleDesc2;
    private final String middleDesc3;
    private final boolean showAdasDialog;
    private boolean guideAdjustPosition;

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

    protected AdjustPositionModel(Parcel in) {
        angleType = in.readInt();
        middleDesc = in.readString();
        buttonText = in.readString();
        middleDesc2 = in.readString();
        middleDesc3 = in.readString();
        showAdasDialog = in.readByte() != 0;
        guideAdjustPosition = in.readByte() != 0;
    }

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
    public int describeContents() {
        return 0;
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
}
