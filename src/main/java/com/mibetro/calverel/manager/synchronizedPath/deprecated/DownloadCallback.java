package com.mibetro.calverel.manager.synchronizedPath.deprecated;

/**
 * Progress of GpsTrackDownloader.start: onProgress while files download (percent, bytes per
 * second, 0 when unknown), then onFinished once all files are parsed, or onError.
 */
public interface DownloadCallback {

    void onProgress(int progress, long speed);

    void onFinished();

    void onError();
}
