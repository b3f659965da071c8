/*
 * Wraps a deferred call to the activity's connectDevice for one device as an RxJava Action, so it
 * can run as the follow-up step after the Bluetooth permission request.
 */
package com.mibetro.calverel.ui.activity;

import com.mibetro.calverel.model.DBDevice;

import io.reactivex.functions.Action;

class ConnectRunnable implements Action {

    final DeviceUpgradeActivity activity;
    final DBDevice device;

    ConnectRunnable(DeviceUpgradeActivity activity, DBDevice device) {
        this.activity = activity;
        this.device = device;
    }

    @Override
    public void run() throws Exception {
        activity.connectDevice(device);
    }
}
