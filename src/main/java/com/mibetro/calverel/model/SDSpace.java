/*
 * Holds five text values, each with a plain getter and setter. Nothing is parsed or checked, so
 * every size stays in the camera's own text form. Callers must convert the values before they
 * compare or add them, and must expect null for any value never set.
 */
package com.mibetro.calverel.model;

/**
 * Memory card capacity and the space free per recording kind, as the camera reports them.
 */
public class SDSpace {

    /**
     * Whole-card capacity; nothing here relates it to the four per-kind values below, so they are
     * not required to add up to it.
     */
    private String totalSpace;

    private String photoSpace;

    private String eventSpace;

    private String normalSpace;

    private String parkSpace;

    public String getTotalSpace() {
        return totalSpace;
    }

    public void setTotalSpace(String totalSpace) {
        this.totalSpace = totalSpace;
    }

    public String getPhotoSpace() {
        return photoSpace;
    }

    public void setPhotoSpace(String photoSpace) {
        this.photoSpace = photoSpace;
    }

    public String getEventSpace() {
        return eventSpace;
    }

    public void setEventSpace(String eventSpace) {
        this.eventSpace = eventSpace;
    }

    public String getNormalSpace() {
        return normalSpace;
    }

    public void setNormalSpace(String normalSpace) {
        this.normalSpace = normalSpace;
    }

    public String getParkSpace() {
        return parkSpace;
    }

    public void setParkSpace(String parkSpace) {
        this.parkSpace = parkSpace;
    }
}
