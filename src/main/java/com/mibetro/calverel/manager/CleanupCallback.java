/*
 * Ends a sync either way: whether the sync-state request succeeds or fails, it calls the manager's
 * cleanup.
 */
package com.mibetro.calverel.manager;

/**
 * cleanup 回调
 */
class CleanupCallback implements GpsSyncManager.SyncCallback {
    private final GpsSyncManager manager;

    CleanupCallback(GpsSyncManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess() {
        manager.cleanup();
    }

    @Override
    public void onFailure() {
        manager.cleanup();
    }
}
