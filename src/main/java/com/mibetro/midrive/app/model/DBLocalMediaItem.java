/*
 * Describes one gallery file: its location, kind, size, timing and source device, plus optional
 * picture details such as dimensions, position, place and capture time. name is the key and must
 * be set before a save, while every other field may stay null. hasExtInfo and extFile are set
 * separately, and the class does not check them against each other.
 */
package com.mibetro.midrive.app.model;

/**
 * Entity mapped to table "LocalGallery".
 * A photo or video in the local gallery, keyed by file name. type 0 is a video and 1 a photo;
 * duration is in milliseconds.
 */
public class DBLocalMediaItem {

    /** Not-null value. */
    private String name;
    /**
     * path is stored apart from name. Changing either string does not touch the other or any file
     * on disk.
     */
    private String path;
    private Short type;
    private Long size;
    /**
     * createTimeStamp is a Long while photoDateTime is a String. This class does not compare the
     * two or keep them in step.
     */
    private Long createTimeStamp;
    /**
     * channel, deviceModule, deviceType and deviceId match the device fields of DBGpsInfo and
     * DBAccountHomeStreamTip by name and type.
     */
    private Long channel;
    private Integer deviceModule;
    private Integer deviceType;
    /**
     * hevc is a nullable Boolean. Unboxing it in a condition throws a NullPointerException when it
     * was never set.
     */
    private Boolean hevc;
    private String deviceId;
    /**
     * from is an Integer whose values are not defined in this class. It is stored as given.
     */
    private Integer from;
    private Boolean hasExtInfo;
    /**
     * width, height, latitude and longitude are Strings. Any arithmetic on them, such as an aspect
     * ratio or a distance, must parse them first and handle null or malformed text.
     */
    private String width;
    private String height;
    private String latitude;
    private String longitude;
    private String poiName;
    private String poiAddress;
    private String photoDateTime;
    private String extFile;
    /**
     * duration is in milliseconds and fps is per second, so a 30000 ms clip at 30.0 fps has 900
     * frames. Nothing here keeps the two fields consistent.
     */
    private Float fps;
    private Long duration;

    public DBLocalMediaItem() {
    }

    /**
     * Twenty-two positional arguments in declared order. width, height, latitude and longitude are
     * four adjacent Strings, so a swapped pair compiles silently.
     */
    public DBLocalMediaItem(String name, String path, Short type, Long size, Long createTimeStamp, Long channel, Integer deviceModule, Integer deviceType, Boolean hevc, String deviceId, Integer from, Boolean hasExtInfo, String width, String height, String latitude, String longitude, String poiName, String poiAddress, String photoDateTime, String extFile, Float fps, Long duration) {
        this.name = name;
        this.path = path;
        this.type = type;
        this.size = size;
        this.createTimeStamp = createTimeStamp;
        this.channel = channel;
        this.deviceModule = deviceModule;
        this.deviceType = deviceType;
        this.hevc = hevc;
        this.deviceId = deviceId;
        this.from = from;
        this.hasExtInfo = hasExtInfo;
        this.width = width;
        this.height = height;
        this.latitude = latitude;
        this.longitude = longitude;
        this.poiName = poiName;
        this.poiAddress = poiAddress;
        this.photoDateTime = photoDateTime;
        this.extFile = extFile;
        this.fps = fps;
        this.duration = duration;
    }

    /** Not-null value. */
    public String getName() {
        return name;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setName(String name) {
        // The setter itself accepts null, and nothing in this class enforces the not-null rule on
        // the key.
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Short getType() {
        return type;
    }

    public void setType(Short type) {
        this.type = type;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Long getCreateTimeStamp() {
        return createTimeStamp;
    }

    public void setCreateTimeStamp(Long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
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

    public Boolean getHevc() {
        return hevc;
    }

    public void setHevc(Boolean hevc) {
        this.hevc = hevc;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getFrom() {
        return from;
    }

    public void setFrom(Integer from) {
        this.from = from;
    }

    public Boolean getHasExtInfo() {
        return hasExtInfo;
    }

    public void setHasExtInfo(Boolean hasExtInfo) {
        this.hasExtInfo = hasExtInfo;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getPoiAddress() {
        return poiAddress;
    }

    public void setPoiAddress(String poiAddress) {
        this.poiAddress = poiAddress;
    }

    public String getPhotoDateTime() {
        return photoDateTime;
    }

    public void setPhotoDateTime(String photoDateTime) {
        this.photoDateTime = photoDateTime;
    }

    public String getExtFile() {
        return extFile;
    }

    public void setExtFile(String extFile) {
        this.extFile = extFile;
    }

    public Float getFps() {
        return fps;
    }

    public void setFps(Float fps) {
        this.fps = fps;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

}
