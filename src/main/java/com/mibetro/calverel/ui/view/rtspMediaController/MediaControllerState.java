package com.mibetro.calverel.ui.view.rtspMediaController;

import android.view.View;

/**
 * The media controller's last reported state, posted through its visibility LiveData: the View
 * visibility it was given and the full-screen flag the controller keeps as controlsVisible.
 */
public class MediaControllerState {
    private int visibility = View.VISIBLE;
    private boolean controlsVisible;

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    /**
     * Same value as getVisibility.
     */
    public int getState() {
        return visibility;
    }

    public boolean isControlsVisible() {
        return controlsVisible;
    }

    public void setControlsVisible(boolean controlsVisible) {
        this.controlsVisible = controlsVisible;
    }

    /**
     * True in full screen: the controller sets controlsVisible from the full-screen flag, and in
     * full screen the picture button and camera toggle are hidden.
     */
    public boolean isHidden() {
        return controlsVisible;
    }
}
