package com.mibetro.airpurifier.model;

/** Reply to the user-id step of binding: the device's timestamp and the connect key it issued. */
public class BindNotifyResult {

    private Integer timestamp;
    private String connectKey;

    public BindNotifyResult() {
    }

    public BindNotifyResult(Integer timestamp, String connectKey) {
        this.timestamp = timestamp;
        this.connectKey = connectKey;
    }

    public Integer getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Integer timestamp) {
        this.timestamp = timestamp;
    }

    public String getConnectKey() {
        return connectKey;
    }

    public void setConnectKey(String connectKey) {
        this.connectKey = connectKey;
    }
}
