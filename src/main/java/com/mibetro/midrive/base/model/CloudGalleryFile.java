/*
 * Plain bean for one listed file, read and written only through its getters and setters. Every
 * field is a String or a boxed number, so an unset field reads as null.
 */
package com.mibetro.midrive.base.model;

/**
 * One entry of a cloud gallery file list. fileType 1 is a video; createTimestamp is the paging
 * cursor; userSized 1 means the file counts against the user's space.
 */
public class CloudGalleryFile {

    private String fileId;
    /**
     * Compare with Integer.valueOf(1).equals(fileType) or after a null check, because fileType ==
     * 1 unboxes and throws NullPointerException when fileType is null.
     */
    private Integer fileType;
    private String iconUrl;
    private Long mainObjSize;
    private Long createTimestamp;
    /**
     * fileEndTs - fileStartTs gives the span in the stamps' own unit, for example 1600 - 1000 =
     * 600. If either is null, the subtraction throws.
     */
    private Long fileStartTs;
    private Long fileEndTs;
    /**
     * The same null rule as for fileType applies here. Only a value equal to 1 counts the file
     * against the user's space.
     */
    private Integer userSized;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public Integer getFileType() {
        return fileType;
    }

    public void setFileType(Integer fileType) {
        this.fileType = fileType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Long getMainObjSize() {
        return mainObjSize;
    }

    public void setMainObjSize(Long mainObjSize) {
        this.mainObjSize = mainObjSize;
    }

    public Long getCreateTimestamp() {
        return createTimestamp;
    }

    public void setCreateTimestamp(Long createTimestamp) {
        this.createTimestamp = createTimestamp;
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

    public Integer getUserSized() {
        return userSized;
    }

    public void setUserSized(Integer userSized) {
        this.userSized = userSized;
    }
}
