package com.mibetro.calverel.model;

/**
 * Remaining remote live-view time of the current period, in milliseconds.
 */
public class P2PLiveTime {

    private Long remainingTs;

    public Long getRemainingTs() {
        return remainingTs;
    }

    public void setRemainingTs(Long remainingTs) {
        this.remainingTs = remainingTs;
    }
}
