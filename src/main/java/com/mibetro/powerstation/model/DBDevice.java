/*
 * Mutable record for one device, with owner, identity, network, key, binding and timestamp fields,
 * each exposed through a plain getter and setter. Every field uses a wrapper type, so any of them
 * can be null until it is set. Objects are built empty, from a deviceId alone, or with all twenty
 * values in field declaration order.
 */
package com.mibetro.powerstation.model;

public class DBDevice {

    /**
     * Stays null unless set; unboxing it to a primitive long when unset throws
     * NullPointerException.
     */
    private Long userId;

    private Integer type;

    private String deviceId;

    private String nickName;

    private String ssid;

    private String btMac;

    private String btAesKey;

    private String connectKey;

    private Long channel;

    private Integer module;

    /**
     * The name is spelled bindAblity throughout, in the getter, setter and constructor parameter
     * as well, so any code that looks it up by name must use that spelling.
     */
    private Integer bindAblity;

    private String bindAblityName;

    private Integer bindType;

    private Long accountCarId;

    private Long bindTime;

    /**
     * Boolean rather than boolean, so there is a third, unset state of null alongside true and
     * false.
     */
    private Boolean localData;

    private Long createTimeStamp;

    private Long updateTimeStamp;

    private String wifiMac;

    private String wifiPublicKey;

    /**
     * Leaves every field null.
     */
    public DBDevice() {
        // Empty.
    }

    /**
     * Sets only deviceId; all other fields stay null.
     */
    public DBDevice(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Arguments follow field declaration order. Several neighbours share a type, such as
     * accountCarId and bindTime or createTimeStamp and updateTimeStamp (all Long), so swapping two
     * of them still compiles and silently stores the values in the wrong fields.
     */
    public DBDevice(Long userId, Integer type, String deviceId, String nickName, String ssid, String btMac, String btAesKey, String connectKey, Long channel, Integer module, Integer bindAblity, String bindAblityName, Integer bindType, Long accountCarId, Long bindTime, Boolean localData, Long createTimeStamp, Long updateTimeStamp, String wifiMac, String wifiPublicKey) {
        this.userId = userId;
        this.type = type;
        this.deviceId = deviceId;
        this.nickName = nickName;
        this.ssid = ssid;
        this.btMac = btMac;
        this.btAesKey = btAesKey;
        this.connectKey = connectKey;
        this.channel = channel;
        this.module = module;
        this.bindAblity = bindAblity;
        this.bindAblityName = bindAblityName;
        this.bindType = bindType;
        this.accountCarId = accountCarId;
        this.bindTime = bindTime;
        this.localData = localData;
        this.createTimeStamp = createTimeStamp;
        this.updateTimeStamp = updateTimeStamp;
        this.wifiMac = wifiMac;
        this.wifiPublicKey = wifiPublicKey;
    }

    public Long getAccountCarId() {
        return accountCarId;
    }

    public Integer getBindAblity() {
        return bindAblity;
    }

    public String getBindAblityName() {
        return bindAblityName;
    }

    public Long getBindTime() {
        return bindTime;
    }

    public Integer getBindType() {
        return bindType;
    }

    public String getBtAesKey() {
        return btAesKey;
    }

    public String getBtMac() {
        return btMac;
    }

    public Long getChannel() {
        return channel;
    }

    public String getConnectKey() {
        return connectKey;
    }

    public Long getCreateTimeStamp() {
        return createTimeStamp;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Returns the Boolean wrapper; code that writes if (getLocalData()) throws
     * NullPointerException when the field was never set.
     */
    public Boolean getLocalData() {
        return localData;
    }

    public Integer getModule() {
        return module;
    }

    public String getNickName() {
        return nickName;
    }

    public String getSsid() {
        return ssid;
    }

    public Integer getType() {
        return type;
    }

    public Long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    public Long getUserId() {
        return userId;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public String getWifiPublicKey() {
        return wifiPublicKey;
    }

    public void setAccountCarId(Long accountCarId) {
        this.accountCarId = accountCarId;
    }

    public void setBindAblity(Integer bindAblity) {
        this.bindAblity = bindAblity;
    }

    public void setBindAblityName(String bindAblityName) {
        this.bindAblityName = bindAblityName;
    }

    public void setBindTime(Long bindTime) {
        this.bindTime = bindTime;
    }

    public void setBindType(Integer bindType) {
        this.bindType = bindType;
    }

    public void setBtAesKey(String btAesKey) {
        this.btAesKey = btAesKey;
    }

    public void setBtMac(String btMac) {
        this.btMac = btMac;
    }

    public void setChannel(Long channel) {
        this.channel = channel;
    }

    public void setConnectKey(String connectKey) {
        this.connectKey = connectKey;
    }

    public void setCreateTimeStamp(Long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setLocalData(Boolean localData) {
        this.localData = localData;
    }

    public void setModule(Integer module) {
        this.module = module;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUpdateTimeStamp(Long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public void setWifiPublicKey(String wifiPublicKey) {
        this.wifiPublicKey = wifiPublicKey;
    }
}
