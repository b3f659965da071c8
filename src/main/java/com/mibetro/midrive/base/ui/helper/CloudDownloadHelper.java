/*
 * Downloads cloud files through a DownloadManager that is built on first use. It handles a single
 * URL shown in a caller's progress dialog, or a list fetched one item after another under its own
 * LoadingDialog2. Both paths first request storage permission, check network access and ask before
 * using cellular data. The screen is kept on until a terminal callback. Listeners update progress
 * and retry one failure automatically when network conditions allow; otherwise they show an error
 * dialog that offers a retry. The retry counter, speed sampling baseline, cellular consent and
 * list dialog are fields shared by both paths, and the final outcome goes to a Consumer<Boolean>.
 */
package com.mibetro.midrive.base.ui.helper;

import android.Manifest;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.model.DownloadInfo;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadManager;
import com.mibetro.midrive.download.file.FileNameGenerator2;

import java.io.File;
import java.util.List;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class CloudDownloadHelper {

    private static final String TAG = "CloudDownloadTask";
    /**
     * Speed sampling baseline: bytes seen at the last sample, or -1 when no sample has been taken
     * since the download (re)started.
     */
    long lastProgressBytes;
    long lastProgressTime;
    /**
     * An automatic retry is allowed only while this is below 1. Each progress callback resets it
     * to 0, and the MD5 and storage-unavailable callbacks set it to 1 to block retries.
     */
    int retryCount = 0;

    /**
     * Set once the user accepts downloading over cellular, which lets automatic retries run on
     * cellular. No code here resets it.
     */
    boolean mobileDataConfirmed;

    CustomActivity activity;
    private DownloadManager downloader;
    private List<DownloadInfo> downloadList;
    /**
     * Index of the list item being downloaded, so stopDownload knows which URL to cancel.
     */
    private int currentIndex;
    /**
     * Progress dialog for the list path only. It is created for the first file and set to null
     * after the success message is shown.
     */
    LoadingDialog2 progressDialog;
    private int threadCount;
    private String cacheName;

    public CloudDownloadHelper(CustomActivity activity, String cacheName, int threadCount) {
        this.activity = activity;
        this.cacheName = cacheName;
        this.threadCount = threadCount;
    }

    /**
     * The close button on the list dialog asks for confirmation instead of stopping at once.
     */
    private void onCancelPressed(View v) {
        showCancelDialog();
    }

    /**
     * Cancels the URL at currentIndex and closes the list progress dialog.
     */
    private void onCancelConfirmed(View v) {
        stopDownload();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 保持屏幕高亮
     *
     * @param isKeep
     */
    final void setKeepScreenOn(boolean isKeep) {
        // Uses the window flag, so the screen stays on only while this activity's window is shown.
        // Callers set it at the start of a download and clear it on the outcomes below.
        if (isKeep) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * 启动相应的下载任务
     *
     * @param url
     * @param md5
     * @param dialog
     * @param consumer
     */
    final void startDownload(String url, String md5, HorizontalProgressDialog dialog, Consumer<Boolean> consumer) {
        initDownloader();
        setKeepScreenOn(true);
        // Resetting the baseline to -1 makes the first progress callback record a sample without
        // showing a speed.
        lastProgressBytes = -1;
        lastProgressTime = System.currentTimeMillis();
        downloader.download(url, md5, new DownloadListener() {

            @Override
            public void onCancelled() {
                // The caller's dialog is left open here. Only the consumer is told that the
                // download did not succeed.
                setKeepScreenOn(false);
                try {
                    consumer.accept(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStorageUnavailable() {
                // Blocks any automatic retry, because retrying cannot help when storage is
                // missing.
                retryCount = 1;
                dialog.dismiss();
                setKeepScreenOn(false);
                activity.showSnack(activity.getString(R.string.download_storage_unavailable));
                try {
                    consumer.accept(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMd5() {
                // While the MD5 check runs, the download counts as finished: a later error is not
                // retried automatically, and the bar is pinned at 100 with no speed text.
                retryCount = 1;
                dialog.setMessage(activity.getString(R.string.download_md5_checking));
                dialog.setPercentAndProgress("", 100);
            }

            @Override
            public void onComplete(File file) {
                dialog.setPercentAndProgress("", 100);
                dialog.dismiss();
                setKeepScreenOn(false);
                activity.showSnack(activity.getString(R.string.download_success));
                try {
                    consumer.accept(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAlreadyDownloaded() {
            }

            @Override
            public void onError() {
                LogUtils.e(TAG, " onError");
                // At most one immediate retry. It runs only if no retry is pending, the device has
                // internet access, and either it is off cellular or the user has already accepted
                // cellular.
                if (retryCount < 1 && WifiNetworkUtils.hasInternetAccess() && (mobileDataConfirmed || !WifiNetworkUtils.isCellularConnected())) {
                    retryCount++;
                    LogUtils.e(TAG, " onError retry!!");
                    startDownload(url, md5, dialog, consumer);
                    return;
                }
                // If no immediate retry is allowed, wait 3 s and let handleSingleError check
                // again. retryCount was not incremented, so it can still retry if access returned
                // in the meantime.
                activity.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleSingleError(url, md5, dialog, consumer);
                    }
                }, 3000);
            }

            @Override
            public void onProgress(long total, long current) {

                // Any progress means the connection works, so a later failure gets a fresh retry.
                retryCount = 0;
                // Percent of this file: a total of 2000 with 500 current gives 25.
                int progress = (int) (current * 100 / total);
                long realSpeed = 0L;
                if (lastProgressBytes < 0) {
                    realSpeed = 0l;
                    lastProgressBytes = current;
                    lastProgressTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - lastProgressTime > 300) {
                    long time = System.currentTimeMillis() - lastProgressTime;
                    long bytes = current - lastProgressBytes;
                    bytes = bytes >= 0 ? bytes : 0l;
                    realSpeed = bytes * 1000 / time;
                    lastProgressBytes = current;
                    lastProgressTime = System.currentTimeMillis();
                }
                // Between samples realSpeed stays 0, so only the bar moves and the last speed text
                // stays on screen.
                if (realSpeed > 0) {
                    dialog.setPercentAndProgress(FileUtil.formatSize(realSpeed, "B", 1) + "/s", progress);
                } else {
                    dialog.setProgress(progress);
                }
            }
        }, true);
    }

    private void showCancelDialog() {
        ActionDialog actionDialog = new ActionDialog(activity);
        actionDialog.setMessage(activity.getString(R.string.download_cancel_confirm));
        // The left button only closes the prompt and the download keeps running. The right button
        // stops it.
        actionDialog.setLeftButton(activity.getString(R.string.cancel), v -> actionDialog.dismiss());
        actionDialog.setRightButton(activity.getString(R.string.confirm), v -> onCancelConfirmed(v));
        actionDialog.show();
    }

    /**
     * List counterpart of handleSingleError. An automatic retry restarts the failed index, not
     * index 0, because earlier files have already completed.
     */
    final void handleListError(int index, List<DownloadInfo> list, long sizeBytes, Consumer<Boolean> consumer) {
        if (retryCount < 1 && WifiNetworkUtils.hasInternetAccess() && (mobileDataConfirmed || !WifiNetworkUtils.isCellularConnected())) {
            retryCount++;
            LogUtils.e(TAG, " onError retry!!");
            downloadFromIndex(index, list, sizeBytes, consumer);
            return;
        }
        setKeepScreenOn(false);
        // A dialog cannot be attached to the window of a finishing or destroyed activity, so
        // nothing is shown then.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        ActionDialog actionDialog = new ActionDialog(activity);
        // With no internet, the only choice is to acknowledge, which closes the progress dialog.
        // Otherwise Cancel closes it and Retry turns the screen-on flag back on and resumes at the
        // failed index. Neither Cancel nor acknowledge calls the consumer.
        if (!WifiNetworkUtils.hasInternetAccess()) {
            actionDialog.setMessage(activity.getString(R.string.net_error));
            actionDialog.setSingleButton(activity.getString(R.string.know), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            });
        } else {
            actionDialog.setMessage(activity.getString(R.string.download_err_alert));
            actionDialog.setLeftButton(activity.getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            });
            actionDialog.setRightButton(activity.getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setKeepScreenOn(true);
                    downloadFromIndex(index, list, sizeBytes, consumer);
                }
            });
        }
        actionDialog.show();

    }

    /**
     * Checks the same retry condition as onError. A final failure dismisses the caller's dialog
     * and offers a retry when there is internet access.
     */
    final void handleSingleError(String url, String md5, HorizontalProgressDialog dialog, Consumer<Boolean> consumer) {
        // 重试1次
        if (retryCount < 1 && WifiNetworkUtils.hasInternetAccess() && (mobileDataConfirmed || !WifiNetworkUtils.isCellularConnected())) {
            retryCount++;
            LogUtils.e(TAG, " onError retry!!");
            startDownload(url, md5, dialog, consumer);
            return;
        }
        dialog.dismiss();
        setKeepScreenOn(false);
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        ActionDialog actionDialog = new ActionDialog(activity);
        if (!WifiNetworkUtils.hasInternetAccess()) {
            actionDialog.setMessage(activity.getString(R.string.net_error));
            actionDialog.setSingleButton(activity.getString(R.string.know), null);
        } else {
            actionDialog.setMessage(activity.getString(R.string.download_err_alert));
            actionDialog.setLeftButton(activity.getString(R.string.cancel), null);
            actionDialog.setRightButton(activity.getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A retry goes through downloadSingle, so the permission and cellular checks
                    // run again.
                    downloadSingle(url, md5, dialog, consumer);
                }
            });
        }
        actionDialog.show();
    }

    /**
     * Built only once: the cache directory from cacheName and the file count limit from
     * threadCount are fixed by the first call.
     */
    private void initDownloader() {
        if (downloader == null) {
            downloader = new DownloadManager.Builder(activity)
                    .setDirectory(new File(FileUtil.getAppSubDirPath(cacheName))) // 缓存目录
                    .setFileCountLimit(threadCount)
                    .setNameGenerator(new FileNameGenerator2()) // 自定义缓存文件名策略
                    .build();
        }
    }

    /**
     * 下载文件 , 主要用来单文件下载
     *
     * @param url
     * @param md5
     * @param dialog
     * @param consumer
     */
    public void downloadSingle(String url, String md5, HorizontalProgressDialog dialog, Consumer<Boolean> consumer) {
        // The dialog is shown before the permission request. If permission is denied, the second
        // Action dismisses it.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        activity.requestPermissions(new Action() {
            @Override
            public void run() throws Exception {
                if (WifiNetworkUtils.hasInternetAccess()) {
                    // On cellular the user must confirm first. Confirming also sets
                    // mobileDataConfirmed, so later failures can retry on cellular. Cancel or back
                    // only dismisses the progress dialog.
                    if (WifiNetworkUtils.isCellularConnected()) {
                        ActionDialog actionDialog = new ActionDialog(activity);
                        actionDialog.setMessage(activity.getString(R.string.download_4g_alert));
                        actionDialog.setLeftButton(activity.getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        actionDialog.setRightButton(activity.getString(R.string.confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mobileDataConfirmed = true;
                                startDownload(url, md5, dialog, consumer);
                            }
                        });
                        actionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface cancelledDialog) {
                                dialog.dismiss();
                            }
                        });
                        actionDialog.show();
                    } else {
                        startDownload(url, md5, dialog, consumer);
                    }
                } else {
                    // Without internet access nothing starts: the dialog closes and a snackbar
                    // explains why.
                    dialog.dismiss();
                    setKeepScreenOn(false);
                    activity.showSnack(activity.getString(R.string.net_error));
                }
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                dialog.dismiss();
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }

    public void downloadList(List<DownloadInfo> list, Consumer<Boolean> consumer) {
        downloadList = list;
        initDownloader();
        setKeepScreenOn(true);
        // The summed sizes are the denominator for overall progress. For example, files of 3 MB
        // and 1 MB give 4 MB.
        long total = 0;
        for (DownloadInfo info : list) {
            total += info.fileSize;
        }
        long sizeBytes = total;
        // Once permission is granted, the network check task decides whether to start. If it is
        // denied, the screen flag is cleared and the consumer gets false.
        activity.requestPermissions(new MultiNetworkCheckTask(list, sizeBytes, consumer, sizeBytes), new Action() {
            @Override
            public void run() throws Exception {
                setKeepScreenOn(false);
                consumer.accept(false);
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }

    /**
     * Downloads list items one at a time. Each completion calls this again with index + 1.
     */
    final void downloadFromIndex(int index, List<DownloadInfo> list, long sizeBytes, Consumer<Boolean> consumer) {
        // Past the last item, the consumer gets true and the success message follows 200 ms later.
        // An empty list lands here at once, and since progressDialog is still null the posted task
        // does nothing.
        if (index >= list.size()) {
            try {
                consumer.accept(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (activity != null) {
                activity.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog == null) {
                            return;
                        }
                        progressDialog.setProgress(100);
                        progressDialog.showError(R.drawable.base_ic_success, activity.getString(R.string.download_success));
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }, 200);
            }
            setKeepScreenOn(false);
            return;
        }
        currentIndex = index;
        lastProgressBytes = -1;
        lastProgressTime = System.currentTimeMillis();

        String url = list.get(index).url;
        String md5 = list.get(index).md5;
        long fileSize = list.get(index).fileSize;
        // Offset of this file within the whole list. For sizes [100, 200, 300] and index 2,
        // curBytes is 300.
        long curBytes = 0L;
        for (int i = 0; i < index; i++) {
            curBytes += list.get(i).fileSize;
        }
        // The dialog is set up only for the first file, so moving on to later files or retrying
        // them keeps the current dialog and its progress.
        if (index == 0) {
            if (progressDialog == null) {
                progressDialog = new LoadingDialog2.Builder().setIndeterminate(false).setShowClose(true)
                        .setCloseListener(view -> onCancelPressed(view)).create(activity);
            }
            progressDialog.setMessage(activity.getString(R.string.downloading2));
            progressDialog.setCancelable(false);
            // If the dialog is cancelled in code, the current download is stopped as well.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    stopDownload();
                }
            });
            progressDialog.setProgress(0);
            progressDialog.setMessage(activity.getString(R.string.file_download_progress, "0"));
            progressDialog.show();
        }
        LogUtils.i(TAG, " startDownload url " + index + " " + curBytes + "  total " + sizeBytes);

        downloader.download(url, md5, new ListDownloadListener(url, curBytes, sizeBytes, consumer, index, list), true);
    }

    /**
     * Cancels only the item at currentIndex. Does nothing if no list was started or the index is
     * already past the end.
     */
    public void stopDownload() {
        if (downloadList != null && currentIndex < downloadList.size()) {
            DownloadInfo info = downloadList.get(currentIndex);
            String url = info.url;
            if (downloader != null) {
                LogUtils.e(TAG, "stopDownload: " + url + " result :" + downloader.cancel(url));
            }
        }
    }

    public void cancelUrl(String url) {
        if (downloader != null && !TextUtils.isEmpty(url)) {
            downloader.cancel(url);
        }
    }

    public void cancelList(List<DownloadInfo> list) {
        for (DownloadInfo info : list) {
            if (downloader != null && !TextUtils.isEmpty(info.url)) {
                downloader.cancel(info.url);
            }
        }
    }

    /**
     * Builds the expected cache path from the URL, using the same FileNameGenerator2 type the
     * downloader is configured with.
     */
    public File getCacheFile(String url) {
        if (downloader == null) {
            initDownloader();
        }
        return new File(downloader.getCacheDirectory(), new FileNameGenerator2().generate(url));
    }

    /**
     * Runs after storage permission is granted for a list. It checks the network and, on cellular,
     * asks before starting at index 0.
     */
    private class MultiNetworkCheckTask implements Action {
        final List list;
        final long sizeBytes;
        final Consumer consumer;
        final long totalBytes;

        MultiNetworkCheckTask(List list, long sizeBytes, Consumer consumer, long totalBytes) {
            this.list = list;
            this.sizeBytes = sizeBytes;
            this.consumer = consumer;
            this.totalBytes = totalBytes;
        }

        @Override
        public void run() throws Exception {
            if (WifiNetworkUtils.hasInternetAccess()) {
                if (WifiNetworkUtils.isCellularConnected()) {
                    ActionDialog actionDialog = new ActionDialog(activity);
                    actionDialog.setMessage(activity.getString(R.string.download_4g_alert));
                    // Declining or dismissing the cellular prompt clears the screen flag, reports
                    // false and closes any list dialog.
                    actionDialog.setLeftButton(activity.getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setKeepScreenOn(false);
                            try {
                                consumer.accept(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                    actionDialog.setRightButton(activity.getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mobileDataConfirmed = true;
                            downloadFromIndex(0, list, sizeBytes, consumer);
                        }
                    });
                    actionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            setKeepScreenOn(false);
                            try {
                                consumer.accept(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                    actionDialog.show();
                } else {
                    // sizeBytes and totalBytes hold the same sum, so both branches give the same
                    // progress denominator.
                    downloadFromIndex(0, list, totalBytes, consumer);
                }
            } else {
                setKeepScreenOn(false);
                activity.showSnack(activity.getString(R.string.net_error));
            }
        }
    }

    /**
     * Listener for one list item. offset is the byte total of the earlier items, which turns this
     * file's progress into overall progress.
     */
    private class ListDownloadListener implements DownloadListener {
        final String url;
        final long offset;
        final long totalBytes;
        final Consumer consumer;
        final int index;
        final List list;

        ListDownloadListener(String url, long offset, long totalBytes, Consumer consumer, int index, List list) {
            this.url = url;
            this.offset = offset;
            this.totalBytes = totalBytes;
            this.consumer = consumer;
            this.index = index;
            this.list = list;
        }

        @Override
        public void onCancelled() {
            LogUtils.e(TAG, "onCancelled " + url);
            setKeepScreenOn(false);
            try {
                consumer.accept(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStorageUnavailable() {
            LogUtils.e(TAG, "onStorageUnavailable " + url);
            // Blocks retries, closes the list dialog and reports false, which ends the whole list.
            retryCount = 1;
            progressDialog.dismiss();
            setKeepScreenOn(false);
            activity.showSnack(activity.getString(R.string.download_storage_unavailable));
            try {
                consumer.accept(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMd5() {
            LogUtils.e(TAG, "onMD5 " + url);
            // Only blocks automatic retry. The dialog is not changed.
            retryCount = 1;
        }

        @Override
        public void onComplete(File file) {
            LogUtils.e(TAG, "onComplete " + url + " file " + file.getAbsolutePath() + " cur " + offset);
            // Completion of one file chains straight to the next index, which eventually reaches
            // the success branch of downloadFromIndex.
            downloadFromIndex(index + 1, list, totalBytes, consumer);
        }

        @Override
        public void onAlreadyDownloaded() {
            LogUtils.e(TAG, "alreadyDownload " + url);
        }

        @Override
        public void onError() {
            LogUtils.e(TAG, "onError " + url);
            // Same one-retry rule as the single path, applied to the same index. Otherwise
            // handleListError runs after 1 s.
            if (retryCount < 1 && WifiNetworkUtils.hasInternetAccess() && (mobileDataConfirmed || !WifiNetworkUtils.isCellularConnected())) {
                retryCount++;
                LogUtils.e(TAG, " onError retry!!");
                downloadFromIndex(index, list, totalBytes, consumer);
                return;
            }
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleListError(index, list, totalBytes, consumer);
                }
            }, 1000);
        }

        @Override
        public void onProgress(long total, long current) {
            retryCount = 0;
            // Overall percent: an offset of 300, 150 current bytes and 600 total gives
            // (300+150)*100/600 = 75.
            int progress = (int) ((offset + current) * 100 / totalBytes);
            long realSpeed = 0L;
            if (lastProgressBytes < 0) {
                realSpeed = 0l;
                lastProgressBytes = current;
                lastProgressTime = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - lastProgressTime > 300) {
                long time = System.currentTimeMillis() - lastProgressTime;
                long bytes = current - lastProgressBytes;
                bytes = bytes >= 0 ? bytes : 0l;
                realSpeed = bytes * 1000 / time;
                lastProgressBytes = current;
                lastProgressTime = System.currentTimeMillis();
            }
            // The list dialog shows percent only, both on the bar and in the message text.
            progressDialog.setProgress(progress);
            progressDialog.setMessage(activity.getString(R.string.file_download_progress, String.valueOf(progress)));
        }
    }

}
