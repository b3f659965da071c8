/*
 * Runs a visible download of one EdogStatus entry's data file into the province data directory,
 * showing a progress dialog and a confirm-to-cancel dialog. startDownload remembers the status and
 * the listener, then asks for storage permission. Once permission is granted, showDownloadDialog
 * opens the progress dialog and calls download(). On completion, a copy of the given status is
 * built, marked downloadState 1 and given the local file path. That copy is saved through
 * EdogStatusStore, the listener is told, and the copy is broadcast locally for other screens.
 * lastBytes and lastTime are shared across progress callbacks to work out a transfer speed.
 */
package com.mibetro.calverel.manager;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.calverel.R;
import com.mibetro.calverel.model.EdogStatus;
import com.mibetro.calverel.ui.activity.ElectronicDogDataActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadManager;
import com.mibetro.midrive.download.file.FileNameGenerator2;

import java.io.File;

public class EdogDataDownloader {

    ElectronicDogDataActivity activity;
    ActionDialog cancelDialog;
    HorizontalProgressDialog progressDialog;
    /**
     * Speed sampling state: a lastBytes of -1 means no sample has been taken yet for the current
     * attempt, and each download() call resets both values.
     */
    private long lastTime;
    private long lastBytes;
    DownloadManager downloader;
    /**
     * Set by startDownload; onComplete allows it to be null.
     */
    private EdogDownloadCallback listener;
    private View view;
    /**
     * The status passed to startDownload; onComplete copies its fields, so startDownload must run
     * before any download finishes.
     */
    private EdogStatus currentStatus;

    /**
     * Builds the DownloadManager right away; download() still needs progressDialog, which
     * showDownloadDialog creates.
     */
    public EdogDataDownloader(ElectronicDogDataActivity activity, View root) {
        this.activity = activity;
        this.view = root;
        initDownloader();
    }

    /**
     * onSuccess is called after the finished entry has been saved and before the local broadcast.
     */
    public interface EdogDownloadCallback {
        void onSuccess();
        void onCleanup();
    }

