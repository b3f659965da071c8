/*
 * Four text fields and one boolean flag with plain accessors. The flag is a primitive, so it reads
 * false until set, while unset text fields read null.
 */
package com.mibetro.calverel.model.hisi;

/**
 * State of the camera's 4G module: its status, channel, firmware version and WWAN device id; upgradeMode while it is being flashed.
 */
public class Status4g {

    /**
     * Kept as text, so code testing it against status codes must compare strings.
     */
    private String status4G;

    private String channel4G;

    private String version4Gmodule;

    private String wwanDid;

    /**
     * Nothing here clears upgradeMode; it keeps its value until setUpgradeMode is called again.
     */
    private boolean upgradeMode;

    public String getStatus4G() {
        return status4G;
    }

    public void setStatus4G(String status4G) {
        this.status4G = status4G;
    }

    public String getChannel4G() {
        return channel4G;
    }

    public void setChannel4G(String channel4G) {
        this.channel4G = channel4G;
    }

    public String getVersion4Gmodule() {
        return version4Gmodule;
    }

    public void setVersion4Gmodule(String version4Gmodule) {
        this.version4Gmodule = version4Gmodule;
    }

    public String getWwanDid() {
        return wwanDid;
    }

    public void setWwanDid(String wwanDid) {
        this.wwanDid = wwanDid;
    }

    public boolean isUpgradeMode() {
        return upgradeMode;
    }

    public void setUpgradeMode(boolean upgradeMode) {
        this.upgradeMode = upgradeMode;
    }
}
