package com.mibetro.calverel.model;

/**
 * A video the camera recorded after a remote wake-up: its path on the camera.
 */
public class WakeupVideo {

    private String filepath;

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }
}
