/*
 * Carries OTA parameters as public mutable fields, with no behavior of its own; each constructor
 * fills a different subset and leaves the rest at Java defaults (0, null or false).
 */
package com.mibetro.calverel.model.config;

/**
 * OTA相关的参数
 */
public class OtaConfig {
    public int otaMode;
    public String otaFileName;
    public String deviceType;
    public boolean cancelOtaCgi;
    public String ota4gFileName;
    public String device4GType;

    public OtaConfig() {
    }

    /**
     * Leaves deviceType, ota4gFileName and device4GType null.
     */
    public OtaConfig(int otaMode, String otaFileName, boolean cancelOtaCgi) {
        this.otaMode = otaMode;
        this.otaFileName = otaFileName;
        this.cancelOtaCgi = cancelOtaCgi;
    }

    /**
     * Differs from the boolean overload only in its third parameter type; a literal null in that
     * position can only bind here, since a boolean cannot be null.
     */
    public OtaConfig(int otaMode, String otaFileName, String deviceType) {
        this.otaMode = otaMode;
        this.otaFileName = otaFileName;
        this.deviceType = deviceType;
    }

    /**
     * Leaves cancelOtaCgi false.
     */
    public OtaConfig(int otaMode, String otaFileName, String deviceType, String ota4gFileName, String device4GType) {
        this.otaMode = otaMode;
        this.otaFileName = otaFileName;
        this.deviceType = deviceType;
        this.ota4gFileName = ota4gFileName;
        this.device4GType = device4GType;
    }
}
