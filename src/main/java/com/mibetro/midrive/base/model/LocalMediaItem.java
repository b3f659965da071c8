/*
 * Plain mutable holder of thirteen private fields, each read and written through a matching getter
 * and setter with no check or conversion. Whatever a plugin or cloud screen stores is exactly what
 * the database layer reads back.
 */
package com.mibetro.midrive.base.model;

/**
 * A media file saved on the phone, as handed from plugins and cloud screens to the app, which
 * records it in the local gallery database (DBLocalMediaItem). type 0 is video, 1 is photo.
 */
public class LocalMediaItem {

    private String name;
    private String path;
    /**
     * This is a boxed Short, so an item whose kind was never set reads back as null rather than 0,
     * which would mean video.
     */
    private Short type;
    /**
     * Like every numeric field here it is a wrapper type, so callers that unbox it must handle
     * null first.
     */
    private Long size;
    private Long createTimeStamp;
    private Long channel;
    private Integer deviceModule;
    private Integer deviceType;
    /**
     * A Boolean wrapper, so null (not set) stays distinct from false.
     */
    private Boolean hevc;
    private String deviceId;
    private Short from;
    private String extFile;
    /**
     * A plain String; the setter keeps whatever text it is given, and null means no logo.
     */
    private String logoData;

    /**
     * Every getter returns the stored reference as is, including null for a field that was never
     * set.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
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

    public Short getFrom() {
        return from;
    }

    public void setFrom(Short from) {
        this.from = from;
    }

    public String getExtFile() {
        return extFile;
    }

    public void setExtFile(String extFile) {
        this.extFile = extFile;
    }

    /**
     * Logo (watermark) data recorded with a downloaded photo; null when there is none.
     */
    public String getLogoData() {
        return logoData;
    }

    public void setLogoData(String logoData) {
        this.logoData = logoData;
    }
}
