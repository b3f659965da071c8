/*
 * Pushes an EdogStatus data package to the connected device and reports the result.
 * onStatusChanged stores the status, shows a progress dialog and sends an EdogPushRequest with
 * first argument "0". A reply with offset and unitsize starts an ApiResourceUploader from
 * startUpload. A transmitted upload leads to requestPushFile, which sends "1" and either uploads
 * again or records success when the reply's right field is "update". The fields progressDialog,
 * messageDialog, pushTask and cancelled are shared by all these callbacks; progressDialog is set
 * to null after every dismiss so the next step builds a new one.
 */
package com.mibetro.calverel.ui.presenter.impl;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwner;

import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.hisicardvapi.ApiResourceUploader;
import com.mibetro.calverel.interactor.hisicardvapi.EdogPushRequest;
import com.mibetro.calverel.manager.EdogStatusStore;
import com.mibetro.calverel.model.EdogStatus;
import com.mibetro.calverel.model.hisi.HisiEdogPushFile;
import com.mibetro.calverel.ui.activity.menusetting.old.hisi.ElectronicDogCacheProvinceActivity;
import com.mibetro.calverel.ui.presenter.EdogStatusListener;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

import java.io.File;

import callback.ResultCallback;

public class ElectronicDogDataPushPresenterImpl implements EdogStatusListener {

    private ElectronicDogCacheProvinceActivity activity;

    /**
     * Kept after onStatusChanged so the retry button, startUpload and requestPushFile all reuse
     * the same adcode, version, size, md5 and file path.
     */
    private EdogStatus edogStatus;
    /**
     * Reused while it is showing and rebuilt when it is null or hidden; every failure or finish
     * path dismisses it and sets it to null.
     */
    private HorizontalProgressDialog progressDialog;
    /**
     * At most one message dialog is tracked; each new one dismisses the previous one if it is
     * showing.
     */
    private ActionDialog messageDialog;

    public ElectronicDogDataPushPresenterImpl(ElectronicDogCacheProvinceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(LifecycleOwner owner) {

    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        // Closes any dialogs this presenter still holds so none outlives the activity.
        if (null != messageDialog) messageDialog.dismiss();
        if (null != progressDialog && progressDialog.isShowing()) progressDialog.cancel();
    }

    @Override
    public void onStatusChanged(EdogStatus edogStatus) {
        this.edogStatus = edogStatus;
        // On a retry from the fail dialog, progressDialog was already set to null, so a fresh
        // dialog is built at 0%.
        if (null == progressDialog || !progressDialog.isShowing()) {
            progressDialog = new HorizontalProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.wheel_path_push));
            progressDialog.setPercentAndProgress("", 0);
            progressDialog.show();
        }
        // Called before the request is sent, so the request runs after the process is bound.
        WifiNetworkUtils.bindProcessToWifiNetwork(activity);
        // The first request argument is "0" here and "1" in requestPushFile; the other four come
        // from edogStatus.
        new EdogPushRequest(activity, new ResultCallback<HisiEdogPushFile>() {
            @Override
            public void onResponse(HisiEdogPushFile hisiEdogPushFile) {
                // An upload is started only when both offset and unitsize are present; for example
                // "0" and "4096" give startUpload(0, 4096). Long.valueOf throws
                // NumberFormatException on non-numeric text.
                if (hisiEdogPushFile != null && hisiEdogPushFile.getOffset() != null && hisiEdogPushFile.getUnitsize() != null) {
                    Long uploadOffset = Long.valueOf(hisiEdogPushFile.getOffset());
                    Long uploadUnitSize = Long.valueOf(hisiEdogPushFile.getUnitsize());
                    startUpload(uploadOffset, uploadUnitSize);
                } else if (hisiEdogPushFile != null) {
                    String wrong = hisiEdogPushFile.getWrong();
                    // The wrong code picks the message: "md5check" and any unknown code show the
                    // retryable fail dialog, "flash" reports full space, "packver" reports that
                    // the data already exists, and "busy" reports that an install is running.
                    if (!TextUtils.isEmpty(wrong) && "md5check".equals(wrong)) {
                        showPushFailDialog();
                    } else if (!TextUtils.isEmpty(wrong) && "flash".equals(wrong)) {
                        Toast.makeText(activity, R.string.electronic_dog_space_full, Toast.LENGTH_SHORT).show();
                    } else if (!TextUtils.isEmpty(wrong) && "packver".equals(wrong)) {
                        showExistedToast();
                    } else if (!TextUtils.isEmpty(wrong) && "busy".equals(wrong)) {
                        Toast.makeText(activity, R.string.electreonic_dog_installing, Toast.LENGTH_SHORT).show();
                    } else {
                        showPushFailDialog();
                    }
                    // Only reached for a non-null reply, so a null reply leaves the progress
                    // dialog showing.
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // A transport failure closes the dialog and offers a retry, which starts again
                // from the "0" request.
                progressDialog.dismiss();
                progressDialog = null;
                showPushFailDialog();
            }

        }).request("0", String.valueOf(edogStatus.getAdcode()), edogStatus.getVersion(), String.valueOf(edogStatus.getSize()), edogStatus.getMd5());
    }

