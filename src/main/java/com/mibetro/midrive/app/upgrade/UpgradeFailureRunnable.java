/*
 * Posted by handleCheckError after the minimum loading time; clears loading and shows the
 * activity's load error.
 */
package com.mibetro.midrive.app.upgrade;

class UpgradeFailureRunnable implements Runnable {
    final UpgradeActivity activity;

    UpgradeFailureRunnable(UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideLoading();
        activity.showLoadError();
    }
}
