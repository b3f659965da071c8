package com.mibetro.calverel.model;

/**
 * Whether automatic wheel-path sync is switched on.
 */
public class SynPathModel {

    private boolean switchOpen;

    public boolean isSwitchOpen() {
        return switchOpen;
    }

    public void setSwitchOpen(boolean switchOpen) {
        this.switchOpen = switchOpen;
    }
}
