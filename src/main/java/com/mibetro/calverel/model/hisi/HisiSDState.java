/*
 * Pairs the card state text with a rear-camera path and a file node list. Turning sdstate into a
 * card status is left to callers.
 */
package com.mibetro.calverel.model.hisi;

import java.util.List;

/**
 * Memory card state with the newest files the camera lists with it.
 */
public class HisiSDState {

    private String sdstate;

    private String backCamPath;

    /**
     * Stored by reference and null until set; callers check before iterating.
     */
    private List<HisiFileNode> fileNodeList;

    public String getSdstate() {
        return sdstate;
    }

    public void setSdstate(String sdstate) {
        this.sdstate = sdstate;
    }

    public String getBackCamPath() {
        return backCamPath;
    }

    public void setBackCamPath(String backCamPath) {
        this.backCamPath = backCamPath;
    }

    public List<HisiFileNode> getFileNodeList() {
        return fileNodeList;
    }

    public void setFileNodeList(List<HisiFileNode> fileNodeList) {
        this.fileNodeList = fileNodeList;
    }
}
