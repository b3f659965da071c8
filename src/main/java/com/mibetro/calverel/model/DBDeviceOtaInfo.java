/*
 * Mutable record of one firmware offer, keyed by deviceId; DeviceVersionInfo holds one as its info
 * field. All fields are boxed or String, so null means unknown. queryTime is set only from
 * outside, through the setter or constructor; nothing here reads a clock. The full constructor
 * takes all twelve fields in declaration order.
 */
package com.mibetro.calverel.model;

/**
 * Latest firmware the cloud offers for one device; queryTime is when it was asked.
 */
public class DBDeviceOtaInfo {

    private String deviceId;

    /**
     * Boolean, not boolean: null is distinct from false, so unboxing an unset value throws
     * NullPointerException.
     */
    private Boolean newVersion;

    private String version;

    private String subVersion;

    private String fileUrl;

    /**
     * Checksum text as given; this class does not compare it with any downloaded file.
     */
    private String fileMd5;

    /**
     * Expected size as a Long; null when not reported.
     */
    private Long fileSize;

    private String desc;

    private Long releaseTime;

    /**
     * Only the caller sets it, so staleness checks depend on whoever stores the record having
     * filled it.
     */
    private Long queryTime;

    /**
     * Boolean with three states, like newVersion; test it with Boolean.TRUE.equals.
     */
    private Boolean forced;

    private Long channel;

    public DBDeviceOtaInfo() {
    }

    public DBDeviceOtaInfo(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * releaseTime and queryTime are adjacent Long parameters, so swapping them compiles without
     * warning.
     */
    public DBDeviceOtaInfo(String deviceId, Boolean newVersion, String version, String subVersion, String fileUrl, String fileMd5, Long fileSize, String desc, Long releaseTime, Long queryTime, Boolean forced, Long channel) {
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
        this.forced = forced;
        this.channel = channel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Boolean getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(Boolean newVersion) {
        this.newVersion = newVersion;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSubVersion() {
        return subVersion;
    }

    public void setSubVersion(String subVersion) {
        this.subVersion = subVersion;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Long getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(Long releaseTime) {
        this.releaseTime = releaseTime;
    }

    public Long getQueryTime() {
        return queryTime;
    }

    public void setQueryTime(Long queryTime) {
        this.queryTime = queryTime;
    }

    public Boolean getForced() {
        return forced;
    }

    public void setForced(Boolean forced) {
        this.forced = forced;
    }

    public Long getChannel() {
        return channel;
    }

    public void setChannel(Long channel) {
        this.channel = channel;
    }

}
