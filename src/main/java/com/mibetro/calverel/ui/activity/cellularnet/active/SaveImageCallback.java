/*
 * Wraps RealNameFragment.saveIccidImage as a ThrowingRunnable so it can serve as the action of a
 * permission request.
 */
package com.mibetro.calverel.ui.activity.cellularnet.active;

import functions.ThrowingRunnable;

class SaveImageCallback implements ThrowingRunnable {
    final RealNameFragment fragment;

    SaveImageCallback(RealNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() throws Exception {
        fragment.saveIccidImage();
    }
}
