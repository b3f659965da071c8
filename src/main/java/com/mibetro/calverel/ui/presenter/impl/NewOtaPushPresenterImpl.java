/*
 * Pushes a firmware file in segments and can resume a partial upload. start() calls
 * prepareUpload(), which shows a LoadingDialog2 and sends a UnitSizeRequest; the reply's first
 * value picks the path: already present, error, or a resume index, while its second value is
 * passed to SegmentUploader as the segment. After a successful upload, checkUpload() verifies the
 * file, and confirming the success dialog sends a final command and finishes the activity. The
 * close button leads through a confirmation to uploadDialog.cancel(), which stops the uploader,
 * and when otaConfig.cancelOtaCgi is set it also calls the cancel endpoint. uploadDialog and
 * alertDialog are shared by all these callbacks.
 */
package com.mibetro.calverel.ui.presenter.impl;

import android.content.DialogInterface;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.ApiUrls;
import com.mibetro.calverel.interactor.cardvapi.CheckSuccessRequest;
import com.mibetro.calverel.interactor.cardvapi.NoArgOkCommandB;
import com.mibetro.calverel.interactor.cardvapi.SegmentUploader;
import com.mibetro.calverel.interactor.cardvapi.StringArgSetInteractor;
import com.mibetro.calverel.interactor.cardvapi.UnitSizeRequest;
import com.mibetro.calverel.model.config.OtaConfig;
import com.mibetro.calverel.ui.activity.FWUpgradeActivity;
import com.mibetro.calverel.ui.presenter.ResultPresenter;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

import java.io.File;

import callback.ResultCallback;
import functions.Consumer;

public class NewOtaPushPresenterImpl implements ResultPresenter {

    private final FWUpgradeActivity activity;
    private final File file;
    private final String fileName;
    private final OtaConfig otaConfig;
    private LoadingDialog2 uploadDialog;
    private ActionDialog alertDialog;
    private long lastBytes;
    private long lastTime;
    private SegmentUploader uploader;
    private boolean cancelled;

    public NewOtaPushPresenterImpl(FWUpgradeActivity activity, OtaConfig otaConfig, File file, String fileName) {
        this.activity = activity;
        this.file = file;
        this.fileName = fileName;
        this.otaConfig = otaConfig;
    }

    /**
     * uploadDialog must be non-null when the reply arrives, as it is after upload(). Both outcomes
     * dismiss it, and only a true response leads to the success dialog.
     */
    public void checkUpload(String fileName) {
        new CheckSuccessRequest(activity, new ResultCallback<Boolean>() {
            @Override
            public void onError(int errcode, String errmsg) {
                uploadDialog.dismiss();
                uploadDialog = null;
                activity.showSnack(activity.getString(R.string.dc_device_ota_push_error_info));
            }

            @Override
            public void onResponse(Boolean response) {
                uploadDialog.dismiss();
                uploadDialog = null;
                if (response) {
                    showSuccessDialog();
                } else {
                    activity.showSnack(activity.getString(R.string.dc_device_ota_push_error_info));
                }

            }
        }).sendRequest(fileName);
    }

