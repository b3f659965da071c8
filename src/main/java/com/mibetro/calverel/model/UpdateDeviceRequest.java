/*
 * Six fields with plain accessors make up the request body. The class neither builds nor checks
 * sig, so whoever sends it must compute sig only after channel and ts hold their final values; a
 * later change would leave the signature covering values no longer sent.
 */
package com.mibetro.calverel.model;

/**
 * Body of the offline-device add/update and delete calls; sig signs channel, ts and the device challenge.
 */
public class UpdateDeviceRequest {

    private String token;

    /**
     * The DBDevice is held by reference, so changing it after setDevice changes the body too.
     */
    private DBDevice device;

    /**
     * A primitive long, so an unset channel reads as 0 rather than null.
     */
    private long channel;

    private String ts;

    private String sig;

    private String uuid;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public DBDevice getDevice() {
        return device;
    }

    public void setDevice(DBDevice device) {
        this.device = device;
    }

    public long getChannel() {
        return channel;
    }

    public void setChannel(long channel) {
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

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
