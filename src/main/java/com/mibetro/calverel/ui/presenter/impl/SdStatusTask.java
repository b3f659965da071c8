/*
 * Runs after the first-run flag write and shows the device tips for the SD status in the captured
 * settings; closing the tips then continues to the stream URL.
 */
package com.mibetro.calverel.ui.presenter.impl;

import com.mibetro.calverel.model.MenuSettings;

import functions.ThrowingRunnable;

class SdStatusTask implements ThrowingRunnable {
    final SettingsCallback outer;
    final MenuSettings settings;

    SdStatusTask(SettingsCallback raw, MenuSettings menuSettings) {
        super();
        outer = raw;
        settings = menuSettings;
    }

    @Override
    public void run() throws Exception {
        outer.presenter.showDeviceTips(settings.getApkTFStatus());
    }
}
