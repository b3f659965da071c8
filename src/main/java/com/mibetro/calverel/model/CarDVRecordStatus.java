package com.mibetro.calverel.model;

/**
 * Recorder mode (e.g. VIDEO, CAMERA, BURST) and recording state of an mstar camera.
 */
public class CarDVRecordStatus {

    private String mode;

    private String status;

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
