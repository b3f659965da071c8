package com.mibetro.midrive.base.model;

import java.util.List;

/**
 * Cloud gallery totals (counts of videos and photos, the space they use and the disk quota, sizes
 * in KB as sent by the server) and, for the list queries, one page of files.
 */
public class CloudGalleryOverView {

    private Integer videoCount;
    private Integer picCount;
    private Long videoSize;
    private Long picSize;
    private Long diskSize;
    private List<CloudGalleryFile> fileList;

    public Integer getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(Integer videoCount) {
        this.videoCount = videoCount;
    }

    public Integer getPicCount() {
        return picCount;
    }

    public void setPicCount(Integer picCount) {
        this.picCount = picCount;
    }

    public Long getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(Long videoSize) {
        this.videoSize = videoSize;
    }

    public Long getPicSize() {
        return picSize;
    }

    public void setPicSize(Long picSize) {
        this.picSize = picSize;
    }

    public Long getDiskSize() {
        return diskSize;
    }

    public void setDiskSize(Long diskSize) {
        this.diskSize = diskSize;
    }

    public List<CloudGalleryFile> getFileList() {
        return fileList;
    }

    public void setFileList(List<CloudGalleryFile> fileList) {
        this.fileList = fileList;
    }

    @Override
    public String toString() {
        return "CloudGalleryOverView{videoCount=" + videoCount + ", picCount=" + picCount
                + ", videoSize=" + videoSize + ", picSize=" + picSize + ", diskSize=" + diskSize
                + ", files=" + (fileList != null ? fileList.size() : 0) + "}";
    }

}
