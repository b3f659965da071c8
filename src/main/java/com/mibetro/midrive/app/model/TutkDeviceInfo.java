/*
 * Holds one device's credential set in four fields with accessors and no logic.
 */
package com.mibetro.midrive.app.model;

/**
 * TUTK P2P credentials of a 4G device: UID, token, server region and the token's remaining time.
 */
public class TutkDeviceInfo {

    private String tutkUID;
    private String tutkToken;
    private String region;
    /**
     * Boxed Long, so "not reported" (null) stays distinct from 0, which would mean no time is
     * left.
     */
    private Long remainingTs;

    public String getTutkUID() {
        return tutkUID;
    }

    public void setTutkUID(String tutkUID) {
        this.tutkUID = tutkUID;
    }

    public String getTutkToken() {
        return tutkToken;
    }

    public void setTutkToken(String tutkToken) {
        this.tutkToken = tutkToken;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public Long getRemainingTs() {
        return remainingTs;
    }

    public void setRemainingTs(Long remainingTs) {
        this.remainingTs = remainingTs;
    }
}