    @Override
    public void onStart(LifecycleOwner owner) {
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        // A leftover confirmation or fail dialog is closed when the screen comes back.
        if (null != messageDialog && messageDialog.isShowing())
            messageDialog.dismiss();
        // cancel() also fires the cancel listener set in startUpload, so it is skipped while an
        // upload is running.
        if (null != progressDialog && progressDialog.isShowing() && (null == pushTask || cancelled))
            progressDialog.cancel();
    }

    @Override
    public void onPause(LifecycleOwner owner) {

    }

    @Override
    public void onStop(LifecycleOwner owner) {

    }

    /**
     * The retry button calls onStatusChanged with the stored edogStatus, so the whole sequence
     * restarts from the first request.
     */
    private void showPushFailDialog() {
        if (null != messageDialog && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        messageDialog = new ActionDialog(activity);
        messageDialog.setTitle(activity.getString(R.string.dc_device_hisi_ota_push_fail));
        messageDialog.setMessage(activity.getString(R.string.dc_device_hisi_ota_push_fail_info));
        messageDialog.setLeftButton(activity.getString(R.string.cancel), null);
        messageDialog.setRightButton(activity.getString(R.string.dc_device_hisi_ota_push_retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStatusChanged(edogStatus);
            }
        });
        messageDialog.show();
    }

