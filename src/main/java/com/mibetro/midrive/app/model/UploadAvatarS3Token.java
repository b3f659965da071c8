package com.mibetro.midrive.app.model;

/**
 * Presigned URL to PUT the avatar to, and the object key reported back once it is uploaded.
 */
public class UploadAvatarS3Token {

    private String presignedUrl;
    private String objectKey;

    public String getPresignedUrl() {
        return presignedUrl;
    }

    public void setPresignedUrl(String presignedUrl) {
        this.presignedUrl = presignedUrl;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }
}
