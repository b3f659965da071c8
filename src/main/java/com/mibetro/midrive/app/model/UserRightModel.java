/*
 * Groups two public-field holders tagged with JsonFieldName keys: CloseStatus, a Short
 * waitForDelete with a Long deleteDate, and DownloadData, the user id, times, status and
 * downloadUrl of a download.
 */
package com.mibetro.midrive.app.model;

import json.JsonFieldName;

public class UserRightModel {
    public static class CloseStatus {
        @JsonFieldName("waitForDelete")
        public Short waitForDelete;
        @JsonFieldName("deleteDate")
        public Long deleteDate;
    }

    public static class DownloadData {
        @JsonFieldName("expireTime")
        public Long expireTime;
        @JsonFieldName("userId")
        public Long userId;
        @JsonFieldName("createTime")
        public Long createTime;
        @JsonFieldName("status")
        public Integer status;
        @JsonFieldName("downloadUrl")
        public String downloadUrl;
        @JsonFieldName("finishTime")
        public Long finishTime;
    }

}
