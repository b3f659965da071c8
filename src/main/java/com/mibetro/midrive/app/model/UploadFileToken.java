package com.mibetro.midrive.app.model;

/**
 * Where and how to upload one file: a presigned PUT URL (uploadUrl) or a CDN upload token, plus the
 * CDN config code and file name reported back once the upload is done.
 */
public class UploadFileToken {

    private String uploadUrl;
    private String uploadToken;
    private String cdnConfigCode;
    private String cdnFileName;

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getUploadToken() {
        return uploadToken;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }

    public String getCdnConfigCode() {
        return cdnConfigCode;
    }

    public void setCdnConfigCode(String cdnConfigCode) {
        this.cdnConfigCode = cdnConfigCode;
    }

    public String getCdnFileName() {
        return cdnFileName;
    }

    public void setCdnFileName(String cdnFileName) {
        this.cdnFileName = cdnFileName;
    }
}
