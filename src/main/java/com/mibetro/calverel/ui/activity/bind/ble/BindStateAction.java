/*
 * Runs when the user retries binding and reposts a step to the activity's handler, chosen from the
 * activity's current state. It posts 0, 2 or 5, which are the activity's MSG_CONNECT,
 * MSG_AUTH_PROGRESS and MSG_UPLOADING codes.
 */
package com.mibetro.calverel.ui.activity.bind.ble;

import functions.ThrowingRunnable;

class BindStateAction implements ThrowingRunnable {
    final BleBindActivity activity;

    @Override
    public void run() throws Exception {
        // Any state other than connect failed, auth denied, auth timeout or upload failed posts
        // nothing, so a retry in those states does nothing.
        if (activity.state == BleBindActivity.STATE_CONNECT_FAILED) {
            // reconnect
            activity.handler.sendEmptyMessage(0);
        } else if (activity.state == BleBindActivity.STATE_AUTH_DENIED
                || activity.state == BleBindActivity.STATE_AUTH_TIMEOUT) {
            // restart authentication
            activity.handler.sendEmptyMessage(2);
        } else if (activity.state == BleBindActivity.STATE_UPLOAD_FAILED) {
            // retry upload
            activity.handler.sendEmptyMessage(5);
        }
    }

    BindStateAction(BleBindActivity activity) {
        this.activity = activity;
    }
}
