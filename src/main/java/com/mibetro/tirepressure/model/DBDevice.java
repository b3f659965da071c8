/*
 * A plain data row for one monitor, read and written by DeviceManager through greenDAO's
 * DBDeviceDao. Every field is a boxed type, so null marks a value that was never set, and code
 * must check before unboxing.
 */
package com.mibetro.tirepressure.model;

/**
 * A bound tire-pressure monitor; the key is the upper-case BLE MAC.
 */
public class DBDevice {

    private String deviceId;
    private Long userId;
    /**
     * updateDevice fills in 12 when neither the cloud copy nor the stored row has a type.
     */
    private Integer type;
    private String nickName;
    private String ssid;
    /**
     * BleCallbacks signs in with this key each session. updateDevice keeps the stored key when the
     * cloud copy has none.
     */
    private String connectKey;
    /**
     * updateDevice keeps the stored channel when the cloud copy lacks one.
     */
    private Long channel;
    /**
     * queryByPlugin filters on this value, so only 12001 and 12002 rows appear in plugin lists.
     */
    private Integer module;
    private Integer bindAblity;
    private String bindAblityName;
    private Integer bindType;
    private Long accountCarId;
    /**
     * Sort key for plugin lists, oldest first.
     */
    private Long bindTime;
    /**
     * getLocalDevices picks only rows where this is TRUE.
     */
    private Boolean localData;

    /**
     * Leaves every field null, so the key must be set before saveDevice will store it.
     */
    public DBDevice() {
    }

    public DBDevice(String key) {
        this.deviceId = key;
    }

    /**
     * Arguments follow field order. Neighbours such as bindAblity and bindType, or accountCarId
     * and bindTime, share a type, so a swapped pair still compiles.
     */
    public DBDevice(String deviceId, Long userId, Integer type, String nickName, String ssid, String connectKey, Long channel, Integer module, Integer bindAblity, String bindAblityName, Integer bindType, Long accountCarId, Long bindTime, Boolean localData) {
        this.deviceId = deviceId;
        this.userId = userId;
        this.type = type;
        this.nickName = nickName;
        this.ssid = ssid;
        this.connectKey = connectKey;
        this.channel = channel;
        this.module = module;
        this.bindAblity = bindAblity;
        this.bindAblityName = bindAblityName;
        this.bindType = bindType;
        this.accountCarId = accountCarId;
        this.bindTime = bindTime;
        this.localData = localData;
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

    public Integer getModule() {
        return module;
    }

    public void setModule(Integer module) {
        this.module = module;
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
}
