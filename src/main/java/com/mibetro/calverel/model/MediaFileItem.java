/*
 * Models one album entry as a mutable bean, where every field has a plain setter/getter pair with
 * no validation and no derived values. Apart from selected, all fields are object types (String,
 * Long, Integer, Short, Boolean), so each starts as null and stays null until set. This lets
 * callers tell a missing value from 0 or false. No setter fills any field but its own, so callers
 * set each value they need.
 */
package com.mibetro.calverel.model;

/**
 * One file in the camera album as the browser and viewers use it: where to fetch it, its media details (mediaType 1 video, 0 photo), the list subscript icon and the device it came from.
 */
public class MediaFileItem {

    /**
     * fileName, filePath and downloadUrl are stored independently. No setter derives one from
     * another, so a caller that sets only the path leaves the name null.
     */
    private String fileName;

    private String filePath;

    private String downloadUrl;

    private String thumUrl;

    /**
     * Assigning getFileSize() to a primitive long unboxes it and throws NullPointerException while
     * the size is unset. Check for null before doing arithmetic; fileTime, duration, channel and
     * createTimeStamp behave the same way.
     */
    private Long fileSize;

    private Long fileTime;

    private Long duration;

    /**
     * width, height and fps are boxed Integers, so an unset dimension reads as null, not 0. Check
     * for null before computing an aspect ratio, such as 1920 / 1080.
     */
    private Integer width;

    private Integer height;

    private Integer fps;

    /**
     * This Boolean has three states, and if (getHevc()) throws NullPointerException while it is
     * null. Boolean.TRUE.equals(getHevc()) treats unset as false without throwing; hasRS works the
     * same way.
     */
    private Boolean hevc;

    private Boolean hasRS;

    /**
     * The setter takes a Short, so an int literal will not compile here. Write
     * setMediaType((short) 1), not setMediaType(1); the same holds for setType and setFrom.
     */
    private Short mediaType;

    private Short type;

    private Integer subscript;

    private Short from;

    private Long channel;

    private String deviceId;

    /**
     * deviceModule and deviceType are boxed Integers that stay null until set. Comparing them with
     * == against a Short or another Integer tests identity for the boxes, so compare values with
     * equals or after unboxing.
     */
    private Integer deviceModule;

    private Integer deviceType;

    private Long createTimeStamp;

    private String extFile;

    /**
     * The only primitive field, so it starts false and never reads as null.
     */
    private boolean selected;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getThumUrl() {
        return thumUrl;
    }

    public void setThumUrl(String thumUrl) {
        this.thumUrl = thumUrl;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public Long getFileTime() {
        return fileTime;
    }

    public void setFileTime(Long fileTime) {
        this.fileTime = fileTime;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getFps() {
        return fps;
    }

    public void setFps(Integer fps) {
        this.fps = fps;
    }

    public Boolean getHevc() {
        return hevc;
    }

    public void setHevc(Boolean hevc) {
        this.hevc = hevc;
    }

    public Boolean getHasRS() {
        return hasRS;
    }

    public void setHasRS(Boolean hasRS) {
        this.hasRS = hasRS;
    }

    public Short getMediaType() {
        return mediaType;
    }

    public void setMediaType(Short mediaType) {
        this.mediaType = mediaType;
    }

    public Short getType() {
        return type;
    }

    public void setType(Short type) {
        this.type = type;
    }

    public Integer getSubscript() {
        return subscript;
    }

    public void setSubscript(Integer subscript) {
        this.subscript = subscript;
    }

    public Short getFrom() {
        return from;
    }

    public void setFrom(Short from) {
        this.from = from;
    }

    public Long getChannel() {
        return channel;
    }

    public void setChannel(Long channel) {
        this.channel = channel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getDeviceModule() {
        return deviceModule;
    }

    public void setDeviceModule(Integer deviceModule) {
        this.deviceModule = deviceModule;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public Long getCreateTimeStamp() {
        return createTimeStamp;
    }

    public void setCreateTimeStamp(Long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }

    public String getExtFile() {
        return extFile;
    }

    public void setExtFile(String extFile) {
        this.extFile = extFile;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
