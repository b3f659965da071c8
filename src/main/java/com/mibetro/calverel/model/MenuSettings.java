/*
 * Mirrors a camera's settings menu as a flat bean: one String field per menu entry, plus one Long
 * and two String arrays, each with a plain getter and setter. Nothing is parsed, checked or
 * defaulted, so every field is null until set, and callers compare the camera's text themselves.
 * Calling equals on a literal, such as "1".equals(getADAS()), avoids a NullPointerException. Each
 * setter touches only its own field, so a value and its list of choices may disagree.
 */
package com.mibetro.calverel.model;

/**
 * Settings menu of an mstar (CGI) camera, one text value per menu key as the camera reports it; apkBranchId identifies the model (type * 1000000 + ...).
 */
public class MenuSettings {

    /**
     * Field names such as ADAS, DID, FCWS, LCDPower, LDWS, SAG and WDR keep their capitals in the
     * getter names (getADAS). A mapper keyed on field names needs these exact spellings, so
     * renaming a field changes which key fills it.
     */
    private String ADAS;

    private String adasMark;

    /**
     * The event, normal, park and photo storage fields are separate texts. None of them is summed
     * or checked against apkStorage here.
     */
    private String apkEventStorageAvailable;

    private String apkGetFirstRunFlag;

    private String apkGetMic;

    private String apkGetSpeechSens;

    private String apkGetVol;

    private String apkLanguage;

    private String apkLogoStamp;

    private String apkNormalStorageAvailable;

    private String apkParkStorageAvailable;

    private String apkPhotoStorageAvailable;

    private String apkPowerTone;

    private String apkPwrOnWifi;

    private String apkRecQuality;

    private String apkStorage;

    private String apkTFStatus;

    private String apkTimeStampEn;

    private String bootMusic;

    private String DID;

    private String dateTimeFormat;

    private String deviceLog;

    private String emergencyEn;

    private String emergencySens;

    private String FCWS;

    /**
     * FWversion and FWversionDate are set independently, so one can be present while the other is
     * still null.
     */
    private String FWversion;

    private String FWversionDate;

    private String formatNoteEn;

    private String GSensor;

    private String gpsdataversion;

    /**
     * Both resolution lists are single Strings, not arrays like apkLanguageList. Splitting them
     * into entries is left to the caller.
     */
    private String h264VideoResList;

    private String h265VideoResList;

    private String LCDPower;

    private String LDWS;

    /**
     * Spelled lcdStandbyMode in lower case while LCDPower is in capitals. A mapper matching by
     * name needs each exact spelling.
     */
    private String lcdStandbyMode;

    private String loopingVideo;

    /**
     * Under JavaBeans naming, getP1N/setP1N map to the property p1N, not P1N. Only names whose
     * first two letters are both capitals keep their case, and '1' is not a capital, while a
     * field-based mapper sees P1N.
     */
    private String P1N;

    private String parkMonitoring;

    private String parkRespStrategy;

    private String parkingEn;

    /**
     * parkingLimitHours and parkingLimitHoursList are stored apart, and nothing checks that the
     * chosen value is one of the listed entries. The same holds for apkLanguage and
     * apkLanguageList.
     */
    private String parkingLimitHours;

    private String parkingSens;

    private String passWD;

    private String powerOffDelay;

    private String SAG;

    private String speedStamp;

    private String speedUnit;

    private String ssid;

    private String timelapse;

    private String touchTone;

    private String videoCode;

    private String videoResolution;

    private String WDR;

    /**
     * The only numeric field. It is boxed, so it stays null until set rather than reading as 0.
     */
    private Long apkBranchId;

    /**
     * Both arrays are kept by reference: the setter stores the caller's array and the getter hands
     * back that same array. Writing into a returned array therefore changes this object.
     */
    private String[] apkLanguageList;

    private String[] parkingLimitHoursList;

    /**
     * JavaBeans naming derives the property ADAS from this getter because its first two letters
     * are capitals. getAdasMark beside it gives adasMark, so the two stay distinct keys.
     */
    public String getADAS() {
        return ADAS;
    }

    public void setADAS(String ADAS) {
        this.ADAS = ADAS;
    }

    public String getAdasMark() {
        return adasMark;
    }

    public void setAdasMark(String adasMark) {
        this.adasMark = adasMark;
    }

    public String getApkEventStorageAvailable() {
        return apkEventStorageAvailable;
    }

    public void setApkEventStorageAvailable(String apkEventStorageAvailable) {
        this.apkEventStorageAvailable = apkEventStorageAvailable;
    }

    public String getApkGetFirstRunFlag() {
        return apkGetFirstRunFlag;
    }

    public void setApkGetFirstRunFlag(String apkGetFirstRunFlag) {
        this.apkGetFirstRunFlag = apkGetFirstRunFlag;
    }