    private void showExistedToast() {
        Toast.makeText(activity, R.string.electreonic_dog_existed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Non-null only while an upload is running; onFinish sets it back to null, and onResume uses
     * it to decide whether it may cancel the dialog.
     */
    private ApiResourceUploader pushTask;
    /**
     * Set by cancelPush and cleared at each startUpload, so late progress callbacks after a cancel
     * do not touch the dialog.
     */
    private boolean cancelled;
    /**
     * -1 means no sample has been taken yet; onProgress takes its first sample as the baseline.
     */
    private long lastBytes;
    private long lastTime;

    /**
     * Listeners are attached again on every call because the dialog may have been rebuilt since
     * the last upload.
     */
    private void startUpload(Long offset, Long unitSize) {
        if (null == progressDialog || !progressDialog.isShowing()) {
            progressDialog = new HorizontalProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.wheel_path_push));
            progressDialog.setPercentAndProgress("", 0);
            progressDialog.show();
        }
        // The close confirmation, and onResume once no upload is running, reach cancelPush through
        // this listener.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelPush();
            }
        });

        // Closing the dialog asks for confirmation first. Confirming calls cancel(), which fires
        // the cancel listener above and reaches cancelPush.
        progressDialog.setOnCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                if (messageDialog != null && messageDialog.isShowing()) {
                    messageDialog.dismiss();
                }
                messageDialog = new ActionDialog(activity);
                messageDialog.setMessage(activity.getString(R.string.electronic_dog_is_cancel_push));
                messageDialog.setLeftButton(activity.getString(R.string.cancel), null);
                messageDialog.setRightButton(activity.getString(R.string.confirm), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (progressDialog != null) {
                            progressDialog.cancel();
                        }

                    }
                });
                messageDialog.show();

            }
        });

        // Resets the speed sampling and the cancel flag, so a second upload from requestPushFile
        // starts clean.
        lastBytes = -1;
        lastTime = System.currentTimeMillis();
        cancelled = false;
        // The screen stays on for the upload; onFinish and onCancel both turn this off.
        activity.setScreenKeepOn(true);
        pushTask = new ApiResourceUploader(activity, new ApiResourceUploader.UploadListener() {
            @Override
            public void onFinish(boolean isTransmit) {
                activity.setScreenKeepOn(false);
                pushTask = null;
                // A transmitted file is followed by the "1" request to learn what the device did;
                // anything else ends with the retry dialog.
                if (isTransmit) {
                    requestPushFile();
                } else {
                    progressDialog.dismiss();
                    progressDialog = null;
                    showPushFailDialog();
                }
            }

            @Override
            public void onProgress(long totalLength, long uploadLength) {
                if (cancelled) {
                    return;
                }
                // Example: 2,500,000 of 10,000,000 bytes gives 25. A totalLength of 0 would throw
                // ArithmeticException.
                int percent = (int) (uploadLength * 100 / totalLength);
                long kb;
                if (lastBytes < 0) {
                    lastBytes = uploadLength;
                    lastTime = System.currentTimeMillis();
                    kb = 0;
                } else {
                    // The rate is sampled only after more than 300 ms. For example, 600,000 bytes
                    // over 500 ms gives 600000*1000/500 = 1,200,000 per second; in between, kb
                    // stays 0.
                    if (System.currentTimeMillis() - lastTime > 300) {
                        long duration = System.currentTimeMillis() - lastTime;
                        long bytes = uploadLength - lastBytes;
                        // A drop in uploadLength is clamped to zero, so the rate is never
                        // negative.
                        if (bytes < 0) {
                            bytes = 0;
                        }
                        kb = bytes * 1000 / duration;
                        lastBytes = uploadLength;
                        lastTime = System.currentTimeMillis();
                    } else {
                        kb = 0;
                    }
                }
                // kb only chooses which dialog setter receives the percent; the rate itself is
                // never passed to the dialog.
                if (kb > 0) {
                    progressDialog.setPercentAndProgress("", percent);
                } else {
                    progressDialog.setProgress(percent);
                }
            }

            @Override
            public void onCancel() {
                activity.setScreenKeepOn(false);
            }
        });
        // Uploads the local file at edogStatus's path under a name derived from the plugin name,
        // with the device-supplied offset and unit size.
        pushTask.start(activity, new File(edogStatus.getFilePath()), CalveRelUtils.getFirmwareFileName(activity.getPluginName()), edogStatus.getMd5(), offset, unitSize);
    }

    /**
     * The flag is set before the uploader is cancelled so that any progress callback still
     * arriving returns early.
     */
    private void cancelPush() {
        cancelled = true;
        if (null != pushTask) {
            pushTask.cancel();
        }
    }

    /**
     * Both outcomes close this presenter's dialog and the activity's own progress dialog before
     * acting on the reply.
     */
    private void requestPushFile() {
        new EdogPushRequest(activity, new ResultCallback<HisiEdogPushFile>() {
            @Override
            public void onResponse(HisiEdogPushFile hisiEdogPushFile) {
                if (null != progressDialog) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                activity.dismissProgressDialog();
                if (hisiEdogPushFile != null && hisiEdogPushFile.getOffset() != null && hisiEdogPushFile.getUnitsize() != null) {
                    Long uploadOffset = Long.valueOf(hisiEdogPushFile.getOffset());
                    Long uploadUnitSize = Long.valueOf(hisiEdogPushFile.getUnitsize());
                    // If the device asks for more data, the upload continues with a new progress
                    // dialog built by startUpload.
                    startUpload(uploadOffset, uploadUnitSize);
                } else if (hisiEdogPushFile != null && "update".equals(hisiEdogPushFile.getRight())) {
                    // Success reloads the version shown by the activity and saves edogStatus to
                    // EdogStatusStore with 1. Any other non-null reply ends silently.
                    activity.loadEdogVersion();
                    EdogStatusStore.getInstance(activity).save(edogStatus, 1);
                    Toast.makeText(activity, R.string.electronic_data_push_success, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (null != progressDialog) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                activity.dismissProgressDialog();
                showPushFailDialog();
            }
        }).request("1", String.valueOf(edogStatus.getAdcode()), edogStatus.getVersion(), String.valueOf(edogStatus.getSize()), edogStatus.getMd5());
    }
}
