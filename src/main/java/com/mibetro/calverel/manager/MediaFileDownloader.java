/*
 * Downloads one device media file with a progress dialog, then registers the saved file as a local
 * media record. startDownload asks for storage permission. Once permission is granted,
 * prepareAndDownload builds the DownloadManager, opens the progress dialog and starts download()
 * for the URL given to the constructor. A non-empty result file goes through
 * CalveRelUtils.processFileObservable and then createRecordTask. After that, the activity's
 * handler shows either the finished dialog or a failure message. lastBytes and lastTime carry
 * speed sampling state between progress callbacks, and dismissDialogs lets the host close both
 * dialogs.
 */
package com.mibetro.calverel.manager;

import android.Manifest;
import android.content.DialogInterface;
import android.view.View;

import com.mibetro.calverel.R;
import com.mibetro.calverel.model.MediaFileItem;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadManager;
import com.mibetro.midrive.download.file.FileNameGenerator2;

import io.reactivex.Observable;
import io.reactivex.internal.functions.Functions;

import java.io.File;

public class MediaFileDownloader {

    BaseDeviceActivity activity;
    ActionDialog cancelDialog;
    HorizontalProgressDialog progressDialog;
    private long lastTime;
    private long lastBytes;
    /**
     * Null until prepareAndDownload runs; download() and the cancel listeners use it, so they
     * depend on storage permission having been granted.
     */
    DownloadManager downloader;
    private MediaFileItem mediaFile;
    /**
     * Holds the constructor's downloadUrl argument, which is the URL passed on to
     * showDownloadDialog.
     */
    private String localPath;
    private View view;

    public MediaFileDownloader(BaseDeviceActivity activity, MediaFileItem mediaFile, String downloadUrl, View root) {
        this.activity = activity;
        this.mediaFile = mediaFile;
        this.localPath = downloadUrl;
        this.view = root;
    }

    /**
     * Starts or restarts the transfer; it needs downloader and progressDialog to exist, which
     * prepareAndDownload ensures.
     */
    final void download(String url) {
        // Resets the speed sample so a restarted transfer takes a new baseline.
        lastBytes = -1;
        lastTime = System.currentTimeMillis();
        downloader.download(url, null, new DownloadListener() {
            @Override
            public void onComplete(final File file) {
                progressDialog.setPercentAndProgress("", 100);
                progressDialog.dismiss();
                view.setKeepScreenOn(false);
                // A missing or empty file stops here with only the dialog closed; no record and no
                // message follow.
                if (file.exists() && file.length() > 0) {
                    Integer deviceType = activity.getDeviceType();
                    // getHasRS() is a nullable Boolean, so null counts as false instead of failing
                    // when unboxed.
                    boolean hasRS = mediaFile.getHasRS() != null && mediaFile.getHasRS();
                    // The file produced by processFileObservable becomes recordFile for
                    // createRecordTask. On success there is a 500 ms wait before notifyFinished.
                    // An error in either step shows the download failure message, and both
                    // outcomes go through activity.handler.
                    CalveRelUtils.processFileObservable(deviceType,
                            file, mediaFile, hasRS, CalveRelUtils.isPrimaryCategory(activity.getPluginName()))
                            .flatMap(recordFile -> createRecordTask(file, recordFile))
                            .subscribe(record -> activity.handler.postDelayed(() ->
                                            notifyFinished(), 500),
                                    throwable -> activity.handler.post(() ->
                                            activity.showSnack(activity.getString(R.string.download_fail))));

                    // Posted only once the record has been added; a failure shows the download
                    // failure message instead.
                }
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
                // The error and no-storage paths close the dialog, let the screen sleep and show a
                // message; no record is created.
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
                // Integer percent; for example, 750 of 1000 bytes gives 75.
                int percents = (int) (100 * progress / total);
                // The first callback after download() only records the baseline.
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
                // A speed is shown only when more than 300 ms have passed and the byte count grew.
                // For example, 150000 bytes in 500 ms gives 1000*150000/500 = 300000 B/s.
                // Otherwise only the bar moves.
                if (speed > 0) {
                    progressDialog.setPercentAndProgress(
                            FileUtil.formatSize(
                                    speed, "B", 1) + "/s",
                            percents);
                } else {
                    progressDialog.setProgress(percents);
                }
            }

            // Adds the record with (short) 0 as its second argument, the resolved file time, and
            // the activity's device channel, module, type and ID.
            private Observable createRecordTask(File file, File recordFile) throws Exception {
               return CalveRelUtils.addLocalMediaItem(
                        file,
                        (short) 0,
                        resolveFileTime(),
                        activity.getDeviceChannel(),
                        activity.getDeviceModule(),
                        activity.getDeviceType(),
                        activity.getDeviceIdOfDevice(), recordFile, true);
            }

            // Runs after a delay, so it checks again that the activity still exists and is not
            // finishing before showing a dialog.
            private void notifyFinished() {
                if (null == activity || activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
                CalveRelUtils.showMediaDownloadDialog(activity, (short) 0);
            }
        }, true);
    }

    /**
     * Uses the media item's own time when it has one, otherwise the current time.
     */
    private Long resolveFileTime() {
        if (null != mediaFile.getFileTime()) {
            return mediaFile.getFileTime();
        } else {
            return System.currentTimeMillis();
        }
    }

    /**
     * Only the name generator is set here; no directory is configured.
     */
    private void initDownloader() {
        downloader = new DownloadManager.Builder(activity)
                .setNameGenerator(new FileNameGenerator2())
                .build();
    }

    private void prepareAndDownload() throws Exception {
        initDownloader();
        showDownloadDialog(localPath);
    }

    /**
     * Each call creates a new progress dialog, and its cancel listener stops the transfer. Closing
     * the dialog cancels the transfer and asks for confirmation. In that prompt, the left button
     * or dismissing it restarts download(url), and the right button cancels the progress dialog.
     */
    private void showDownloadDialog(final String url) {
        progressDialog = new HorizontalProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.dc_downloading));
        progressDialog.setPercentAndProgress("0%", 0);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloader.cancel(url);
            }
        });
        progressDialog.setOnCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                downloader.cancel(url);

                cancelDialog = new ActionDialog(activity);
                cancelDialog.setMessage(activity.getString(R.string.download_cancel_message));
                cancelDialog.setLeftButton(activity.getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        download(url);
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
                        download(url);
                    }
                });
                cancelDialog.show();
            }
        });
        progressDialog.show();
        download(url);
    }

    /**
     * Dismisses the confirmation prompt and cancels the progress dialog rather than dismissing it,
     * so the progress dialog's cancel listener also stops the transfer. Both fields may be null if
     * no download was ever started.
     */
    public void dismissDialogs() {
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * Public entry point; nothing starts until WRITE_EXTERNAL_STORAGE is granted.
     */
    public void startDownload() {
        activity.requestPermissions(() -> {
            prepareAndDownload();
        }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
