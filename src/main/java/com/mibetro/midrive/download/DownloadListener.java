package com.mibetro.midrive.download;

import java.io.File;

/**
 * Events of one download, delivered on the main thread. Every method has a default, so a listener
 * overrides only what it needs.
 *
 * Several events are known under more than one name. The downloader calls the first name of each
 * chain; its default forwards to the next, so a listener receives the event under whichever name
 * it overrides.
 */
public interface DownloadListener {

    /**
     * Progress of the transfer, in bytes; (100, 0) when the total is unknown.
     */
    default void onProgress(long total, long current) {
    }

    /**
     * The file was downloaded and verified.
     */
    default void onComplete(File file) {
    }

    /**
     * The download failed.
     */
    default void onError() {
    }

    // Cancelled: onCancel -> onCancelled -> onCanceled -> onFinish

    default void onCancel() {
        onCancelled();
    }

    default void onCancelled() {
        onCanceled();
    }

    default void onCanceled() {
        onFinish();
    }

    default void onFinish() {
    }

    // Failed for lack of storage: onStorageFull -> onStorageUnavailable -> onFailed -> onFail
    // -> onFailure -> onError

    default void onStorageFull() {
        onStorageUnavailable();
    }

    default void onStorageUnavailable() {
        onFailed();
    }

    default void onFailed() {
        onFail();
    }

    default void onFail() {
        onFailure();
    }

    default void onFailure() {
        onError();
    }

    // The downloaded file is being checked against its MD5: onVerifying -> onMd5 -> onMD5

    default void onVerifying() {
        onMd5();
    }

    default void onMd5() {
        onMD5();
    }

    default void onMD5() {
    }

    default void onMd5Failed() {
    }

    // The file is already in the cache, nothing was downloaded: onCached -> onAlreadyDownloaded

    default void onCached() {
        onAlreadyDownloaded();
    }

    default void onAlreadyDownloaded() {
    }

    // Task state changes.

    default void onStart() {
        onStarted();
    }

    default void onStarted() {
    }

    default void onPause() {
        onPaused();
    }

    default void onPaused() {
    }

    default void onResume() {
        onResumed();
    }

    default void onResumed() {
    }

    default void onWait() {
        onPending();
    }

    default void onPending() {
    }

    default void onRetry() {
    }
}