    /**
     * Starts or restarts the transfer for url and keeps the screen on until it completes, fails or
     * is cancelled. It relies on showDownloadDialog having already created progressDialog, because
     * onComplete, onError, onStorageUnavailable and onProgress all use it.
     */
    final void download(String url) {
        view.setKeepScreenOn(true);
        // Clears the speed sample so a restart does not compute a speed from the previous attempt.
        lastBytes = -1;
        lastTime = System.currentTimeMillis();
        downloader.download(url, null, new DownloadListener() {
            @Override
            public void onComplete(File file) {
                // Builds a fresh record instead of changing currentStatus; downloadState 1 and the
                // saved file path mark it as downloaded.
                EdogStatus status = new EdogStatus();
                status.setAdcode(currentStatus.getAdcode());
                status.setDownloadUrl(currentStatus.getDownloadUrl());
                status.setSize(currentStatus.getSize());
                status.setVersion(currentStatus.getVersion());
                status.setDownloadState(1);
                status.setMd5(currentStatus.getMd5());
                status.setFilePath(file.getPath());

                // Saved with state 0 through the shared store, while the record itself carries
                // downloadState 1.
                EdogStatusStore.getInstance(activity).save(status, 0);

                //通知更新
                if(null != listener ){
                    listener.onSuccess();
                }

                // Sent as a local broadcast so any receiver registered for this action can refresh
                // from the serialized status.
                broadcastStatus(status);

                progressDialog.setPercentAndProgress("", 100);
                progressDialog.dismiss();
                view.setKeepScreenOn(false);
                activity.showSnack(activity.getString(com.mibetro.midrive.base.R.string.download_success));
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onError() {
                // The error and no-storage paths only close the dialog, let the screen sleep and
                // show a message. Nothing is saved and the listener is not called.
                progressDialog.dismiss();
                view.setKeepScreenOn(false);
                activity.showSnack(activity.getString(R.string.download_fail));
            }

            @Override
            public void onStorageUnavailable() {
                progressDialog.dismiss();
                view.setKeepScreenOn(false);
                activity.showSnack(activity.getString(R.string.download_storage_unavailable));
            }

            @Override
            public void onProgress(long total, long progress) {
                long speed = 0;
                // Integer percent; for example, 500 of 2000 bytes gives 25.
                int percents = (int) (100 * progress / total);
                // The first callback of an attempt only records a baseline, so no speed is shown
                // yet.
                if (lastBytes < 0) {
                    lastBytes = progress;
                    lastTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - lastTime > 300) {
                    // 距上次统计超过 300ms 时计算下载速度
                    speed = 1000 * (progress - lastBytes < 0 ? 0 : progress - lastBytes)
                            / (System.currentTimeMillis() - lastTime);
                    lastBytes = progress;
                    lastTime = System.currentTimeMillis();
                }
                // The speed stays 0 on the first sample, within 300 ms of the last sample, or when
                // progress did not grow; in those cases only the bar is updated. For example,
                // 200000 more bytes over 400 ms gives 1000*200000/400 = 500000 B/s.
                if (speed > 0) {
                    progressDialog.setPercentAndProgress(
                            FileUtil.formatSize(
                                    speed, "B", 1) + "/s",
                            percents);
                } else {
                    progressDialog.setProgress(percents);
                }
            }
        }, true);
    }

    /**
     * Files go to the app subdirectory for CalveRelUtils.getProvinceDataPath(), named by
     * FileNameGenerator2.
     */
    private void initDownloader() {
        downloader = new DownloadManager.Builder(activity)
                .setDirectory(new File(FileUtil.getAppSubDirPath(CalveRelUtils.getProvinceDataPath())))
                .setNameGenerator(new FileNameGenerator2())
                .build();
    }

    /**
     * The action string and the extra key must match what the receiving side registers and reads.
     */
    private void broadcastStatus(EdogStatus status) {
        Intent intent = new Intent("EdogDataDownLoadManagerFragment");
        Bundle bundle = new Bundle();
        bundle.putSerializable("EdogDataDownLoadManagerFragment_key_data", status);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Creates a new progress dialog for this attempt and wires its cancel handling, then shows it
     * and starts the transfer.
     */
    private void showDownloadDialog(final EdogStatus status) {
        progressDialog = new HorizontalProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.dc_downloading));
        progressDialog.setPercentAndProgress("0%", 0);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the progress dialog stops the transfer by its URL and lets the screen
                // sleep again.
                downloader.cancel(status.getDownloadUrl());
                view.setKeepScreenOn(false);
            }
        });
        progressDialog.setOnCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                // Closing first cancels the transfer and then asks for confirmation. The left
                // button, or dismissing the prompt, calls download() again. The right button
                // cancels the progress dialog, which runs the cancel listener above.
                downloader.cancel(status.getDownloadUrl());

                cancelDialog = new ActionDialog(activity);
                cancelDialog.setMessage(activity.getString(R.string.download_cancel_message));
                cancelDialog.setLeftButton(activity.getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        download(status.getDownloadUrl());
                    }
                });
                cancelDialog.setRightButton(activity.getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressDialog.cancel();
                    }
                });
                cancelDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        download(status.getDownloadUrl());
                    }
                });
                cancelDialog.show();
            }
        });
        progressDialog.show();
        download(status.getDownloadUrl());
    }

    /**
     * Entry point. The download starts only from the permission-granted callback, and null is
     * passed as the second argument.
     */
    public void startDownload(EdogStatus status, EdogDownloadCallback listener) {
        currentStatus = status;
        this.listener = listener;
        activity.requestPermissions(() -> beginDownload(status), null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void beginDownload(EdogStatus status) throws Exception {
        showDownloadDialog(status);
    }

}
