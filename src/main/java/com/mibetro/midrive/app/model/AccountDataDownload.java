package com.mibetro.midrive.app.model;

/**
 * The account's personal-data export task. status 1 is being created, 3 means none; otherwise
 * downloadUrl holds the file.
 */
public class AccountDataDownload {

    private Integer status;
    private String downloadUrl;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
