/*
 * Row holder for one home-stream tip. It holds the tip id, the user and device it concerns, and
 * optional references to an advertisement or shortcut. It only stores values: the no-argument
 * constructor lets mapping code fill fields through setters, and the full constructor sets all ten
 * at once.
 */
package com.mibetro.midrive.app.model;

/**
 * Entity mapped to table "DBAccountHomeStreamTip".
 * A tip card of the home stream, keyed by the cloud tip id.
 */
public class DBAccountHomeStreamTip {

    /**
     * Key of the row. It is boxed, so a tip built with the no-argument constructor has a null key
     * until setTipId is called.
     */
    private Long tipId;
    private Long userId;
    private String deviceId;
    private Integer type;
    /**
     * channel, deviceModule, deviceType and deviceId have the same names and types on DBGpsInfo
     * and DBLocalMediaItem, so values copied between these entities need no conversion.
     */
    private Long channel;
    private Integer deviceModule;
    private Integer deviceType;
    /**
     * createTimestamp is a String, unlike the Long createTimeStamp of DBLocalMediaItem and
     * DBValidAdvertHomeHero. Ordering by it compares text, not numbers, so "9" sorts after "10".
     */
    private String createTimestamp;
    private String advertisementId;
    private String shortcutId;

    public DBAccountHomeStreamTip() {
    }

    /**
     * Arguments follow the declared field order and all are boxed, so any of them may be null.
     * Several adjacent arguments share a type, such as the two Integers deviceModule and
     * deviceType, so swapping them compiles silently.
     */
    public DBAccountHomeStreamTip(Long tipId, Long userId, String deviceId, Integer type, Long channel, Integer deviceModule, Integer deviceType, String createTimestamp, String advertisementId, String shortcutId) {
        this.tipId = tipId;
        this.userId = userId;
        this.deviceId = deviceId;
        this.type = type;
        this.channel = channel;
        this.deviceModule = deviceModule;
        this.deviceType = deviceType;
        this.createTimestamp = createTimestamp;
        this.advertisementId = advertisementId;
        this.shortcutId = shortcutId;
    }

    public Long getTipId() {
        return tipId;
    }

    public void setTipId(Long tipId) {
        this.tipId = tipId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getChannel() {
        return channel;
    }

    public void setChannel(Long channel) {
        this.channel = channel;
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

    public String getCreateTimestamp() {
        return createTimestamp;
    }

    public void setCreateTimestamp(String createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public String getAdvertisementId() {
        return advertisementId;
    }

    public void setAdvertisementId(String advertisementId) {
        this.advertisementId = advertisementId;
    }

    public String getShortcutId() {
        return shortcutId;
    }

    public void setShortcutId(String shortcutId) {
        this.shortcutId = shortcutId;
    }

}
