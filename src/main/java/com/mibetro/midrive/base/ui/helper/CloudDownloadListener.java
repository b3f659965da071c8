/*
 * Receives the callbacks for one file of a CloudDownloadTask batch and steers the batch from them.
 * A completed file moves the batch to the next index, and an error leads to one silent retry or to
 * a delayed handleDownloadError. Progress updates drive the shared progress dialog. The listener
 * reads and writes the task's retryCount, progressDialog and activity directly, so it changes the
 * same state the task uses for the whole batch.
 */
package com.mibetro.midrive.base.ui.helper;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.model.DownloadInfo;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;
import com.mibetro.midrive.download.DownloadListener;

import java.io.File;
import java.util.List;

class CloudDownloadListener implements DownloadListener {
    final DownloadInfo info;
    final long totalSize;
    final CloudDownloadTask.DownloadCallback callback;
    final int index;
    final List infos;
    final int type;
    /**
     * Sum of fileSize over every file before index, used to turn this file's progress into
     * progress for the whole batch.
     */
    final long offsetSize;
    final CloudDownloadTask cloudTask;

    @Override
    public void onCancelled() {
        LogUtils.error("CloudDownloadTaskV2", "onCancelled " + info.url);
        cloudTask.setKeepScreenOn(false);
        callback.onFailure("cancelled");
        cloudTask.progressDialog.showError(R.drawable.base_ic_error, cloudTask.activity.getString(R.string.download_fail));
    }

    @Override
    public void onStorageUnavailable() {
        LogUtils.error("CloudDownloadTaskV2", "onStorageUnavailable " + info.url);
        // Setting retryCount to 1 spends the single automatic retry, so a later onError goes to
        // the delayed error handling rather than retrying silently.
        cloudTask.retryCount = 1;
        cloudTask.progressDialog.dismiss();
        cloudTask.setKeepScreenOn(false);
        cloudTask.activity.showSnack(cloudTask.activity.getString(R.string.download_storage_unavailable));
        callback.onFailure("StorageUnavailable");
    }

    @Override
    public void onAlreadyDownloaded() {
        LogUtils.error("CloudDownloadTaskV2", "alreadyDownload " + info.url);
    }

    @Override
    public void onMd5Failed() {
        LogUtils.error("CloudDownloadTaskV2", "onMD5 " + info.url);
        // Uses up the automatic retry, so if onError is then reported, the delayed error handling
        // runs instead of a silent retry.
        cloudTask.retryCount = 1;
    }

    @Override
    public void onComplete(File file) {
        LogUtils.error("CloudDownloadTaskV2", "onComplete " + info.url + " file " + file.getAbsolutePath());
        callback.onFileDownloaded(file);
        // Continues the batch with the next index. When index + 1 equals the list size,
        // downloadFrom reports success and closes the dialog.
        cloudTask.downloadFrom(index + 1, totalSize, infos, callback, type);
    }

    @Override
    public void onError() {
        LogUtils.error("CloudDownloadTaskV2", "onError " + info.url);
        boolean needDelay = true;
        // One silent retry is allowed while retryCount is 0, the device has internet, and cellular
        // is either not in use or already confirmed by the user. Otherwise RetryDownloadRunnable
        // runs handleDownloadError after 1000 ms, and that method checks the same conditions again
        // before showing a dialog.
        if (cloudTask.retryCount < 1) {
            if (WifiNetworkUtils.hasInternetAccess()
                    && (cloudTask.mobileDataConfirmed || !WifiNetworkUtils.isCellularConnected())) {
                cloudTask.retryCount++;
                needDelay = false;
                LogUtils.error("CloudDownloadTaskV2", " onError retry!!");
                cloudTask.downloadFrom(index, totalSize, infos, callback, type);
            }
        }
        if (needDelay) {
            cloudTask.activity.handler.postDelayed(new RetryDownloadRunnable(this), 1000);
        }
    }

    @Override
    public void onProgress(long total, long current) {
        int progressValue;
        // Any progress resets retryCount, so each new stall gets a fresh automatic retry.
        cloudTask.retryCount = 0;
        // Type 1 with several files shows percent of the whole batch. For example, files of 100
        // and 300 bytes with the second at 150 give (100+150)*100/400 = 62. start guarantees
        // totalSize is not 0 in this case. A single file uses its own total. Other types show the
        // per-file percent on the bar and the file position, such as 2 of 3, in the message.
        if (type == 1) {
            if (infos.size() > 1) {
                progressValue = (int) ((offsetSize + current) * 100 / totalSize);
            } else {
                progressValue = (int) (current * 100 / total);
            }
            cloudTask.progressDialog.setProgress(progressValue);
            cloudTask.progressDialog.setMessage(cloudTask.activity.getString(R.string.file_download_progress, String.valueOf(progressValue)));
        } else {
            progressValue = (int) (current * 100 / total);
            cloudTask.progressDialog.setMessage(cloudTask.activity.getString(R.string.file_download_progress_multiple, String.valueOf(index + 1), String.valueOf(infos.size())));
        }
        cloudTask.progressDialog.setProgress(progressValue);
    }

    CloudDownloadListener(CloudDownloadTask cloudDownloadTask, DownloadInfo downloadInfo, int type, List list, long offsetSize, long totalSize, int index, CloudDownloadTask.DownloadCallback callback) {
        this.cloudTask = cloudDownloadTask;
        this.info = downloadInfo;
        this.index = index;
        this.infos = list;
        this.totalSize = totalSize;
        this.offsetSize = offsetSize;
        this.type = type;
        this.callback = callback;
    }
}
