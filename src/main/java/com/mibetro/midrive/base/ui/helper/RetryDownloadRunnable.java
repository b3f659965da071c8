/*
 * Deferred step posted by CloudDownloadListener.onError. It hands the failed file's index, list,
 * total size, callback and type to handleDownloadError.
 */
package com.mibetro.midrive.base.ui.helper;

class RetryDownloadRunnable implements Runnable {

    final CloudDownloadListener listener;

    RetryDownloadRunnable(CloudDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        CloudDownloadListener l = listener;
        l.cloudTask.handleDownloadError(l.index, l.infos,
                l.totalSize, l.callback, l.type);
    }
}
