/*
 * Holds a file name paired with an upload token, both plain strings, each field tagged with a
 * JsonFieldName key equal to its own name.
 */
package com.mibetro.midrive.app.model;

import json.JsonFieldName;

public class UploadToken {

    @JsonFieldName("fileName")
    private String fileName;
    @JsonFieldName("uploadToken")
    private String uploadToken;

    public String getFileName() {
        return fileName;
    }

    public String getUploadToken() {
        return uploadToken;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }
}
