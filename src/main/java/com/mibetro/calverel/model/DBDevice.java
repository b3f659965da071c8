/*
 * Mutable record with one field per stored value. Every field is a boxed type or String, so null
 * means never set and the getters return null rather than a default. The no-argument constructor
 * and the setters let a record be filled one field at a time, the one-argument constructor sets
 * only deviceId, and the full constructor sets all eighteen fields in declaration order.
 */
package com.mibetro.calverel.model;

/**
 * Stored dash cam record, keyed by the cloud device id.
 */
public class DBDevice {

    /**
     * Key of the record; setDeviceId can still replace it later, and nothing here rejects null.
     */
    private String deviceId;

    private Long userId;

    /**
     * type and module have no range check here; unboxing a null one into an int throws
     * NullPointerException.
     */
    private Integer type;

    private Integer module;

    private String nickName;

    private String ssid;

    private String btMac;

    /**
     * Held as text under the same name that AuthChallengeResponse uses; this class neither checks
     * nor decodes it.
     */
    private String btAesKey;

    private String connectKey;

    private Long channel;

    private Integer bindAblity;

    private String bindAblityName;

    private Integer bindType;

    private Long accountCarId;

    /**
     * Plain Long with no unit fixed by this class; null until set.
     */
    private Long bindTime;

    /**
     * Boolean, not boolean: null, false and true are three states, so test it with
     * Boolean.TRUE.equals rather than unboxing.
     */
    private Boolean localData;

    private String wifiMac;

    private String wifiPublicKey;

    /**
     * Leaves every field null.
     */
    public DBDevice() {
    }

    public DBDevice(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Arguments follow the field order exactly. Neighbours share types, for example accountCarId
     * and bindTime are both Long and ssid and btMac are both String, so swapped arguments compile
     * without warning.
     */
    public DBDevice(String deviceId, Long userId, Integer type, Integer module, String nickName, String ssid, String btMac, String btAesKey, String connectKey, Long channel, Integer bindAblity, String bindAblityName, Integer bindType, Long accountCarId, Long bindTime, Boolean localData, String wifiMac, String wifiPublicKey) {
        this.deviceId = deviceId;
        this.userId = userId;
        this.type = type;
        this.module = module;
        this.nickName = nickName;
        this.ssid = ssid;
        this.btMac = btMac;
        this.btAesKey = btAesKey;
        this.connectKey = connectKey;
        this.channel = channel;
        this.bindAblity = bindAblity;
        this.bindAblityName = bindAblityName;
        this.bindType = bindType;
        this.accountCarId = accountCarId;
        this.bindTime = bindTime;
        this.localData = localData;
        this.wifiMac = wifiMac;
        this.wifiPublicKey = wifiPublicKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getModule() {
        return module;
    }

    public void setModule(Integer module) {
        this.module = module;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBtMac() {
        return btMac;
    }

    public void setBtMac(String btMac) {
        this.btMac = btMac;
    }

    public String getBtAesKey() {
        return btAesKey;
    }

    public void setBtAesKey(String btAesKey) {
        this.btAesKey = btAesKey;
    }

    public String getConnectKey() {
        return connectKey;
    }

    public void setConnectKey(String connectKey) {
        this.connectKey = connectKey;
    }

    public Long getChannel() {
        return channel;
    }

    public void setChannel(Long channel) {
        this.channel = channel;
    }

    public Integer getBindAblity() {
        return bindAblity;
    }

    public void setBindAblity(Integer bindAblity) {
        this.bindAblity = bindAblity;
    }

    public String getBindAblityName() {
        return bindAblityName;
    }

    public void setBindAblityName(String bindAblityName) {
        this.bindAblityName = bindAblityName;
    }

    public Integer getBindType() {
        return bindType;
    }

    public void setBindType(Integer bindType) {
        this.bindType = bindType;
    }

    public Long getAccountCarId() {
        return accountCarId;
    }

    public void setAccountCarId(Long accountCarId) {
        this.accountCarId = accountCarId;
    }

    public Long getBindTime() {
        return bindTime;
    }

    public void setBindTime(Long bindTime) {
        this.bindTime = bindTime;
    }

    public Boolean getLocalData() {
        return localData;
    }

    public void setLocalData(Boolean localData) {
        this.localData = localData;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public String getWifiPublicKey() {
        return wifiPublicKey;
    }

    public void setWifiPublicKey(String wifiPublicKey) {
        this.wifiPublicKey = wifiPublicKey;
    }

}
