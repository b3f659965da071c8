/*
 * Mutable record of one sub-device, keyed by pk, with nullable boxed fields filled by the setters
 * or the constructors. pk is taken exactly as given; nothing here derives it from offlineDeviceId
 * and id, so it agrees with them only if the caller keeps it in step.
 */
package com.mibetro.calverel.model;

/**
 * Sub-device (e.g. tire pressure sensor) of a dash cam; pk is the hash of offlineDeviceId + id.
 */
public class DBSubDeviceInfo {

    /**
     * Changing offlineDeviceId or id through their setters leaves pk unchanged.
     */
    private String pk;

    private Long id;

    private Integer type;

    private String offlineDeviceId;

    /**
     * Free text whose format depends on type; it is not parsed here.
     */
    private String content;

    /**
     * Boolean with three states; null is neither bound nor unbound, so test it with
     * Boolean.TRUE.equals.
     */
    private Boolean unbind;

    public DBSubDeviceInfo() {
    }

    public DBSubDeviceInfo(String pk) {
        this.pk = pk;
    }

    public DBSubDeviceInfo(String pk, Long id, Integer type, String offlineDeviceId, String content, Boolean unbind) {
        this.pk = pk;
        this.id = id;
        this.type = type;
        this.offlineDeviceId = offlineDeviceId;
        this.content = content;
        this.unbind = unbind;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getOfflineDeviceId() {
        return offlineDeviceId;
    }

    public void setOfflineDeviceId(String offlineDeviceId) {
        this.offlineDeviceId = offlineDeviceId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Boolean getUnbind() {
        return unbind;
    }

    public void setUnbind(Boolean unbind) {
        this.unbind = unbind;
    }

}
