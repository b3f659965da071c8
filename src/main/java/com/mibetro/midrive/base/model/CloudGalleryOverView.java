package com.mibetro.midrive.base.model;

/**
 * Cloud gallery totals: counts of videos and photos, the space they use and the disk quota (sizes
 * as sent by the server, in KB).
 */
public class CloudGalleryOverView {

    private Integer videoCount;
    private Integer picCount;
    private Long videoSize;
    private Long picSize;
    private Long diskSize;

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

    @Override
    public String toString() {
        return "CloudGalleryOverView{videoCount=" + videoCount + ", picCount=" + picCount
                + ", videoSize=" + videoSize + ", picSize=" + picSize + ", diskSize=" + diskSize + "}";
    }
}
