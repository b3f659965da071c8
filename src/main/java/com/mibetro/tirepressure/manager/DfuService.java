package com.mibetro.tirepressure.manager;

import android.app.Activity;

import com.mibetro.tirepressure.ui.activity.FWUpgradeActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/** Nordic DFU service that pushes firmware zips to the tire-pressure monitor. */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        // The upgrade screen shows the transfer; notifications are disabled by its starter.
        return FWUpgradeActivity.class;
    }
}
