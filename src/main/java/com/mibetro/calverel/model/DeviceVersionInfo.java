package com.mibetro.calverel.model;

/**
 * Firmware state of one part of a device: the version it runs and the cloud offer (info, null when none).
 */
public class DeviceVersionInfo {

    public String deviceId;

    public String currentVersion;

    public String url;

    public DBDeviceOtaInfo info;
}
