package com.mibetro.midrive.base.map.model;

/**
 * Per-user trip map settings, stored as JSON by MapSettingStore.
 * mapType: 0 hidden location, 1 standard, 2 satellite (TravelSettingFragment's values).
 * currentTime: trip video length in seconds, one of VideoDurationView's steps (12 to 30).
 */
public class MapSetting {

    private int mapType = 1;

    private boolean simpleMode;

    private boolean trackVisible = true;

    private int currentTime = 15;

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public boolean isSimpleMode() {
        return simpleMode;
    }

    public void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
    }

    public boolean isTrackVisible() {
        return trackVisible;
    }

    public void setTrackVisible(boolean trackVisible) {
        this.trackVisible = trackVisible;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    /** The screen recording of a trip lasts the chosen video length, in seconds. */
    public int getRecordDuration() {
        return currentTime;
    }

    /** Distance markers on a trip map are hidden when the track switch is off. */
    public boolean isHidden() {
        return !trackVisible;
    }

    /** A trip's route animation runs for the chosen video length, in seconds. */
    public int getIntervalSeconds() {
        return currentTime;
    }
}
