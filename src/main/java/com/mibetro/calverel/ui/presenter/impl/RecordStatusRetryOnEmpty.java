/*
 * Delayed retry after a null record status; calls loadRecordStatus with attempt + 1, which fails
 * once it reaches 3.
 */
package com.mibetro.calverel.ui.presenter.impl;

class RecordStatusRetryOnEmpty implements Runnable {
    final RecordStatusCallback outer;

    RecordStatusRetryOnEmpty(RecordStatusCallback raw) {
        super();
        outer = raw;
    }

    @Override
    public void run() {
        outer.presenter.loadRecordStatus(outer.attempt + 1);
    }
}
