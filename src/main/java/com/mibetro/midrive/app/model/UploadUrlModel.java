package com.mibetro.midrive.app.model;

/**
 * Presigned upload URL for one feedback attachment, with the CDN code and file name to report and
 * the attachment's file type.
 */
public class UploadUrlModel {

    public String url;
    public String cdnCode;
    public String fileName;
    public int fileType;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCdnCode() {
        return cdnCode;
    }

    public void setCdnCode(String cdnCode) {
        this.cdnCode = cdnCode;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
}
