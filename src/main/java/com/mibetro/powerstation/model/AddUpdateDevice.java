/*
 * Holds the token, channel, timestamp, signature and device of a request body as plain get and set
 * pairs, with no checks or defaults.
 */
package com.mibetro.powerstation.model;

/**
 * Signed request body of the offline-device calls (/offlineDeviceApi/V2/deleteDevice).
 */
public class AddUpdateDevice {

    private String token;

    private Long channel;

    /**
     * The timestamp is kept as text rather than a number.
     */
    private String ts;

    /**
     * Carried next to the token and timestamp; nothing in this class computes or checks it.
     */
    private String sig;

    private DBDevice device;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Long getChannel() {
        return channel;
    }

    public void setChannel(Long channel) {
        this.channel = channel;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public DBDevice getDevice() {
        return device;
    }

    public void setDevice(DBDevice device) {
        this.device = device;
    }
}
