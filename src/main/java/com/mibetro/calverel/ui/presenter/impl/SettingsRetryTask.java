/*
 * Delayed retry after a settings error; calls loadSettings with attempt + 1.
 */
package com.mibetro.calverel.ui.presenter.impl;

class SettingsRetryTask implements Runnable {
    final SettingsCallback outer;

    SettingsRetryTask(SettingsCallback raw) {
        super();
        outer = raw;
    }

    @Override
    public void run() {
        outer.presenter.loadSettings(outer.attempt + 1);
    }
}
