/*
 * Delayed retry for a false mode-switch reply; calls switchToVideoMode with the same status and
 * attempt + 1.
 */
package com.mibetro.calverel.ui.presenter.impl;

class RecordModeRetryOnEmpty implements Runnable {
    final RecordModeCallback outer;

    RecordModeRetryOnEmpty(RecordModeCallback raw) {
        super();
        outer = raw;
    }

    @Override
    public void run() {
        outer.presenter.switchToVideoMode(outer.status, outer.attempt + 1);
    }
}
