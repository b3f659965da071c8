package com.mibetro.midrive.app.model;

/**
 * A parking-monitor recording uploaded by a device: the device, the car it belongs to, the event
 * status (1 and 2 are the two event kinds shown), recording time span (epoch ms), the video and
 * cover URLs and codec, and whether the upload to storage has finished (qiniuSychronized != 0).
 */
public class ParkMonitorVideo {

    /** The video's id, as getMonitorVideoById and deleteDeviceMonitorVideoByVideoId take it. */
    private String id;
    private String deviceId;
    private Long channel;
    private Integer type;
    private Integer module;
    private Long accountCarId;
    private Short eventStatus;
    private long startTime;
    private long endTime;
    private String videoUrl;
    private String coverUrl;
    private String codec;
    private int qiniuSychronized;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Long getChannel() {
        return channel;
    }

    public void setChannel(Long channel) {
        this.channel = channel;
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

    public Long getAccountCarId() {
        return accountCarId;
    }

    public void setAccountCarId(Long accountCarId) {
        this.accountCarId = accountCarId;
    }

    public Short getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(Short eventStatus) {
        this.eventStatus = eventStatus;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCodec() {
        return codec;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public int getQiniuSychronized() {
        return qiniuSychronized;
    }

    public void setQiniuSychronized(int qiniuSychronized) {
        this.qiniuSychronized = qiniuSychronized;
    }
}
