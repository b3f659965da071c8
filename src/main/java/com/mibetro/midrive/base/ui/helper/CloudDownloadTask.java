/*
 * Downloads a list of files one after another through a DownloadManager while showing a progress
 * dialog. start totals the file sizes, optionally asks for storage permission, and calls
 * startWithNetworkCheck, which checks connectivity and cellular consent before calling
 * downloadFrom(0). downloadFrom starts the file at an index with a CloudDownloadListener. That
 * listener calls downloadFrom again for the next index, retries, or defers to handleDownloadError.
 * The task and its listeners share retryCount, mobileDataConfirmed, progressDialog and activity,
 * so their changes affect the whole batch.
 */
package com.mibetro.midrive.base.ui.helper;

import android.Manifest;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.model.DownloadInfo;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;
import com.mibetro.midrive.download.DownloadManager;
import com.mibetro.midrive.download.file.FileNameGenerator2;

import java.io.File;
import java.util.List;

import androidx.annotation.NonNull;

public class CloudDownloadTask {

    private static final String TAG = "CloudDownloadTaskV2";
    CustomActivity activity;

    /**
     * Automatic retries used since the last progress report. A retry happens only while this is
     * below 1, and CloudDownloadListener.onProgress resets it to 0.
     */
    int retryCount = 0;

    private DownloadManager task;
    private FileNameGenerator2 fileNameGenerator;
    private int threadCount;
    private boolean requireStoragePermission;
    private String saveDir;
    /**
     * Created when index 0 starts, and set back to null 200 ms after the batch succeeds, so the
     * next batch builds a new dialog.
     */
    LoadingDialog2 progressDialog;
    private List<DownloadInfo> downloadInfos;
    /**
     * Index of the file in progress, read by stopDownload to pick the URL to cancel.
     */
    private int currentIndex;

    /**
     * When true, a cellular connection makes startWithNetworkCheck ask the user before
     * downloading.
     */
    private boolean showMobileAlert = true;
    /**
     * Set when the user accepts cellular data, or when startWithNetworkCheck proceeds without
     * asking. Retries over cellular require it.
     */
    boolean mobileDataConfirmed;

    public CloudDownloadTask(CustomActivity activity,String saveDir,int threadCount,boolean requireStoragePermission){
        this.activity = activity;
        this.saveDir = saveDir;
        this.threadCount = threadCount;
        this.requireStoragePermission = requireStoragePermission;
    }

    /**
     * Confirming stops the current file and closes the progress dialog. The cancel button only
     * closes this confirmation, and the download keeps running.
     */
    private void showCancelConfirm() {
        ActionDialog actionDialog = new ActionDialog(activity);
        actionDialog.setMessage(activity.getString(R.string.download_cancel_confirm));
        actionDialog.setLeftButton(activity.getString(R.string.cancel), v -> actionDialog.dismiss());
        actionDialog.setRightButton(activity.getString(R.string.confirm), v -> {
            stopDownload();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        });
        actionDialog.show();
    }