    public String getApkGetMic() {
        return apkGetMic;
    }

    public void setApkGetMic(String apkGetMic) {
        this.apkGetMic = apkGetMic;
    }

    public String getApkGetSpeechSens() {
        return apkGetSpeechSens;
    }

    public void setApkGetSpeechSens(String apkGetSpeechSens) {
        this.apkGetSpeechSens = apkGetSpeechSens;
    }

    public String getApkGetVol() {
        return apkGetVol;
    }

    public void setApkGetVol(String apkGetVol) {
        this.apkGetVol = apkGetVol;
    }

    public String getApkLanguage() {
        return apkLanguage;
    }

    /**
     * Setting the language text leaves apkLanguageList unchanged, so update both when the choices
     * change.
     */
    public void setApkLanguage(String apkLanguage) {
        this.apkLanguage = apkLanguage;
    }

    public String getApkLogoStamp() {
        return apkLogoStamp;
    }

    public void setApkLogoStamp(String apkLogoStamp) {
        this.apkLogoStamp = apkLogoStamp;
    }

    public String getApkNormalStorageAvailable() {
        return apkNormalStorageAvailable;
    }

    public void setApkNormalStorageAvailable(String apkNormalStorageAvailable) {
        this.apkNormalStorageAvailable = apkNormalStorageAvailable;
    }

    public String getApkParkStorageAvailable() {
        return apkParkStorageAvailable;
    }

    public void setApkParkStorageAvailable(String apkParkStorageAvailable) {
        this.apkParkStorageAvailable = apkParkStorageAvailable;
    }

    public String getApkPhotoStorageAvailable() {
        return apkPhotoStorageAvailable;
    }

    public void setApkPhotoStorageAvailable(String apkPhotoStorageAvailable) {
        this.apkPhotoStorageAvailable = apkPhotoStorageAvailable;
    }

    public String getApkPowerTone() {
        return apkPowerTone;
    }

    public void setApkPowerTone(String apkPowerTone) {
        this.apkPowerTone = apkPowerTone;
    }

    public String getApkPwrOnWifi() {
        return apkPwrOnWifi;
    }

    public void setApkPwrOnWifi(String apkPwrOnWifi) {
        this.apkPwrOnWifi = apkPwrOnWifi;
    }

    public String getApkRecQuality() {
        return apkRecQuality;
    }

    public void setApkRecQuality(String apkRecQuality) {
        this.apkRecQuality = apkRecQuality;
    }

    public String getApkStorage() {
        return apkStorage;
    }

    public void setApkStorage(String apkStorage) {
        this.apkStorage = apkStorage;
    }

    public String getApkTFStatus() {
        return apkTFStatus;
    }

    public void setApkTFStatus(String apkTFStatus) {
        this.apkTFStatus = apkTFStatus;
    }

    public String getApkTimeStampEn() {
        return apkTimeStampEn;
    }

    public void setApkTimeStampEn(String apkTimeStampEn) {
        this.apkTimeStampEn = apkTimeStampEn;
    }

    public String getBootMusic() {
        return bootMusic;
    }

    public void setBootMusic(String bootMusic) {
        this.bootMusic = bootMusic;
    }

    public String getDID() {
        return DID;
    }

    public void setDID(String DID) {
        this.DID = DID;
    }

    public String getDateTimeFormat() {
        return dateTimeFormat;
    }

    public void setDateTimeFormat(String dateTimeFormat) {
        this.dateTimeFormat = dateTimeFormat;
    }

    public String getDeviceLog() {
        return deviceLog;
    }

    public void setDeviceLog(String deviceLog) {
        this.deviceLog = deviceLog;
    }

    public String getEmergencyEn() {
        return emergencyEn;
    }

    public void setEmergencyEn(String emergencyEn) {
        this.emergencyEn = emergencyEn;
    }

    public String getEmergencySens() {
        return emergencySens;
    }

    public void setEmergencySens(String emergencySens) {
        this.emergencySens = emergencySens;
    }

    public String getFCWS() {
        return FCWS;
    }

