/*
 * Does nothing when run; onRetryClick passes it with BindStateAction to the Bluetooth permission
 * request.
 */
package com.mibetro.calverel.ui.activity.bind.ble;

import functions.ThrowingRunnable;

class NoopAction implements ThrowingRunnable {
    final BleBindActivity activity;

    @Override
    public void run() throws Exception {

    }

    NoopAction(BleBindActivity activity) {
        this.activity = activity;
    }
}
