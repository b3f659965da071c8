package com.mibetro.calverel.manager.synchronizedPath;

/**
 * Progress of a wheel-path (GPS track) sync started with SyncPathManager.startSync, in call order:
 * onPrepare, then onPrepareFail or onSyncStart, then onProgress while files download, then one of
 * onSuccess, onNoNewData or onFail.
 */
public interface SyncCallback {

    void onPrepare();

    void onPrepareFail();

    void onSyncStart();

    /** progress in percent, speed in bytes per second (0 when unknown). */
    void onProgress(int progress, long speed);

    void onSuccess();

    void onNoNewData();

    void onFail();
}
