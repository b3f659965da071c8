/*
 * Posted by handleCheckResult after the minimum loading time; clears loading, then passes the
 * server's info to applyOtaInfo when the request succeeded with a body flagged as new, and
 * otherwise shows the up-to-date state.
 */
package com.mibetro.midrive.app.upgrade;

import com.mibetro.midrive.app.model.AppOtaInfo;
import com.mibetro.midrive.base.model.MaiCommonResult;

class UpgradeResultRunnable implements Runnable {
    final UpgradeActivity activity;
    final MaiCommonResult<AppOtaInfo> result;

    UpgradeResultRunnable(UpgradeActivity activity, MaiCommonResult<AppOtaInfo> result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void run() {
        activity.hideLoading();
        if (result.isSuccess() && result.resultBodyObject != null && result.resultBodyObject.getNewVersion()) {
            activity.applyOtaInfo(result.resultBodyObject);
        } else {
            activity.showNoUpdate();
        }
    }
}
