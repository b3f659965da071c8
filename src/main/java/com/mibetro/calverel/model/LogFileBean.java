package com.mibetro.calverel.model;

/**
 * Camera log export answer: the log file path and the Wi-Fi key data sent with it.
 */
public class LogFileBean {

    private String file;

    private String whichkey;

    private String wifikey;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getWhichkey() {
        return whichkey;
    }

    public void setWhichkey(String whichkey) {
        this.whichkey = whichkey;
    }

    public String getWifikey() {
        return wifikey;
    }

    public void setWifikey(String wifikey) {
        this.wifikey = wifikey;
    }
}