    /**
     * Without internet, the batch is not started and only a snackbar is shown. On cellular with
     * the alert enabled, the download starts only from the confirm button; the cancel button has a
     * null listener, so nothing starts.
     */
    private void startWithNetworkCheck(long totalSize, List<DownloadInfo> infos,
                                       DownloadCallback callback, int type) {
        if (!WifiNetworkUtils.hasInternetAccess()) {
            setKeepScreenOn(false);
            activity.showSnack(activity.getString(R.string.net_error));
            return;
        }
        if (showMobileAlert && WifiNetworkUtils.isCellularConnected()) {
            ActionDialog actionDialog = new ActionDialog(activity);
            actionDialog.setMessage(activity.getString(R.string.download_4g_alert));
            actionDialog.setLeftButton(activity.getString(R.string.cancel), null);
            actionDialog.setRightButton(activity.getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mobileDataConfirmed = true;
                    downloadFrom(0, totalSize, infos, callback, type);
                }
            });
            actionDialog.show();
            return;
        }
        mobileDataConfirmed = true;
        downloadFrom(0, totalSize, infos, callback, type);
    }

    /**
     * First tries one automatic retry under the same conditions as CloudDownloadListener.onError.
     * If that is not possible, it clears the keep-screen-on flag and shows a dialog, unless the
     * activity is finishing or destroyed.
     */
    final void handleDownloadError(int index, List<DownloadInfo> infos,
                                   long totalSize, DownloadCallback callback, int type) {
        boolean retried = false;
        if (retryCount < 1) {
            if (WifiNetworkUtils.hasInternetAccess()
                    && (mobileDataConfirmed || !WifiNetworkUtils.isCellularConnected())) {
                retryCount++;
                retried = true;
                LogUtils.error(TAG, " onError retry!!");
                downloadFrom(index, totalSize, infos, callback, type);
            }
        }
        if (!retried) {
            setKeepScreenOn(false);
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            ActionDialog actionDialog = new ActionDialog(activity);
            ActionDialog jumpDialog = actionDialog;
            // Without internet, a single acknowledge button closes the progress dialog and the
            // batch stops.
            if (!WifiNetworkUtils.hasInternetAccess()) {
                jumpDialog.setMessage(activity.getString(R.string.net_error));
                jumpDialog.setSingleButton(activity.getString(R.string.know), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
            } else {
                String name = fileNameGenerator.generate(infos.get(index).url);
                // Shows only the part after the last separator. For example, a generated "a/b.mp4"
                // yields "b.mp4" followed by the failure text. With no separator, lastIndexOf
                // gives -1 and the whole name is kept.
                jumpDialog.setMessage(name.substring(name.lastIndexOf(File.separator) + 1) + activity.getString(R.string.download_fail));
                // On the last file there is nothing to skip to, so the left button just closes the
                // progress dialog. Otherwise it resets the bar and skips to the next index.
                if (index + 1 >= infos.size()) {
                    jumpDialog.setLeftButton(activity.getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                } else {
                    jumpDialog.setLeftButton(activity.getString(R.string.jump), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (progressDialog != null) {
                                progressDialog.setProgress(0);
                            }
                            downloadFrom(index + 1, totalSize, infos, callback, type);
                        }
                    });
                }
                // Retry restarts the same index without resetting retryCount. A further error
                // therefore comes straight back to this dialog unless progress was reported in
                // between.
                jumpDialog.setRightButton(activity.getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadFrom(index, totalSize, infos, callback, type);
                    }
                });
            }
            jumpDialog.show();
        }
    }


    /**
     * The DownloadManager is built only on the first call and is reused afterwards. It writes
     * under the app subdirectory named by saveDir, with threadCount passed as its file count
     * limit.
     */
    private void initTask() {
        fileNameGenerator = new FileNameGenerator2();
        if (task == null) {
            task = new DownloadManager.Builder(activity)
                    .setDirectory(new File(FileUtil.getAppSubDirPath(saveDir)))
                    .setFileCountLimit(threadCount)
                    .setNameGenerator(fileNameGenerator)
                    .build();
        }
    }

    final void setKeepScreenOn(boolean keep) {
        if (keep) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * An index past the end means every file finished. The callback gets onSuccess, and the dialog
     * shows 100% with a success icon, then is dismissed 200 ms later. If no dialog exists, only
     * the screen flag is cleared.
     */
    final void downloadFrom(int index, long totalSize, List<DownloadInfo> infos, @NonNull DownloadCallback callback, int type) {
        if (index >= infos.size()) {
            callback.onSuccess();
            if (progressDialog == null) {
                setKeepScreenOn(false);
                return;
            }
            progressDialog.setProgress(100);
            progressDialog.showError(R.drawable.base_ic_success, activity.getString(R.string.download_success));
            if (activity != null) {
                activity.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        progressDialog = null;
                        setKeepScreenOn(false);
                    }
                }, 200);
            }
        } else {
            currentIndex = index;
            DownloadInfo downloadInfo = infos.get(index);
            // The dialog is set up only when index 0 starts, so retries and skips of later files
            // reuse it unchanged. Back-press cancel is disabled, and the close button goes through
            // showCancelConfirm.
            if (index == 0) {
                if (progressDialog == null) {
                    progressDialog = new LoadingDialog2.Builder().setIndeterminate(false).setShowClose(true)
                            .setCloseListener(this::onCancelClick).create(activity);
                }
                progressDialog.setMessage(activity.getString(R.string.downloading2));
                progressDialog.setCancelable(false);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        stopDownload();
                    }
                });
                progressDialog.setProgress(0);
                if (type == 1) {
                    progressDialog.setMessage(activity.getString(R.string.file_download_progress, "1"));
                } else {
                    progressDialog.setMessage(activity.getString(R.string.file_download_progress_multiple, "1", String.valueOf(infos.size())));
                }
                progressDialog.show();
            }
            // For example, sizes 100, 200 and 300 with index 2 give offsetSize 300.
            long offsetSize = 0;
            for (int i = 0; i < index; i++) {
                offsetSize += infos.get(i).fileSize;
            }
            LogUtils.info(TAG, " startDownload url " + downloadInfo.url);
            task.download(downloadInfo.url, downloadInfo.md5, new CloudDownloadListener(this, downloadInfo, type,
                            infos, offsetSize, totalSize, index, callback)
                    , true);
        }
    }

    /**
     * Totals the sizes first. With type 1 and several files, a total of 0 would make the listener
     * divide by zero, so the batch fails here before any dialog appears. A single file is always
     * treated as type 1.
     */
    public void start(List<DownloadInfo> infos, @NonNull DownloadCallback callback, int type) {
        initTask();
        downloadInfos = infos;
        long totalSize = 0;
        for (DownloadInfo downloadInfo : infos) {
            totalSize += downloadInfo.fileSize;
        }
        if (totalSize == 0 && type == 1 && infos.size() > 1) {
            callback.onFailure("type is 1 but files total size is 0  ");
            return;
        }
        if (infos.size() == 1) {
            type = 1;
        }
        if (requireStoragePermission) {
            // Copied into effectively final locals for the lambda. If permission is denied, the
            // empty callback runs and the batch never starts.
            long capturedSize = totalSize;
            int capturedType = type;
            activity.requestPermissions(() -> startWithNetworkCheck(capturedSize, infos, callback,
                    capturedType), () -> {
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            startWithNetworkCheck(totalSize, infos, callback, type);
        }
    }

    /**
     * Cancels only the file at currentIndex. It does nothing if start has not run.
     */
    public void stopDownload() {
        if (downloadInfos != null && currentIndex < downloadInfos.size()) {
            DownloadInfo downloadInfo = downloadInfos.get(currentIndex);
            String url = downloadInfo.url;
            if (task != null) {
                LogUtils.error(TAG, "stopDownload: " + url + " result :" + task.cancel(url));
            }
        }
    }

    private void onCancelClick(View v) {
        showCancelConfirm();
    }


    /**
     * onFileDownloaded fires for each completed file, onSuccess fires once after the last one, and
     * onFailure gets a short reason: cancelled, storage unavailable, or a zero total size.
     */
    public interface DownloadCallback {
        void onSuccess();

        void onFailure(String message);

        void onFileDownloaded(File file);
    }

    /**
     * Must be set before start to affect the cellular prompt.
     */
    public void setShowMobileAlert(boolean showMobileAlert) {
        this.showMobileAlert = showMobileAlert;
    }

}
