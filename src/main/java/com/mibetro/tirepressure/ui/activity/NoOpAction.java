/*
 * An empty action passed as the first callback of the Bluetooth permission request.
 */
package com.mibetro.tirepressure.ui.activity;

import functions.ThrowingRunnable;

class NoOpAction implements ThrowingRunnable {
    final PushClickListener listener;

    NoOpAction(PushClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() throws Exception {
        // no-op
    }
}
