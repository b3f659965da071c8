/*
 * Mutable record of update details for one deviceId: a newVersion flag, version and subVersion
 * strings, file location, checksum and size, a description, and two Long times. Every field is a
 * nullable wrapper with a plain getter and setter, and none is checked or derived from another.
 */
package com.mibetro.powerstation.model;

public class DBDeviceOtaInfo {

    private String deviceId;

    private Boolean newVersion;

    private String version;

    private String subVersion;

    private String fileUrl;

    private String fileMd5;

    private Long fileSize;

    private String desc;

    private Long releaseTime;

    private Long queryTime;

    /**
     * Leaves every field null, including newVersion and fileSize.
     */
    public DBDeviceOtaInfo() {
        // Empty.
    }

    /**
     * Sets only deviceId, leaving the other nine fields null.
     */
    public DBDeviceOtaInfo(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Arguments follow field order. version, subVersion, fileUrl and fileMd5 are four String
     * parameters in a row, and releaseTime and queryTime are two Long parameters in a row, so
     * swapping any of them still compiles and silently stores the values in the wrong fields.
     */
    public DBDeviceOtaInfo(String deviceId, Boolean newVersion, String version, String subVersion, String fileUrl, String fileMd5, Long fileSize, String desc, Long releaseTime, Long queryTime) {
        this.deviceId = deviceId;
        this.newVersion = newVersion;
        this.version = version;
        this.subVersion = subVersion;
        this.fileUrl = fileUrl;
        this.fileMd5 = fileMd5;
        this.fileSize = fileSize;
        this.desc = desc;
        this.releaseTime = releaseTime;
        this.queryTime = queryTime;
    }

    public String getDesc() {
        return desc;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    /**
     * Nullable Long; unboxing an unset size to long throws.
     */
    public Long getFileSize() {
        return fileSize;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    /**
     * Returns the Boolean wrapper, which is null when never set; testing it directly as a
     * condition then throws NullPointerException.
     */
    public Boolean getNewVersion() {
        return newVersion;
    }

    public Long getQueryTime() {
        return queryTime;
    }

    public Long getReleaseTime() {
        return releaseTime;
    }

    public String getSubVersion() {
        return subVersion;
    }

    public String getVersion() {
        return version;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setNewVersion(Boolean newVersion) {
        this.newVersion = newVersion;
    }

    public void setQueryTime(Long queryTime) {
        this.queryTime = queryTime;
    }

    public void setReleaseTime(Long releaseTime) {
        this.releaseTime = releaseTime;
    }

    public void setSubVersion(String subVersion) {
        this.subVersion = subVersion;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
