/*
 * Runs a batch download or delete over a list of MediaFileItem, one file at a time, behind a
 * progress dialog. The caller sets the files (and the mode for downloads), then calls downloadAll
 * or startDownload, or startDelete. For downloads, downloadFile starts the file at an index with a
 * BatchDownloadListener, which saves the result locally and chains to the next index, or offers
 * Skip and Retry on error. For deletes, processFile hands each item to the FileTaskSource, and the
 * answer returns through resultCallback, which either advances or shows a retry dialog.
 * currentIndex marks the file in progress, and the cancelled flag stops further steps.
 */
package com.mibetro.calverel.ui.helper;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.model.MediaFileItem;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadManager;
import com.mibetro.midrive.download.file.FileNameGenerator;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.internal.functions.Functions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BatchFileTask {

    final BaseDeviceActivity activity;
    final OnFinishedListener listener;

    /**
     * Replaced as a whole by setFiles. currentIndex indexes into it, so it must stay unchanged
     * during a batch.
     */
    List<MediaFileItem> files = new ArrayList<>();
    private boolean openAfterDownload;
    private DownloadManager downloadTask;
    /**
     * Set by cancel and cleared when a batch starts. downloadFile, processFile, deleteFile and
     * showRetryDialog check it before moving on.
     */
    private boolean cancelled;
    LoadingDialog2 progressDialog;
    ActionDialog errorDialog;
    /**
     * 0 sends a downloaded file through processFileObservable before it is added locally. Any
     * other value goes straight to addLocalMediaItem.
     */
    short mode;
    /**
     * Read by currentDownloadUrl and currentFileName, so those calls throw when it is outside the
     * list.
     */
    int currentIndex;
    private final Handler mainHandler;
    /**
     * Set by startDelete and used by runBatchStep and processFile.
     */
    private FileTaskSource fileSource;
    private CalveRel calveRel;

    public BatchFileTask(BaseDeviceActivity a, OnFinishedListener l) {
        activity = a;
        listener = l;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public BatchFileTask(BaseDeviceActivity a, OnFinishedListener l, CalveRel calveRel) {
        this(a, l);
        this.calveRel = calveRel;
    }

    /**
     * The close button of the download dialog asks for confirmation instead of cancelling at once.
     */
    private void onDownloadCancelClicked(View view) {
        showCancelConfirm();
    }

    public String currentDownloadUrl() {
        return files.get(currentIndex).getDownloadUrl();
    }

    /**
     * Example: currentIndex 2 with 5 files gives "3/5".
     */
    public String getProgressText() {
        return (currentIndex + 1) + "/" + files.size();
    }

    final void broadcastFileItem(MediaFileItem item) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action.download.device.file").putExtra("file", JSON.toJSONString(item)));
    }

    private void showCancelConfirm() {
        ActionDialog actionDialog = new ActionDialog(activity);
        actionDialog.setMessage(activity.getString(R.string.dc_timeline_download_cancel));
        actionDialog.setLeftButton(activity.getString(R.string.cancel), v -> dismissDialog(actionDialog, v));
        actionDialog.setRightButton(activity.getString(R.string.confirm), view -> cancelDownload(view));
        actionDialog.show();
    }

    private static void dismissDialog(ActionDialog actionDialog, View v) {
        actionDialog.dismiss();
    }

    /**
     * Cancels only the download of the current URL and dismisses the progress dialog.
     */
    private void cancelDownload(View view) {
        downloadTask.cancel(currentDownloadUrl());
        progressDialog.dismiss();
    }

    /**
     * Resets cancelled, then, if the source is ready, either deletes the current item or shows the
     * retry dialog, depending on the source's mode.
     */
    private void runBatchStep() {
        cancelled = false;
        if (fileSource.isReady()) {
            if (fileSource.isDeleteMode()) {
                deleteFile(currentIndex);
            } else {
                showRetryDialog(currentIndex);
            }
        }
    }

    /**
     * Builds the dialog for a failed delete. The left button is Cancel on the last file and Skip
     * otherwise, and Retry processes the same index again. After a cancel, it closes the progress
     * dialog instead, unless the error dialog is still showing.
     */
    private void showRetryDialog(int index) {
        if (cancelled) {
            if (errorDialog == null || !errorDialog.isShowing()) {
                progressDialog.cancel();
            }
            return;
        }
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        errorDialog = new ActionDialog(activity);
        String fileUrl = currentFileName();
        // Keeps the part after the last separator, so "dir/a.mp4" becomes "a.mp4". With no
        // separator, lastIndexOf gives -1 and the whole name stays.
        String fileName = fileUrl.substring(fileUrl.lastIndexOf(File.separator) + 1);
        String errorMsg = fileName + activity.getString(R.string.delete_fail);
        errorDialog.setMessage(errorMsg);
        if (index + 1 >= files.size()) {
            errorDialog.setLeftButton(activity.getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressDialog.dismiss();
                }
            });
        } else {
            errorDialog.setLeftButton(activity.getString(R.string.jump), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skipping sets progress to the share of files passed. Example: index 1 of 4
                    // files gives 2*100/4 = 50.
                    int percent = (index + 1) * 100 / files.size();
                    progressDialog.setProgress(percent);
                    processFile(index + 1);
                }
            });
        }
        errorDialog.setRightButton(activity.getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processFile(index);
            }
        });
        errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                progressDialog.dismiss();
            }
        });
        errorDialog.show();
    }

    /**
     * Every caller passes currentIndex, so the item fetched and the index advanced from refer to
     * the same file.
     */
    private void deleteFile(int index) {
        MediaFileItem item = files.get(currentIndex);

        // The delete broadcast goes out before the cancel check, so the current item is reported
        // even when the batch stops here.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action.delete.device.file").putExtra("file", JSON.toJSONString(item)));
        if (cancelled) {
            if (errorDialog == null || !errorDialog.isShowing()) {
                progressDialog.cancel();
            }
            return;
        }
        // Example: index 0 of 3 files appends "1/3" to the deleting message before moving on to
        // index 1.
        progressDialog.setMessage(activity.getString(R.string.dc_browser_deleteing) + (index + 1) + "/" + files.size());
        processFile(index + 1);
    }

    /**
     * Returned by getResultCallback to whatever performs processItem. true means the current item
     * was deleted. false or an error opens the retry dialog for the same index.
     */
    public callback.ResultCallback<Boolean> resultCallback = new callback.ResultCallback<Boolean>() {
        @Override
        public void onResponse(Boolean response) {
            if (response) {
                deleteFile(currentIndex);
            } else {
                showRetryDialog(currentIndex);
            }
        }

        @Override
        public void onError(int errorCode, String error) {
            showRetryDialog(currentIndex);
        }
    };

    public callback.ResultCallback<Boolean> getResultCallback() {
        return resultCallback;
    }

    //根据索引下载文件，若超出长度，则结束
    public void downloadFile(int index) {
        // A cancelled batch starts nothing further, including Skip or Retry taps.
        if (cancelled) {
            return;
        }
        // Past the end, the batch is finished. The success dialog one second later uses the last
        // file. When reached through the chain, index equals files.size(), so 3 files end with
        // files[2].
        if (index >= files.size()) {
            listener.onFinished(false);
            progressDialog.dismiss();
            activity.showMessage(R.string.download_success);
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    CalveRelUtils.showDownloadSuccessDialog(activity, files.get(index - 1), openAfterDownload);
                }
            }, 1000);
            return;
        }
        // Reports true while a file is in progress. currentIndex must be set before download,
        // because the name generator reads it.
        listener.onFinished(true);

        currentIndex = index;
        String url = currentDownloadUrl();
        LogUtils.e("BatchTask", "startDownload:" + url);
        // The listener keeps this index, so its Skip and Retry continue from here and not from a
        // later currentIndex.
        downloadTask.download(url, null, new BatchDownloadListener(this, url, index), true);
    }

    /**
     * Builds the DownloadManager once and reuses it. An empty list returns before any dialog is
     * shown. The dialog is not cancelable by the user, and its close button goes to the
     * confirmation.
     */
    public void startDownload() {
        if (downloadTask == null) {
            downloadTask = new DownloadManager.Builder(activity)
                    .setNameGenerator(new FileNameGenerator() {
                        @Override
                        public String generate(String url) {
                            // The generator ignores the URL and names the file after the current
                            // item, keeping from the last "/" onward. Example: "DCIM/a.mp4"
                            // becomes "/a.mp4".
                            int folderIndex = currentFileName().lastIndexOf("/");
                            if (folderIndex >= 0)
                                return currentFileName().substring(folderIndex);
                            else return currentFileName();
                        }
                    })
                    .build();
        }
        if (files.size() == 0) {
            return;
        }
        cancelled = false;
        progressDialog = new LoadingDialog2.Builder()
                .setIndeterminate(false)
                .setShowClose(true)
                .setCloseListener(this::onDownloadCancelClicked)
                .create(activity);
        progressDialog.setMessage(activity.getString(R.string.dc_downloading));
        progressDialog.setCancelable(false);
        // Any cancel of this dialog also stops the download of the current URL.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                downloadTask.cancel(currentDownloadUrl());
            }
        });
        progressDialog.show();
        downloadFile(0);
        listener.onFinished(true);
    }

    /**
     * The source is stored even when the list is empty. An empty list then returns without a
     * dialog, so setFiles must be called first.
     */
    public void startDelete(FileTaskSource models) {
        if (models == null) {
            return;
        }
        fileSource = models;
        if (files.size() <= 0) {
            return;
        }
        cancelled = false;
        progressDialog = new LoadingDialog2(activity);
        progressDialog.setMessage(activity.getString(R.string.dc_browser_deleteing));
        progressDialog.show();
        processFile(0);
    }

    /**
     * Drives the delete loop. In range, it records currentIndex and hands the item to the source,
     * which answers through resultCallback. Past the end, it closes the dialog, broadcasts a
     * refresh and shows a success toast. Skip and Retry re-enter here.
     */
    public void processFile(int i) {
        if (cancelled) {
            return;
        }
        if (i < files.size()) {
            currentIndex = i;
            fileSource.processItem(files.get(i));
        } else {
            progressDialog.dismiss();
            CalveRelUtils.sendRefreshFileBroadcast(activity);
            ToastManager.getInstance().showToast(activity, activity.getString(R.string.delete_success));
        }
    }

    /**
     * Closes both dialogs and reports false. The in-flight URL is cancelled only while
     * currentIndex is still in range, because currentDownloadUrl indexes the list.
     */
    public void cancel() {
        cancelled = true;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        if (downloadTask != null && currentIndex < files.size()) {
            downloadTask.cancel(currentDownloadUrl());
        }
        listener.onFinished(false);
        openAfterDownload = false;
    }

    /**
     * Handles events for one file and keeps the index it was started with, so Skip and Retry work
     * from that file.
     */
    static class BatchDownloadListener implements DownloadListener {
        final String _url;
        final BatchFileTask task;
        final int index;

        BatchDownloadListener(BatchFileTask t, String currentDownloadUrl, int index) {
            task = t;
            _url = currentDownloadUrl;
            this.index = index;
        }

        @Override
        public void onCancel() {
            task.listener.onFinished(false);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onStorageUnavailable() {
            task.listener.onFinished(false);
            task.progressDialog.dismiss();
            ToastManager.getInstance().showToast(task.activity, task.activity.getString(R.string.download_storage_unavailable));
        }

        @Override
        public void onComplete(File file) {
            LogUtils.e("BatchTask", "download onComplete:" + _url + " file:" + file);
            onFileReady(file);
        }

        @Override
        public void onError() {
            LogUtils.e("BatchTask", "download onError:" + _url);
            task.listener.onFinished(false);
            if (task.activity.isDestroyed() || task.activity.isFinishing()) {
                return;
            }
            task.errorDialog = new ActionDialog(task.activity);
            String fileUrl = task.currentFileName();
            String fileName = fileUrl.substring(fileUrl.lastIndexOf(File.separator) + 1);
            String errorMsg = fileName + task.activity.getString(R.string.download_fail);
            task.errorDialog.setMessage(errorMsg);
            // On the last file, the left button ends the batch. Otherwise, Skip resets progress to
            // 0 and downloads the next index.
            if (index + 1 >= task.files.size()) {
                task.errorDialog.setLeftButton(task.activity.getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        task.listener.onFinished(false);
                        task.progressDialog.dismiss();
                    }
                });
            } else {
                task.errorDialog.setLeftButton(task.activity.getString(R.string.jump), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        task.progressDialog.setProgress(0);
                        task.downloadFile(index + 1);
                    }
                });
            }
            task.errorDialog.setRightButton(task.activity.getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    task.downloadFile(index);
                }
            });
            task.errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    task.listener.onFinished(false);
                    task.progressDialog.dismiss();
                }
            });
            task.errorDialog.show();
        }

        @SuppressLint("CheckResult")
        private void onFileReady(File file) {
            if (task.currentIndex >= task.files.size()) {
                return;
            }
            MediaFileItem item = task.files.get(task.currentIndex);
            task.broadcastFileItem(item);
            if (file.exists() && file.length() > 0) {
                // In mode 0, the File emitted by processFileObservable is passed as the thumbnail
                // argument. Other modes pass null.
                if (task.mode == 0) {
                    Integer dvrType = task.activity.getDeviceType();
                    // A null getHasRS counts as false.
                    boolean hasRS = item.getHasRS() != null && item.getHasRS();
                    CalveRelUtils.processFileObservable(dvrType, file, item, hasRS, CalveRelUtils.isPrimaryCategory(task.activity.getPluginName()))
                            .flatMap(file1 -> createDownloadSingle(file, item, file1)).subscribe(Functions.emptyConsumer(), RxSchedulers.ignoreErrorConsumer);
                } else {
                    CalveRelUtils.addLocalMediaItem(file, task.mode, item.getFileTime(), task.activity.getDeviceChannel(), task.activity.getDeviceModule(),
                            task.activity.getDeviceType(), task.activity.getDeviceIdOfDevice(), null, true).subscribe(Functions.emptyConsumer(), RxSchedulers.ignoreErrorConsumer);
                }
            }
            task.downloadFile(index + 1);
        }

        private Observable<Boolean> createDownloadSingle(File file, MediaFileItem item, File thumbnail) throws Exception {
            return CalveRelUtils.addLocalMediaItem(file, task.mode, item.getFileTime(), task.activity.getDeviceChannel(),
                    task.activity.getDeviceModule(), task.activity.getDeviceType(), task.activity.getDeviceIdOfDevice(), thumbnail, true);
        }

        @Override
        public void onProgress(long total, long progress) {
            // Example: 512 of 2048 bytes gives 512*100/2048 = 25.
            int percent = (int) (progress * 100 / total);
            task.progressDialog.setProgress(percent);
            // A single file shows its percentage. A batch shows its position as current and total
            // instead.
            if (task.files.size() == 1) {
                task.progressDialog.setMessage(task.activity.getString(R.string.file_download_progress, String.valueOf(percent)));
            } else {
                task.progressDialog.setMessage(task.activity.getString(R.string.file_download_progress_multiple, String.valueOf(task.currentIndex + 1), String.valueOf(task.files.size())));
            }
        }

        @Override
        public void onPause() {
        }
    }

    public void setFiles(List<MediaFileItem> files) {
        this.files = files;
    }

    /**
     * Narrowed to short, and must be set before the download starts, because onFileReady reads it.
     */
    public void setMode(int mode) {
        this.mode = (short) mode;
    }

    /**
     * Remembers whether the final success dialog should open the file.
     */
    public void downloadAll(boolean openAfterDownload) {
        this.openAfterDownload = openAfterDownload;
        startDownload();
    }

    public String currentFileName() {
        return this.files.get(currentIndex).getFileName();
    }

    /**
     * Receives true when a file starts and false when the batch ends, is cancelled, fails or runs
     * out of storage.
     */
    public interface OnFinishedListener {
        void onFinished(boolean hasFinished);
    }


}
