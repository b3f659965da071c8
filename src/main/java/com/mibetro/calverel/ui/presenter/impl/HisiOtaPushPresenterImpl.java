/*
 * Pushes a firmware file in two stages: start() sends a status command, and upload() runs only if
 * the reply allows it. start() shows a progress dialog and sends the model code, MD5, name and
 * segment count, and the reply's "wrong" field picks one of three paths: confirm and verify a file
 * that is already there, resume the upload, or fail. When the upload succeeds, checkUploadResult()
 * queues the same command again to decide between the success and failure dialogs. Every callback
 * shares progressDialog and alertDialog, and each path nulls progressDialog after dismissing it so
 * the next start() builds a fresh one. The failure dialog's retry button re-enters start().
 */
package com.mibetro.calverel.ui.presenter.impl;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.hisicardvapi.FileUploader;
import com.mibetro.calverel.interactor.hisicardvapi.OtaStatusCommand;
import com.mibetro.calverel.model.hisi.HisiOtaStatus;
import com.mibetro.calverel.ui.activity.FWUpgradeActivity;
import com.mibetro.calverel.ui.presenter.ResultPresenter;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

import java.io.File;

import callback.ResultCallback;
import functions.Consumer;

public class HisiOtaPushPresenterImpl implements ResultPresenter {

    private FWUpgradeActivity activity;
    private File file;
    private String fileMd5;
    private long fileSize;
    private String fileName;
    private HorizontalProgressDialog progressDialog;
    private ActionDialog alertDialog;
    private long lastBytes;
    private long lastTime;
    private FileUploader uploader;
    private boolean cancelled;

    public HisiOtaPushPresenterImpl(FWUpgradeActivity activity, File file, String fileName, String fileMd5) {
        this.activity = activity;
        this.file = file;
        this.fileName = fileName;
        this.fileMd5 = fileMd5;
        // A null or missing file gives fileSize 0, and that 0 is what FileUploader.segmentCount
        // receives in both status commands.
        fileSize = file != null && file.exists() ? file.length() : 0;
    }

