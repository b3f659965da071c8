/*
 * Stores one page of file nodes with an amount, a completion flag and a rear-camera path. The
 * class only holds them, so whoever pages through the list sets completed and decides when to stop
 * requesting.
 */
package com.mibetro.calverel.model.hisi;

import java.util.List;

/**
 * One page of the camera file list; completed is set once a page comes back short.
 */
public class HisiFileBrowserResult {

    private List<HisiFileNode> fileNodeList;

    /**
     * Kept apart from the list and never checked against its size.
     */
    private int amount;

    /**
     * False until set, so a fresh result reads as more pages to come.
     */
    private boolean completed;

    private String backCamPath;

    public List<HisiFileNode> getFileNodeList() {
        return fileNodeList;
    }

    public void setFileNodeList(List<HisiFileNode> fileNodeList) {
        this.fileNodeList = fileNodeList;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public String getBackCamPath() {
        return backCamPath;
    }

    public void setBackCamPath(String backCamPath) {
        this.backCamPath = backCamPath;
    }
}
