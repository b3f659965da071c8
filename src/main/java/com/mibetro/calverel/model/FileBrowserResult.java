package com.mibetro.calverel.model;

import java.util.List;

/**
 * One page of an mstar camera's file list: the files, how many the page held and whether it was
 * the last page.
 */
public class FileBrowserResult {

    private List<FileNode> fileList;

    private int amount;

    private boolean completed;

    public List<FileNode> getFileList() {
        return fileList;
    }

    public void setFileList(List<FileNode> fileList) {
        this.fileList = fileList;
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
}
