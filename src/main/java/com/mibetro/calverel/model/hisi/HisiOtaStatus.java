package com.mibetro.calverel.model.hisi;

/**
 * Camera answer during a firmware push: where to continue (offset, unitsize), what it received and the error text if any.
 */
public class HisiOtaStatus {

    private String offset;

    private String unitsize;

    private String recv;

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

    public String getRecv() {
        return recv;
    }

    public void setRecv(String recv) {
        this.recv = recv;
    }

    public String getWrong() {
        return wrong;
    }

    public void setWrong(String wrong) {
        this.wrong = wrong;
    }
}
