package com.mibetro.tirepressure.model;

/**
 * The device's answer to the bind timestamp: the connect key it generated and the timestamp it
 * echoes.
 */
public class BindNotifyResult {

    private String connectKey;

    private int timestamp;

    public BindNotifyResult(String connectKey, int timestamp) {
        this.connectKey = connectKey;
        this.timestamp = timestamp;
    }

    public String getConnectKey() {
        return connectKey;
    }

    public int getTimestamp() {
        return timestamp;
    }
}
