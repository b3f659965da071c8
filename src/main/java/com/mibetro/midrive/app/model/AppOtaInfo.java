package com.mibetro.midrive.app.model;

/**
 * Latest app release from the cloud: version name, notes, download URL, MD5, size in bytes and
 * release time (epoch ms).
 */
public class AppOtaInfo {

    /**
     * True when the cloud has a release newer than the version the app reported.
     */
    private boolean newVersion;
    private String version;
    private String desc;
    private String fileUrl;
    private String fileMd5;
    private Long fileSize;
    private Long releaseTime;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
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

    public Long getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(Long releaseTime) {
        this.releaseTime = releaseTime;
    }

    public boolean getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(boolean newVersion) {
        this.newVersion = newVersion;
    }
}
