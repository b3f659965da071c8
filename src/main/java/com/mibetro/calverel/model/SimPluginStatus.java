package com.mibetro.calverel.model;

/**
 * Activation state of the 4G SIM plugin as reported by the cloud.
 */
public class SimPluginStatus {

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
