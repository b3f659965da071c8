/*
 * Describes one trip segment: start and end times, speeds, distance, the owner, the recording
 * device and an upload flag. The track itself sits in the file named by path. startTime is the
 * key, so each stored segment needs a distinct start time. The class holds values only, and the
 * full constructor takes all fourteen in declared order.
 */
package com.mibetro.midrive.app.model;

/**
 * Entity mapped to table "gpsInfo".
 * A recorded trip segment, keyed by its start time. path is the local track file and
 * pathVersion the header of the original track data.
 */
public class DBGpsInfo {

    private Long startTime;
    /**
     * avgSpeed, maxSpeed and distance are Doubles, and this class records no unit for them. Set
     * them in whatever unit the producing code uses, and keep it the same across rows.
     */
    private Double avgSpeed;
    private Double maxSpeed;
    private Long endTime;
    private Long userId;
    /**
     * duration is text while startTime and endTime are Longs. Nothing here derives one from the
     * others, so after either time changes, duration can disagree with endTime minus startTime.
     */
    private String duration;
    private Double distance;
    private String path;
    private String deviceId;
    private Long deviceChannel;
    private Integer deviceModule;
    private Integer deviceType;
    /**
     * upload is a Boolean with three states: true, false, and null for a row whose flag was never
     * set. A condition such as if (getUpload()) throws on null.
     */
    private Boolean upload;
    private String pathVersion;

    public DBGpsInfo() {
    }

    /**
     * Fourteen positional arguments, several sharing a type, such as startTime and endTime (Long)
     * or avgSpeed and maxSpeed (Double). Swapping such a pair compiles without error.
     */
    public DBGpsInfo(Long startTime, Double avgSpeed, Double maxSpeed, Long endTime, Long userId, String duration, Double distance, String path, String deviceId, Long deviceChannel, Integer deviceModule, Integer deviceType, Boolean upload, String pathVersion) {
        this.startTime = startTime;
        this.avgSpeed = avgSpeed;
        this.maxSpeed = maxSpeed;
        this.endTime = endTime;
        this.userId = userId;
        this.duration = duration;
        this.distance = distance;
        this.path = path;
        this.deviceId = deviceId;
        this.deviceChannel = deviceChannel;
        this.deviceModule = deviceModule;
        this.deviceType = deviceType;
        this.upload = upload;
        this.pathVersion = pathVersion;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Double getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(Double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public Double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(Double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Long getDeviceChannel() {
        return deviceChannel;
    }

    public void setDeviceChannel(Long deviceChannel) {
        this.deviceChannel = deviceChannel;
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

    public Boolean getUpload() {
        return upload;
    }

    public void setUpload(Boolean upload) {
        this.upload = upload;
    }

    public String getPathVersion() {
        return pathVersion;
    }

    public void setPathVersion(String pathVersion) {
        this.pathVersion = pathVersion;
    }

}
