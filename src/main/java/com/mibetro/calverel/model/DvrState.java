/*
 * Describes a dashcam's reported state as "0"/"1" strings, including recording, ACC power, parking
 * monitoring, rear camera support and the active sensor. Its boolean helpers read those strings by
 * exact equality, so null or any unexpected value never counts as "1". Only the sensor check
 * treats a missing value as a default.
 */
package com.mibetro.calverel.model;

import android.text.TextUtils;

public class DvrState {
    /**
     * 行车记录仪录制状态，0不录制，1录制
     */
    private String rec;
    /**
     * acc状态，0 acc-off,1 car-on
     */
    private String acc;
    /**
     * 行车记录是否在停车监控状态，1为在停车监控状态，0非停车监控状态
     */
    private String parking;
    /**
     * 后视图摄像头是否支持，1摄像头支持，0 摄像头不支持
     */
    private String backcam;

    /**
     * 摄像头监控类型，0前视，1后视
     */
    private String sensor;

    /**
     * The four fields from here down have no boolean helper; callers read their raw strings.
     */
    private String adas_calib;

    private String gps;

    private String edog;

    private String timelapse;

    public String getRec() {
        return rec;
    }

    public void setRec(String rec) {
        this.rec = rec;
    }

    public String getAcc() {
        return acc;
    }

    public void setAcc(String acc) {
        this.acc = acc;
    }

    public String getParking() {
        return parking;
    }

    public void setParking(String parking) {
        this.parking = parking;
    }

    public String getBackcam() {
        return backcam;
    }

    public void setBackcam(String backcam) {
        this.backcam = backcam;
    }

    public String getSensor() {
        return sensor;
    }

    public void setSensor(String sensor) {
        this.sensor = sensor;
    }

    public String getAdas_calib() {
        return adas_calib;
    }

    public void setAdas_calib(String adas_calib) {
        this.adas_calib = adas_calib;
    }

    public String getGps() {
        return gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public String getEdog() {
        return edog;
    }

    public void setEdog(String edog) {
        this.edog = edog;
    }

    public String getTimelapse() {
        return timelapse;
    }

    public void setTimelapse(String timelapse) {
        this.timelapse = timelapse;
    }

    /**
     * accOn and accOff are not opposites: when acc is null or any value other than "0" or "1",
     * both return false.
     */
    public boolean accOn() {
        return "1".equals(acc);
    }

    public boolean accOff() {
        return "0".equals(acc);
    }

    /**
     * Only the exact string "1" counts; null, "" or "0" all mean no rear camera support.
     */
    public boolean supportBack() {
        return "1".equals(backcam);
    }

    public boolean isRec() {
        return "1".equals(rec);
    }

    public boolean isParking() {
        return "1".equals(parking);
    }

    public boolean isFrontCamera() {
        // Null, "" and "0" all count as front, so a state with no sensor value defaults to front;
        // "1" or any other value returns false.
        return "0".equals(sensor) || TextUtils.isEmpty(sensor);
    }
}
