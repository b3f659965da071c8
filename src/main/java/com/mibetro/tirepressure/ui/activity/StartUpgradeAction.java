/*
 * Permission callback that starts the firmware push, using the absolute path of the listener's
 * cached file.
 */
package com.mibetro.tirepressure.ui.activity;

import functions.ThrowingRunnable;

class StartUpgradeAction implements ThrowingRunnable {
    final PushClickListener listener;

    StartUpgradeAction(PushClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() throws Exception {
        listener.activity.startUpgrade(listener.file.getAbsolutePath());
    }
}
