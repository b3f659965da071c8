package com.mibetro.tirepressure.model;

/**
 * The device's answer to the bind timestamp: the connect key it generated and the timestamp it
 * echoes.
 */
public class BindNotifyResult {

    private String connectKey;

    private Integer timestamp;

    public BindNotifyResult(String connectKey, Integer timestamp) {
        this.connectKey = connectKey;
        this.timestamp = timestamp;
    }

    public String getConnectKey() {
        return connectKey;
    }

    public Integer getTimestamp() {
        return timestamp;
    }
}
