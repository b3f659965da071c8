/*
 * Mutable record of camera settings, keyed by bssid. Every value except timestamp is held as the
 * raw text it was given, so nothing is parsed, checked or converted here, and null means never
 * set. The constructors mirror DBDevice: empty, key only, or all seventeen fields in declaration
 * order.
 */
package com.mibetro.calverel.model;

/**
 * Last settings read from the camera over its Wi-Fi, keyed by the camera Wi-Fi BSSID.
 */
public class DBDeviceInfo {

    /**
     * Key of the record; setBssid can replace it and nothing here rejects null.
     */
    private String bssid;

    /**
     * Carries the same name as DBDevice.deviceId; nothing here requires a matching DBDevice to
     * exist.
     */
    private String deviceId;

    /**
     * By the JavaBeans rule, a getter whose name after "get" starts with two capitals, such as
     * getFWversion, yields the property name FWversion unchanged, so java.beans tools see the
     * capitalised name. GSensor and LCDPower follow the same rule.
     */
    private String FWversion;

    private String FWversionDate;

    /**
     * Plain Long with no unit fixed here; null until set.
     */
    private Long timestamp;

    private String apkTFStatus;

    private String apkLanguage;

    /**
     * A single string rather than a list; splitting it into entries is left to the reader.
     */
    private String apkLanguageList;

    private String apkGetSpeechSens;

    private String apkParkMonitor;

    private String apkPwrOnWifi;

    /**
     * Storage figures stay text, so a caller that compares or adds them must parse them and decide
     * what a non-numeric value means.
     */
    private String apkNormalStorageAvailable;

    private String apkEventStorageAvailable;

    private String GSensor;

    private String LCDPower;

    /**
     * Kept exactly as passed to the setter; this class applies no encoding.
     */
    private String wifiPwd;

    private String ssid;

    public DBDeviceInfo() {
    }

    public DBDeviceInfo(String bssid) {
        this.bssid = bssid;
    }

    /**
     * Sixteen of the seventeen parameters are String, so a value put in the wrong position
     * compiles and is stored under the wrong setting.
     */
    public DBDeviceInfo(String bssid, String deviceId, String FWversion, String FWversionDate, Long timestamp, String apkTFStatus, String apkLanguage, String apkLanguageList, String apkGetSpeechSens, String apkParkMonitor, String apkPwrOnWifi, String apkNormalStorageAvailable, String apkEventStorageAvailable, String GSensor, String LCDPower, String wifiPwd, String ssid) {
        this.bssid = bssid;
        this.deviceId = deviceId;
        this.FWversion = FWversion;
        this.FWversionDate = FWversionDate;
        this.timestamp = timestamp;
        this.apkTFStatus = apkTFStatus;
        this.apkLanguage = apkLanguage;
        this.apkLanguageList = apkLanguageList;
        this.apkGetSpeechSens = apkGetSpeechSens;
        this.apkParkMonitor = apkParkMonitor;
        this.apkPwrOnWifi = apkPwrOnWifi;
        this.apkNormalStorageAvailable = apkNormalStorageAvailable;
        this.apkEventStorageAvailable = apkEventStorageAvailable;
        this.GSensor = GSensor;
        this.LCDPower = LCDPower;
        this.wifiPwd = wifiPwd;
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getFWversion() {
        return FWversion;
    }

    public void setFWversion(String FWversion) {
        this.FWversion = FWversion;
    }

    public String getFWversionDate() {
        return FWversionDate;
    }

    public void setFWversionDate(String FWversionDate) {
        this.FWversionDate = FWversionDate;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getApkTFStatus() {
        return apkTFStatus;
    }

    public void setApkTFStatus(String apkTFStatus) {
        this.apkTFStatus = apkTFStatus;
    }

    public String getApkLanguage() {
        return apkLanguage;
    }

    public void setApkLanguage(String apkLanguage) {
        this.apkLanguage = apkLanguage;
    }

    public String getApkLanguageList() {
        return apkLanguageList;
    }

    public void setApkLanguageList(String apkLanguageList) {
        this.apkLanguageList = apkLanguageList;
    }

    public String getApkGetSpeechSens() {
        return apkGetSpeechSens;
    }

    public void setApkGetSpeechSens(String apkGetSpeechSens) {
        this.apkGetSpeechSens = apkGetSpeechSens;
    }

    public String getApkParkMonitor() {
        return apkParkMonitor;
    }

    public void setApkParkMonitor(String apkParkMonitor) {
        this.apkParkMonitor = apkParkMonitor;
    }

    public String getApkPwrOnWifi() {
        return apkPwrOnWifi;
    }

    public void setApkPwrOnWifi(String apkPwrOnWifi) {
        this.apkPwrOnWifi = apkPwrOnWifi;
    }

    public String getApkNormalStorageAvailable() {
        return apkNormalStorageAvailable;
    }

    public void setApkNormalStorageAvailable(String apkNormalStorageAvailable) {
        this.apkNormalStorageAvailable = apkNormalStorageAvailable;
    }

    public String getApkEventStorageAvailable() {
        return apkEventStorageAvailable;
    }

    public void setApkEventStorageAvailable(String apkEventStorageAvailable) {
        this.apkEventStorageAvailable = apkEventStorageAvailable;
    }

    public String getGSensor() {
        return GSensor;
    }

    public void setGSensor(String GSensor) {
        this.GSensor = GSensor;
    }

    public String getLCDPower() {
        return LCDPower;
    }

    public void setLCDPower(String LCDPower) {
        this.LCDPower = LCDPower;
    }

    public String getWifiPwd() {
        return wifiPwd;
    }

    public void setWifiPwd(String wifiPwd) {
        this.wifiPwd = wifiPwd;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

}