    /**
     * startIndex and segment come from prepareUpload(), and segment may be null when the size
     * reply had none.
     */
    public void upload(File file, final String fileName, int startIndex, Integer segment) {
        cancelled = false;
        // A dialog created by prepareUpload() is reused. Its close listener, onProgressCancel,
        // leads to the same confirmation as the one set here.
        if (this.uploadDialog == null || !this.uploadDialog.isShowing()) {
            this.uploadDialog = new LoadingDialog2.Builder()
                    .setIndeterminate(false)
                    .setShowClose(true)
                    .setCloseListener(this::onUploadCancel)
                    .create(activity);
            this.uploadDialog.setMessage(activity.getString(R.string.pushing) + "0%");
            this.uploadDialog.show();
        }
        // The cancel listener is attached only here, so before upload() runs, cancelling the
        // dialog does not reach cancelUpload().
        this.uploadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelUpload();
            }
        });
        // Because the dialog is not cancelable, the back key does not cancel it; only the close
        // confirmation or onPause calls cancel(), and that still fires the listener above.
        this.uploadDialog.setCancelable(false);
        lastBytes = -1;
        lastTime = System.currentTimeMillis();
        cancelled = false;
        activity.setKeepScreenOn(true);
        uploader = new SegmentUploader(activity, new SegmentUploader.UploadListener() {
            @Override
            public void onUploadFinished(boolean success) {
                activity.setKeepScreenOn(false);
                // On success the dialog stays open until the reply to checkUpload() dismisses it.
                if (success) {
                    checkUpload(fileName);
                } else {
                    uploadDialog.dismiss();
                    uploadDialog = null;
                    showFailDialog();
                }
            }

            @Override
            public void onUploadCancelled() {
                activity.setKeepScreenOn(false);
            }

            @Override
            public void onProgress(long total, long uploadSize) {
                if (cancelled)//提前取消直接返回
                    return;
                // The percent is computed in long with the multiplication first; for example, 3 of
                // 12 segments' worth of bytes gives 300 / 12 = 25, shown as the pushing text
                // followed by "25%".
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
                uploadDialog.setProgress(percent);
                uploadDialog.setMessage(activity.getString(R.string.pushing) + percent + "%");
            }
        }, segment);
        // The upload is sent under the target file name taken from otaConfig.
        uploader.upload(file, otaConfig.otaFileName, fileName, startIndex);
    }

    /**
     * The reply is ignored: either outcome only dismisses the activity's progress dialog.
     */
    private void notifyOtaDone() {
        new StringArgSetInteractor(activity, new ResultCallback<Boolean>() {
            @Override
            public void onError(int errcode, String errmsg) {
                activity.dismissProgressDialog();
            }

            @Override
            public void onResponse(Boolean response) {
                activity.dismissProgressDialog();
            }
        }).request(ApiUrls.CANCEL_OTA);
    }

    /**
     * Touching outside does not close this dialog, so the only way out is its button, which leads
     * to doneAndExit().
     */
    private void showSuccessDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = new ActionDialog(activity);
        alertDialog.setTitle(activity.getString(R.string.dc_device_ota_push_success));
        alertDialog.setMessage(activity.getString(R.string.dc_device_hisi_ota_push_success_info));
        alertDialog.setSingleButton(activity.getString(R.string.know), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doneAndExit();
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * The activity finishes only when the final command succeeds; on an error the dialogs are
     * closed and the user stays on the screen.
     */
    private void doneAndExit() {
        activity.showDefaultProgressDialog();
        new NoArgOkCommandB(activity, new ResultCallback<Boolean>() {
            @Override
            public void onError(int errcode, String errmsg) {
                activity.dismissProgressDialog();
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }

            @Override
            public void onResponse(Boolean response) {
                activity.dismissProgressDialog();
                activity.finish();
            }
        }).send();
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
     * Cancelling the upload dialog here reaches cancelUpload() through its listener but does not
     * call notifyOtaDone(), which only the close confirmation does.
     */
    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (uploadDialog != null && uploadDialog.isShowing())
            uploadDialog.cancel();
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
        prepareUpload(file, fileName);
    }

    private void prepareUpload(File file, String fileName) {
        if (this.uploadDialog == null || !this.uploadDialog.isShowing()) {
            this.uploadDialog = new LoadingDialog2.Builder()
                    .setIndeterminate(false)
                    .setShowClose(true)
                    .setCloseListener(this::onProgressCancel)
                    .create(activity);
            this.uploadDialog.setMessage(activity.getString(R.string.pushing) + "0%");
            this.uploadDialog.show();
        }
        // The network binding is done here, before the size request; upload() and checkUpload() do
        // not call it themselves.
        WifiNetworkUtils.bindProcessToWifiNetwork(activity);
        new UnitSizeRequest(activity, new ResultCallback<Pair<Integer, Integer>>() {
            @Override
            public void onError(int errcode, String errmsg) {
                uploadDialog.dismiss();
                uploadDialog = null;
                activity.showSnack(activity.getString(R.string.dc_device_ota_push_error_info));
            }

            @Override
            public void onResponse(Pair<Integer, Integer> status) {
                // The first value drives the branch: -1 shows an already-exists dialog that
                // finishes the activity, and -2 shows an error snack. Values of 0 and above are
                // used as the start index, so a reply of (7, 512) calls upload with index 7 and
                // segment 512.
                if (status != null && status.first != null && status.first >= -2) {
                    if (status.first == -1) {
                        uploadDialog.dismiss();
                        uploadDialog = null;
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        alertDialog = new ActionDialog(activity);
                        alertDialog.setMessage(activity.getString(R.string.dc_device_ota_push_already_exist));
                        alertDialog.setSingleButton(activity.getString(R.string.know), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.finish();
                            }
                        });
                        alertDialog.show();
                    } else if (status.first == -2) {
                        uploadDialog.dismiss();
                        uploadDialog = null;
                        activity.showSnack(activity.getString(R.string.dc_device_ota_push_error_info));
                    } else {
                        upload(file, fileName, status.first, status.second);
                    }
                } else {
                    // A null pair, a null first value or a value below -2 starts from index 0. A
                    // null pair also sends a null segment.
                    upload(file, fileName, 0, status != null ? status.second : null);
                }
            }
        }).sendRequest(fileName);
    }

    private void onProgressCancel(View v) {
        onUploadCancel(v);
    }

    /**
     * The flag is set before cancel() so that progress callbacks arriving afterwards are dropped.
     * uploader is null if no upload has started yet.
     */
    private void cancelUpload() {
        cancelled = true;
        if (uploader != null) {
            uploader.cancel();
        }
    }

    private void onUploadCancel(View v) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = new ActionDialog(activity);
        alertDialog.setMessage(activity.getString(R.string.dc_device_ota_push_cancel));
        alertDialog.setLeftButton(activity.getString(R.string.cancel), null);
        alertDialog.setRightButton(activity.getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uploadDialog != null) {
                    uploadDialog.cancel();
                    // The cancel endpoint is called only when the config enables it and an upload
                    // dialog exists to cancel.
                    if (otaConfig.cancelOtaCgi) {
                        notifyOtaDone();
                    }
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Any open alert is replaced. Retry goes through start(), so the resume index is asked for
     * again rather than reused.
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
