package com.mibetro.midrive.base.model;

/**
 * A device that has files in the cloud gallery, used by the gallery's device filter.
 */
public class CloudGalleryDevice {

    private String deviceId;
    private Integer deviceType;
    private Integer deviceModule;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public Integer getDeviceModule() {
        return deviceModule;
    }

    public void setDeviceModule(Integer deviceModule) {
        this.deviceModule = deviceModule;
    }
}
