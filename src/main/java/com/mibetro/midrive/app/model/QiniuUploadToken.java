package com.mibetro.midrive.app.model;

/**
 * Upload ticket for one publish file on Qiniu: the storage file name and upload token, and the
 * object id the feed is created with once the file is uploaded.
 */
public class QiniuUploadToken {

    private String objectId;
    private String fileName;
    private String uploadToken;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUploadToken() {
        return uploadToken;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }
}