    public void setFCWS(String FCWS) {
        this.FCWS = FCWS;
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

    public String getFormatNoteEn() {
        return formatNoteEn;
    }

    public void setFormatNoteEn(String formatNoteEn) {
        this.formatNoteEn = formatNoteEn;
    }

    public String getGSensor() {
        return GSensor;
    }

    /**
     * The JavaBeans property GSensor keeps its capitals because G and S are both upper case. A key
     * spelled gSensor would not match it.
     */
    public void setGSensor(String GSensor) {
        this.GSensor = GSensor;
    }

    public String getGpsdataversion() {
        return gpsdataversion;
    }

    public void setGpsdataversion(String gpsdataversion) {
        this.gpsdataversion = gpsdataversion;
    }

    public String getH264VideoResList() {
        return h264VideoResList;
    }

    public void setH264VideoResList(String h264VideoResList) {
        this.h264VideoResList = h264VideoResList;
    }

    public String getH265VideoResList() {
        return h265VideoResList;
    }

    public void setH265VideoResList(String h265VideoResList) {
        this.h265VideoResList = h265VideoResList;
    }

    public String getLCDPower() {
        return LCDPower;
    }

    public void setLCDPower(String LCDPower) {
        this.LCDPower = LCDPower;
    }

    public String getLDWS() {
        return LDWS;
    }

    public void setLDWS(String LDWS) {
        this.LDWS = LDWS;
    }

    public String getLcdStandbyMode() {
        return lcdStandbyMode;
    }

    public void setLcdStandbyMode(String lcdStandbyMode) {
        this.lcdStandbyMode = lcdStandbyMode;
    }

    public String getLoopingVideo() {
        return loopingVideo;
    }

    public void setLoopingVideo(String loopingVideo) {
        this.loopingVideo = loopingVideo;
    }

    public String getP1N() {
        return P1N;
    }

    public void setP1N(String P1N) {
        this.P1N = P1N;
    }

    public String getParkMonitoring() {
        return parkMonitoring;
    }

    public void setParkMonitoring(String parkMonitoring) {
        this.parkMonitoring = parkMonitoring;
    }

    public String getParkRespStrategy() {
        return parkRespStrategy;
    }

    public void setParkRespStrategy(String parkRespStrategy) {
        this.parkRespStrategy = parkRespStrategy;
    }

    public String getParkingEn() {
        return parkingEn;
    }

    public void setParkingEn(String parkingEn) {
        this.parkingEn = parkingEn;
    }

    /**
     * Returns the chosen value as text. To mark it among the choices, match it against
     * getParkingLimitHoursList() with equals, since both hold Strings.
     */
    public String getParkingLimitHours() {
        return parkingLimitHours;
    }

    public void setParkingLimitHours(String parkingLimitHours) {
        this.parkingLimitHours = parkingLimitHours;
    }

    public String getParkingSens() {
        return parkingSens;
    }

    public void setParkingSens(String parkingSens) {
        this.parkingSens = parkingSens;
    }

    public String getPassWD() {
        return passWD;
    }

    public void setPassWD(String passWD) {
        this.passWD = passWD;
    }

    public String getPowerOffDelay() {
        return powerOffDelay;
    }

    public void setPowerOffDelay(String powerOffDelay) {
        this.powerOffDelay = powerOffDelay;
    }

    public String getSAG() {
        return SAG;
    }

    public void setSAG(String SAG) {
        this.SAG = SAG;
    }

    public String getSpeedStamp() {
        return speedStamp;
    }

    public void setSpeedStamp(String speedStamp) {
        this.speedStamp = speedStamp;
    }

    public String getSpeedUnit() {
        return speedUnit;
    }

    public void setSpeedUnit(String speedUnit) {
        this.speedUnit = speedUnit;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getTimelapse() {
        return timelapse;
    }

    public void setTimelapse(String timelapse) {
        this.timelapse = timelapse;
    }

    public String getTouchTone() {
        return touchTone;
    }

    public void setTouchTone(String touchTone) {
        this.touchTone = touchTone;
    }

    public String getVideoCode() {
        return videoCode;
    }

    public void setVideoCode(String videoCode) {
        this.videoCode = videoCode;
    }

    public String getVideoResolution() {
        return videoResolution;
    }

    public void setVideoResolution(String videoResolution) {
        this.videoResolution = videoResolution;
    }

    public String getWDR() {
        return WDR;
    }

    public void setWDR(String WDR) {
        this.WDR = WDR;
    }

    /**
     * Assigning getApkBranchId() to a long throws NullPointerException while it is unset. Once
     * set, long division by 1000000 gives the leading part of the layout in the class comment; for
     * example, 3000012 / 1000000 = 3.
     */
    public Long getApkBranchId() {
        return apkBranchId;
    }

    public void setApkBranchId(Long apkBranchId) {
        this.apkBranchId = apkBranchId;
    }

    /**
     * Returns null until set, so check before reading length or looping.
     */
    public String[] getApkLanguageList() {
        return apkLanguageList;
    }

    public void setApkLanguageList(String[] apkLanguageList) {
        this.apkLanguageList = apkLanguageList;
    }

    public String[] getParkingLimitHoursList() {
        return parkingLimitHoursList;
    }

    /**
     * Passing null clears the list, and an empty array stays distinct from null.
     */
    public void setParkingLimitHoursList(String[] parkingLimitHoursList) {
        this.parkingLimitHoursList = parkingLimitHoursList;
    }
}
