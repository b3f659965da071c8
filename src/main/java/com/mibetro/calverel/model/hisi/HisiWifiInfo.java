/*
 * Six fields with plain accessors: five are text and newGuideMode is an Integer, so a missing
 * value reads as null rather than 0.
 */
package com.mibetro.calverel.model.hisi;

/**
 * Camera Wi-Fi credentials and first-use guide state as the camera reports them.
 */
public class HisiWifiInfo {

    private String wifissid;

    /**
     * Holds the Wi-Fi password as given, so anything that prints or stores this object carries the
     * password too.
     */
    private String wifikey;

    private String whichkey;

    private String guidemode;

    /**
     * guidemode and newGuideMode are separate fields of different types, and nothing here keeps
     * them consistent.
     */
    private Integer newGuideMode;

    private String file;

    public String getWifissid() {
        return wifissid;
    }

    public void setWifissid(String wifissid) {
        this.wifissid = wifissid;
    }

    public String getWifikey() {
        return wifikey;
    }

    public void setWifikey(String wifikey) {
        this.wifikey = wifikey;
    }

    public String getWhichkey() {
        return whichkey;
    }

    public void setWhichkey(String whichkey) {
        this.whichkey = whichkey;
    }

    public String getGuidemode() {
        return guidemode;
    }

    public void setGuidemode(String guidemode) {
        this.guidemode = guidemode;
    }

    public Integer getNewGuideMode() {
        return newGuideMode;
    }

    public void setNewGuideMode(Integer newGuideMode) {
        this.newGuideMode = newGuideMode;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
