package com.mibetro.calverel.model.hisi;

/**
 * Camera answer during a speed-camera data push: where to continue and the success or error text.
 */
public class HisiEdogPushFile {

    private String offset;

    private String unitsize;

    private String right;

    private String wrong;

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public String getUnitsize() {
        return unitsize;
    }

    public void setUnitsize(String unitsize) {
        this.unitsize = unitsize;
    }

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }

    public String getWrong() {
        return wrong;
    }

    public void setWrong(String wrong) {
        this.wrong = wrong;
    }
}
