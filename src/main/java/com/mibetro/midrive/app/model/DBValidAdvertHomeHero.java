/*
 * Holds one home advertisement: its texts, picture and link, a status, an ordering number, create
 * and update times, and an advertisementId like the one on DBBanner. Because pk comes from the
 * database, a new instance carries a null pk until it is inserted.
 */
package com.mibetro.midrive.app.model;

/**
 * Entity mapped to table "ValidAdvertHomeHero".
 * A home advertisement; pk is assigned by the database on insert.
 */
public class DBValidAdvertHomeHero {

    /**
     * Boxed, so it can stay null on a new instance until the database fills it in.
     */
    private Long pk;
    private String title;
    private String subTitle;
    private String picUrl;
    private String linkUrl;
    /**
     * status is a Short whose codes are not defined in this class. It is stored as given.
     */
    private Short status;
    /**
     * orderNo is a Short, so it holds at most 32767. Sorting by getOrderNo() needs a null check
     * because the field is boxed.
     */
    private Short orderNo;
    /**
     * createTimeStamp and updateTimeStamp are independent Longs. The class does not update
     * updateTimeStamp when other fields change.
     */
    private Long createTimeStamp;
    private Long updateTimeStamp;
    private String advertisementId;

    public DBValidAdvertHomeHero() {
    }

    /**
     * Ten positional arguments. title, subTitle, picUrl and linkUrl are adjacent Strings, so they
     * must be passed in exactly this order, because a swap still compiles.
     */
    public DBValidAdvertHomeHero(Long pk, String title, String subTitle, String picUrl, String linkUrl, Short status, Short orderNo, Long createTimeStamp, Long updateTimeStamp, String advertisementId) {
        this.pk = pk;
        this.title = title;
        this.subTitle = subTitle;
        this.picUrl = picUrl;
        this.linkUrl = linkUrl;
        this.status = status;
        this.orderNo = orderNo;
        this.createTimeStamp = createTimeStamp;
        this.updateTimeStamp = updateTimeStamp;
        this.advertisementId = advertisementId;
    }

    public Long getPk() {
        return pk;
    }

    public void setPk(Long pk) {
        this.pk = pk;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public Short getStatus() {
        return status;
    }

    public void setStatus(Short status) {
        this.status = status;
    }

    public Short getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(Short orderNo) {
        this.orderNo = orderNo;
    }

    public Long getCreateTimeStamp() {
        return createTimeStamp;
    }

    public void setCreateTimeStamp(Long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }

    public Long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    public void setUpdateTimeStamp(Long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }

    public String getAdvertisementId() {
        return advertisementId;
    }

    public void setAdvertisementId(String advertisementId) {
        this.advertisementId = advertisementId;
    }

}
