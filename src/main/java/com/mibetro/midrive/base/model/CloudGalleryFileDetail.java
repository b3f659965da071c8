/*
 * Plain bean holding one file's details, filled and read only through paired getters and setters,
 * with no checks and no derived values. Every field is a String or a boxed number, so any unset
 * field reads as null, and code that unboxes one must check for null first.
 */
package com.mibetro.midrive.base.model;

/**
 * Details of one cloud gallery file. fileType 1 is a video, 0 a photo. fileStatus 2 and 3 mean the
 * file is stored and its URLs can be used. mainUrl is the original, compressedUrl the smaller copy
 * shown first, rsUrl an optional extra resource. The genDevice* fields name the device that made it.
 */
public class CloudGalleryFileDetail {

    private String fileId;
    private String fileName;
    private String fileOrigName;
    /**
     * fileType == 1 unboxes and throws NullPointerException when fileType is null, while two
     * Integer objects compared with == are compared by identity, not value. Use equals, or unbox
     * after a null check.
     */
    private Integer fileType;
    /**
     * Test for 2 or 3 before using mainUrl, compressedUrl or rsUrl. Any other value, null
     * included, does not carry the mark that the URLs can be used.
     */
    private Integer fileStatus;
    private String mainUrl;
    private Long mainObjSize;
    /**
     * Compute an aspect ratio from this pair in floating point: 1920 / 1080 in integer arithmetic
     * gives 1, while 1920.0 / 1080 gives about 1.78. A null in either value leaves the ratio
     * unknown.
     */
    private Integer mainWidth;
    private Integer mainHeight;
    /**
     * The smaller copy has its own width and height in the next two fields, so sizes taken from
     * mainWidth and mainHeight do not describe it.
     */
    private String compressedUrl;
    private Integer compressedWidth;
    private Integer compressedHeight;
    private String rsUrl;
    private String videoCoverUrl;
    private String videoCodec;
    private Long uploadTimestamp;
    /**
     * fileEndTs - fileStartTs gives the file's span in the stamps' own unit, for example 1600 -
     * 1000 = 600. Unboxing either one when it is null throws.
     */
    private Long fileStartTs;
    private Long fileEndTs;
    private Long createTimestamp;
    /**
     * genDeviceType and genDeviceModule can be wrapped as new DeviceType(genDeviceType,
     * genDeviceModule) to match a plugin's supported kinds. DeviceType.equals compares both fields
     * and treats two nulls as equal, so a file with neither value set matches a kind declared with
     * nulls.
     */
    private Integer genDeviceType;
    private Integer genDeviceModule;
    private Long genDeviceChannel;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileOrigName() {
        return fileOrigName;
    }

    public void setFileOrigName(String fileOrigName) {
        this.fileOrigName = fileOrigName;
    }

    public Integer getFileType() {
        return fileType;
    }

    public void setFileType(Integer fileType) {
        this.fileType = fileType;
    }

    public Integer getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(Integer fileStatus) {
        this.fileStatus = fileStatus;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public Long getMainObjSize() {
        return mainObjSize;
    }

    public void setMainObjSize(Long mainObjSize) {
        this.mainObjSize = mainObjSize;
    }

    public Integer getMainWidth() {
        return mainWidth;
    }

    public void setMainWidth(Integer mainWidth) {
        this.mainWidth = mainWidth;
    }

    public Integer getMainHeight() {
        return mainHeight;
    }

    public void setMainHeight(Integer mainHeight) {
        this.mainHeight = mainHeight;
    }

    public String getCompressedUrl() {
        return compressedUrl;
    }

    public void setCompressedUrl(String compressedUrl) {
        this.compressedUrl = compressedUrl;
    }

    public Integer getCompressedWidth() {
        return compressedWidth;
    }

    public void setCompressedWidth(Integer compressedWidth) {
        this.compressedWidth = compressedWidth;
    }

    public Integer getCompressedHeight() {
        return compressedHeight;
    }

    public void setCompressedHeight(Integer compressedHeight) {
        this.compressedHeight = compressedHeight;
    }

    public String getRsUrl() {
        return rsUrl;
    }

    public void setRsUrl(String rsUrl) {
        this.rsUrl = rsUrl;
    }

    public String getVideoCoverUrl() {
        return videoCoverUrl;
    }

    public void setVideoCoverUrl(String videoCoverUrl) {
        this.videoCoverUrl = videoCoverUrl;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    public Long getUploadTimestamp() {
        return uploadTimestamp;
    }

    public void setUploadTimestamp(Long uploadTimestamp) {
        this.uploadTimestamp = uploadTimestamp;
    }

    public Long getFileStartTs() {
        return fileStartTs;
    }

    public void setFileStartTs(Long fileStartTs) {
        this.fileStartTs = fileStartTs;
    }

    public Long getFileEndTs() {
        return fileEndTs;
    }

    public void setFileEndTs(Long fileEndTs) {
        this.fileEndTs = fileEndTs;
    }

    public Integer getGenDeviceType() {
        return genDeviceType;
    }

    public void setGenDeviceType(Integer genDeviceType) {
        this.genDeviceType = genDeviceType;
    }

    public Integer getGenDeviceModule() {
        return genDeviceModule;
    }

    public void setGenDeviceModule(Integer genDeviceModule) {
        this.genDeviceModule = genDeviceModule;
    }

    public Long getGenDeviceChannel() {
        return genDeviceChannel;
    }

    public void setGenDeviceChannel(Long genDeviceChannel) {
        this.genDeviceChannel = genDeviceChannel;
    }

    public Long getCreateTimestamp() {
        return createTimestamp;
    }

    public void setCreateTimestamp(Long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }
}