    private void upload(int startIndex) {
        // When start() already has a dialog showing, it is reused, so the user sees a single
        // dialog from the status query through the upload.
        if (this.progressDialog == null || !this.progressDialog.isShowing()) {
            this.progressDialog = new HorizontalProgressDialog(activity);
            this.progressDialog.setMessage(activity.getString(R.string.dc_device_ota_push_progress_uploading));
            this.progressDialog.setPercentAndProgress("", 0);
            this.progressDialog.show();
        }

        // The listeners are attached here on every call because a dialog created by start() does
        // not have them yet.
        this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelUpload();
            }
        });
        // The close button asks for confirmation first. Its left button does nothing, and
        // confirming calls progressDialog.cancel(), which fires the cancel listener above and so
        // reaches cancelUpload().
        this.progressDialog.setOnCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                if (alertDialog != null && alertDialog.isShowing())
                    alertDialog.dismiss();
                alertDialog = new ActionDialog(activity);
                alertDialog.setMessage(activity.getString(R.string.dc_device_ota_push_cancel));
                alertDialog.setLeftButton(activity.getString(R.string.cancel), null);
                alertDialog.setRightButton(activity.getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (progressDialog != null) {
                            progressDialog.cancel();
                        }
                    }
                });
                alertDialog.show();
            }
        });
        // A lastBytes of -1 means no progress sample has been taken yet, so the first onProgress
        // only records a baseline.
        lastBytes = -1;
        lastTime = System.currentTimeMillis();
        // This is cleared on every call, so a retry after a cancel does not have its progress
        // dropped.
        cancelled = false;
        activity.setKeepScreenOn(true);
        uploader = new FileUploader(activity, new FileUploader.UploadListener() {
            @Override
            public void onFinish(boolean success) {
                activity.setKeepScreenOn(false);
                // On success the progress dialog stays open; checkUploadResult() dismisses it when
                // its reply arrives.
                if (success) {
                    checkUploadResult();
                } else {
                    progressDialog.dismiss();
                    progressDialog = null;
                    showFailDialog();
                }
            }

            @Override
            public void onCancel() {
                activity.setKeepScreenOn(false);
            }

            @Override
            public void onProgress(long total, long uploadSize) {
                if (cancelled)//提前取消直接返回
                    return;
                // The multiplication comes before the division and is done in long, so the percent
                // keeps its precision; for example, 512 of 2048 bytes gives 51200 / 2048 = 25.
                int percent = (int) (uploadSize * 100 / total);
                long speed = 0;
                if (lastBytes < 0) {
                    lastBytes = uploadSize;
                    lastTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - lastTime > 300) {
                    long timeDiffer = System.currentTimeMillis() - lastTime;
                    long bytesDiffer = uploadSize - lastBytes;
                    if (bytesDiffer < 0) {
                        bytesDiffer = 0;
                    }
                    speed = bytesDiffer * 1000 / timeDiffer;
                    lastBytes = uploadSize;
                    lastTime = System.currentTimeMillis();
                }
                // When a speed sample was taken on this call and is above zero, the dialog is
                // updated through setPercentAndProgress with empty text; otherwise only the bar
                // moves, through setProgress.
                if (speed > 0) {
                    progressDialog.setPercentAndProgress("", percent);
                } else {
                    progressDialog.setProgress(percent);
                }
            }
        });
        // The target name comes from the plugin name, and startIndex is the resume point that
        // start() derived from the device reply.
        uploader.start(file, CalveRelUtils.getFirmwareFileName(activity.getPluginName()), fileName, startIndex);
    }

    private void cancelUpload() {
        // The flag is set first so that callbacks racing with cancel() are dropped.
        cancelled = true;
        // uploader is still null if the cancel comes during the status query, before upload() has
        // run.
        if (uploader != null) {
            uploader.cancel();
        }
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
    }

    /**
     * Cancelling the progress dialog here fires its cancel listener if upload() has set one, so
     * leaving the screen stops a running upload.
     */
    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {

    }

    /**
     * The consumer is accepted with true at once, and any exception it throws is only printed.
     */
    @Override
    public void setResultCallback(Consumer<Boolean> confirmCallBack) {
        try {
            confirmCallBack.accept(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void start() {
        if (this.progressDialog == null || !this.progressDialog.isShowing()) {
            this.progressDialog = new HorizontalProgressDialog(activity);
            this.progressDialog.setMessage(activity.getString(R.string.dc_device_ota_push_progress_uploading));
            this.progressDialog.setPercentAndProgress("", 0);
            this.progressDialog.show();
        }
        // The network binding is done here, before the status command; upload() and
        // checkUploadResult() do not call it themselves.
        WifiNetworkUtils.bindProcessToWifiNetwork(activity);
        new OtaStatusCommand(activity, new ResultCallback<HisiOtaStatus>() {
            @Override
            public void onError(int errcode, String errmsg) {
                progressDialog.dismiss();
                progressDialog = null;

                showFailDialog();
            }

            @Override
            public void onResponse(HisiOtaStatus otaStatus) {
                // "uploadfinished" skips the upload entirely: confirming shows the activity's
                // default progress dialog and goes straight to checkUploadResult().
                if (otaStatus != null && "uploadfinished".equals(otaStatus.getWrong())) {
                    //表示固件已存在
                    progressDialog.dismiss();
                    progressDialog = null;
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    alertDialog = new ActionDialog(activity);
                    alertDialog.setMessage(activity.getString(R.string.dc_device_hisi_ota_push_already_exist));
                    alertDialog.setLeftButton(activity.getString(R.string.cancel), null);
                    alertDialog.setRightButton(activity.getString(R.string.confirm), v -> {
                        activity.showDefaultProgressDialog();
                        checkUploadResult();
                    });
                    alertDialog.show();
                } else if (otaStatus == null || TextUtils.isEmpty(otaStatus.getWrong())
                        || "md5check".equals(otaStatus.getWrong())) {
                    //查询断电续传的序列号
                    int startIndex = 0;
                    // An unparseable recv value is swallowed and leaves startIndex at 0.
                    if (otaStatus != null && !TextUtils.isEmpty(otaStatus.getRecv())) {
                        try {
                            startIndex = Integer.valueOf(otaStatus.getRecv());
                        } catch (Exception e) {
                        }
                    }
                    // The reported count is stepped back by one; for example, recv "5" resumes at
                    // index 4, while "1", "0" or no value starts at 0.
                    upload(startIndex > 1 ? startIndex - 1 : 0);
                } else {
                    // Any other "wrong" value is treated as a failure.
                    progressDialog.dismiss();
                    progressDialog = null;
                    showFailDialog();
                }
            }
        }).startOtaWithInt(getOtaModelCode(), fileMd5, fileName, FileUploader.segmentCount(fileSize));
    }

    /**
     * The plugin name maps to a model code, and an unknown name falls back to DR0005, the same
     * code as the first branch.
     */
    private String getOtaModelCode() {
        String otaModelCode = "DR0005";
        if ("MAIHisiCalveRel".equals(activity.getPluginName())) {
            otaModelCode = "DR0005";
        } else if ("MAIHisiMirrorCalveRel".equals(activity.getPluginName())) {
            otaModelCode = "DR0006";
        } else if ("MAIHisiDashCam2".equals(activity.getPluginName())) {
            otaModelCode = "DR0007";
        }
        return otaModelCode;
    }

    /**
     * This sends queueOtaWithInt with the same arguments that start() sent. Both kinds of progress
     * dialog are dismissed because either may be showing: the upload dialog after a transfer, or
     * the activity's default dialog after the already-exists confirmation.
     */
    private void checkUploadResult() {
        new OtaStatusCommand(activity, new ResultCallback<HisiOtaStatus>() {
            @Override
            public void onError(int errcode, String errmsg) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                activity.dismissProgressDialog();
                showFailDialog();
            }

            @Override
            public void onResponse(HisiOtaStatus otaStatus) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                activity.dismissProgressDialog();
                // A null reply, an empty "wrong" field or "uploadfinished" all count as success.
                if (otaStatus == null || TextUtils.isEmpty(otaStatus.getWrong())
                        || "uploadfinished".equals(otaStatus.getWrong())) {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    alertDialog = new ActionDialog(activity);
                    alertDialog.setTitle(activity.getString(R.string.dc_device_ota_push_success));
                    alertDialog.setMessage(activity.getString(R.string.dc_device_hisi_ota_push_success_info));
                    alertDialog.setSingleButton(activity.getString(R.string.know), null);
                    alertDialog.show();
                } else {
                    showFailDialog();
                }
            }
        }).queueOtaWithInt(getOtaModelCode(), fileMd5, fileName, FileUploader.segmentCount(fileSize));
    }

    /**
     * Any open alert is replaced. Retry calls start(), so the resume point is asked for again
     * rather than reused.
     */
    private void showFailDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = new ActionDialog(activity);
        alertDialog.setTitle(activity.getString(R.string.dc_device_hisi_ota_push_fail));
        alertDialog.setMessage(activity.getString(R.string.dc_device_hisi_ota_push_fail_info));
        alertDialog.setLeftButton(activity.getString(R.string.cancel), null);
        alertDialog.setRightButton(activity.getString(R.string.dc_device_hisi_ota_push_retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
        alertDialog.show();
    }
}
