/*
 * Push button handler that requests Bluetooth permission, passing a NoOpAction and a
 * StartUpgradeAction, which pushes this listener's cached firmware file.
 */
package com.mibetro.tirepressure.ui.activity;

import android.view.View;

import com.mibetro.midrive.base.utils.ActivityNavigator;

import java.io.File;

class PushClickListener implements View.OnClickListener {
    final FWUpgradeActivity activity;
    final File file;

    PushClickListener(FWUpgradeActivity activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void onClick(View v) {
        ActivityNavigator.requestBluetoothPermission(activity, new NoOpAction(this), new StartUpgradeAction(this));
    }
}
