/*
 * One cached banner row holding its board, position and display content. The one-argument
 * constructor builds an instance with only the key set and the other five fields null. The full
 * constructor fills every field in declared order.
 */
package com.mibetro.midrive.app.model;

/**
 * Entity mapped to table "Banner".
 * A cached banner. type is the board it belongs to; location 1 and 2 are the small side
 * banners, anything else stays in the carousel.
 */
public class DBBanner {

    private Long pk;
    private Integer type;
    /**
     * location is a boxed Short. Comparing two Shorts with == compares references, so compare with
     * equals or after unboxing, and unboxing throws a NullPointerException on null.
     */
    private Short location;
    private String text;
    private String picUrl;
    /**
     * advertisementId refers to an advertisement by id as text. DBValidAdvertHomeHero and
     * DBAccountHomeStreamTip hold a field of the same name and type.
     */
    private String advertisementId;

    public DBBanner() {
    }

    public DBBanner(Long pk) {
        this.pk = pk;
    }

    public DBBanner(Long pk, Integer type, Short location, String text, String picUrl, String advertisementId) {
        this.pk = pk;
        this.type = type;
        this.location = location;
        this.text = text;
        this.picUrl = picUrl;
        this.advertisementId = advertisementId;
    }

    public Long getPk() {
        return pk;
    }

    public void setPk(Long pk) {
        this.pk = pk;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Short getLocation() {
        return location;
    }

    public void setLocation(Short location) {
        this.location = location;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getAdvertisementId() {
        return advertisementId;
    }

    public void setAdvertisementId(String advertisementId) {
        this.advertisementId = advertisementId;
    }

}
