/*
 * Pushes one or two firmware packages from the local download cache to a device, then asks the
 * device to queue the update. The 4G package goes first and the Wi-Fi package second. start calls
 * checkAndPush(0), which asks the device for a resume offset and chunk size. uploadFile then
 * streams the cached file, and on success it calls checkAndPush for the next index; once past the
 * end, finishPush sends the queue command for the last package. The cancelled flag, the uploader
 * and the two dialogs are shared by all callbacks. Any failure offers a retry that restarts at the
 * same index.
 */
package com.mibetro.calverel.ui.presenter.impl;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.hisicardvapi.ApiResourceUploader;
import com.mibetro.calverel.interactor.hisicardvapi.BooleanStatusQuery;
import com.mibetro.calverel.interactor.hisicardvapi.OtaStatusCommand;
import com.mibetro.calverel.model.DBDeviceOtaInfo;
import com.mibetro.calverel.model.config.OtaConfig;
import com.mibetro.calverel.model.hisi.HisiOtaStatus;
import com.mibetro.calverel.ui.activity.FWUpgradeActivity;
import com.mibetro.calverel.ui.presenter.ResultPresenter;
import com.mibetro.calverel.utils.JsonUtils;
import com.mibetro.midrive.base.ui.helper.CloudDownloadHelper;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import callback.ResultCallback;
import functions.Consumer;

public class HisiOta2PushPresenterImpl implements ResultPresenter {
    /**
     * Pair keys that tell the two packages apart; getFileName and getDeviceType map them to config
     * values.
     */
    private static final int TYPE_4G = 1;
    private static final int TYPE_WIFI = 2;
    private final FWUpgradeActivity activity;
    private final CloudDownloadHelper fileCache;
    private final OtaConfig otaConfig;
    /**
     * Push order is insertion order, 4G then Wi-Fi, and the list index is what checkAndPush,
     * uploadFile and showPushFailed pass around.
     */
    private final List<Pair<Integer, DBDeviceOtaInfo>> otaInfos = new ArrayList<>();
    /**
     * Sum of all package sizes, used as the denominator for the combined percentage in onProgress.
     */
    private long totalSize = 0;
    private ActionDialog messageDialog;
    private LoadingDialog2 progressDialog;
    private ApiResourceUploader uploader;
    /**
     * Set by cancelUpload and cleared by start and uploadFile; device and uploader callbacks check
     * it so that late responses after a cancel are ignored.
     */
    private boolean cancelled;
    /**
     * Together with lastProgress, holds the previous rate sample; a lastProgress of -1 means no
     * sample has been taken yet.
     */
    private long lastSampleTime;
    private long lastProgress;

    /**
     * Either info may be null, and the package is then left out of both the list and totalSize.
     */
    public HisiOta2PushPresenterImpl(FWUpgradeActivity activity, OtaConfig otaConfig, CloudDownloadHelper fileCache, DBDeviceOtaInfo wifiOtaInfo, DBDeviceOtaInfo _4gOtaInfo) {
        this.activity = activity;
        this.fileCache = fileCache;
        if (_4gOtaInfo != null) {
            this.otaInfos.add(new Pair<>(TYPE_4G, _4gOtaInfo));
            totalSize += _4gOtaInfo.getFileSize();
        }
        if (wifiOtaInfo != null) {
            this.otaInfos.add(new Pair<>(TYPE_WIFI, wifiOtaInfo));
            totalSize += wifiOtaInfo.getFileSize();
        }
        this.otaConfig = otaConfig;
    }

    /**
     * Reached through the progress dialog's OnCancelListener, for example after the user confirms
     * in showCancelDialog.
     */
    private void cancelUpload() {
        cancelled = true;
        if (uploader != null) {
            uploader.cancel();
        }
    }

    /**
     * Any type other than TYPE_WIFI falls through to the 4G value; getDeviceType does the same.
     */
    private String getFileName(int type) {
        if (type == TYPE_WIFI) {
            return otaConfig.otaFileName;
        }
        return otaConfig.ota4gFileName;
    }

    private String getDeviceType(int type) {
        if (type == TYPE_WIFI) {
            return otaConfig.deviceType;
        }
        return otaConfig.device4GType;
    }

    /**
     * An index past the end means every package has been pushed, so control moves to finishPush.
     */
    private void checkAndPush(int index) {
        if (index >= otaInfos.size()) {
            finishPush();
            return;
        }

        Pair<Integer, DBDeviceOtaInfo> pair = otaInfos.get(index);
        DBDeviceOtaInfo otaInfo = pair.second;
        int type = pair.first;
        String deviceType = otaConfig.deviceType;

        new OtaStatusCommand(activity, new ResultCallback<HisiOtaStatus>() {
            @Override
            public void onResponse(HisiOtaStatus result) {
                if (cancelled) return;
                // The device answers with where to resume (offset) and the chunk size (unitsize),
                // and the upload starts from there.
                if (result != null && result.getOffset() != null && result.getUnitsize() != null) {
                    Long offset = Long.valueOf(result.getOffset());
                    Long unitsize = Long.valueOf(result.getUnitsize());
                    uploadFile(index, offset, unitsize);
                } else if (result != null && "downloaded".equals(result.getWrong())) {
                    handleAlreadyExist(index);
                } else {
                    showPushFailed(index);
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                if (cancelled) return;
                showPushFailed(index);
            }

        }).startOtaWithLong(getDeviceType(type), otaInfo.getVersion(), otaInfo.getFileMd5(), otaInfo.getFileSize());
    }

    /**
     * Confirming cancels the progress dialog, which fires its OnCancelListener and so stops the
     * upload; the left button only closes this dialog.
     */
    private void showCancelDialog() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        messageDialog = new ActionDialog(activity);
        messageDialog.setMessage(activity.getString(R.string.dc_device_ota_push_cancel));
        messageDialog.setLeftButton(activity.getString(R.string.cancel), null);
        messageDialog.setRightButton(activity.getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            }
        });
        messageDialog.show();
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        if (messageDialog != null) {
            messageDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * Closes any open message dialog, including a failure or success prompt, when the screen comes
     * back.
     */
    @Override
    public void onResume(LifecycleOwner owner) {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
    }

    /**
     * Sends the queue command for the last package in the list. If the device still reports an
     * offset and chunk size, that package is uploaded again. A non-empty error other than
     * "downloaded" counts as a failure. The success branch covers everything else: a null result,
     * an empty error, or "downloaded".
     */
    private void finishPush() {
        int last = otaInfos.size() - 1;
        Pair<Integer, DBDeviceOtaInfo> pair = otaInfos.get(last);
        DBDeviceOtaInfo otaInfo = pair.second;
        int type = pair.first;

        new OtaStatusCommand(activity, new ResultCallback<HisiOtaStatus>() {
            @Override
            public void onResponse(HisiOtaStatus result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                activity.dismissProgressDialog();
                if (result != null && result.getOffset() != null && result.getUnitsize() != null) {
                    Long offset = Long.valueOf(result.getOffset());
                    Long unitsize = Long.valueOf(result.getUnitsize());
                    uploadFile(last, offset, unitsize);
                } else if (result != null && !TextUtils.isEmpty(result.getWrong()) && !"downloaded".equals(result.getWrong())) {
                    showPushFailed(last);
                } else {
                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }
                    messageDialog = new ActionDialog(activity);
                    messageDialog.setTitle(activity.getString(R.string.dc_device_ota_push_success));
                    messageDialog.setMessage(activity.getString(R.string.dc_device_hisi_ota_push_success_info));
                    messageDialog.setSingleButton(activity.getString(R.string.know), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Sends the exit broadcast before closing this screen.
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action.exit.devcice"));
                            activity.finish();
                        }
                    });
                    messageDialog.show();
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                activity.dismissProgressDialog();
                showPushFailed(last);
            }

        }).queueOtaWithLong(getDeviceType(type), otaInfo.getVersion(), otaInfo.getFileMd5(), otaInfo.getFileSize());
    }

    /**
     * With a single package, the user must confirm before the queue step runs. With two packages,
     * the next index is pushed without asking; if this was the last one, checkAndPush(index + 1)
     * ends in finishPush.
     */
    private void handleAlreadyExist(int index) {
        if (otaInfos.size() == 1) {
            dismissDialogs();
            // the package is already on the device
            messageDialog = new ActionDialog(activity);
            messageDialog.setMessage(activity.getString(R.string.dc_device_hisi_ota_push_already_exist));
            messageDialog.setLeftButton(activity.getString(R.string.cancel), null);
            messageDialog.setRightButton(activity.getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.showDefaultProgressDialog();
                    finishPush();
                }
            });
            messageDialog.show();
        } else {
            Pair<Integer, DBDeviceOtaInfo> pair = otaInfos.get(index);
            checkAndPush(index + 1);
        }
    }

    /**
     * The close buttons from start and from uploadFile lead to the same confirmation dialog.
     */
    private void onStartCancelClick(View view) {
        showCancelDialog();
    }

    private void onUploadCancelClick(View view) {
        showCancelDialog();
    }

    /**
     * Retry calls checkAndPush again at the same index, so the device is asked for a fresh offset
     * rather than resuming locally. The progress dialog is set to null here so that uploadFile
     * builds a new one.
     */
    private void showPushFailed(final int index) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
            messageDialog = null;
        }
        messageDialog = new ActionDialog(activity);
        messageDialog.setTitle(activity.getString(R.string.dc_device_hisi_ota_push_fail));
        messageDialog.setMessage(activity.getString(R.string.dc_device_hisi_ota_push_fail_info));
        messageDialog.setLeftButton(activity.getString(R.string.cancel), null);
        messageDialog.setRightButton(activity.getString(R.string.dc_device_hisi_ota_push_retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAndPush(index);
            }
        });
        messageDialog.show();
    }

    /**
     * Reuses the progress dialog if it is still showing; otherwise it builds one whose close
     * button leads to the cancel confirmation.
     */
    private void uploadFile(final int index, final Long offset, final Long unitsize) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new LoadingDialog2.Builder()
                    .setIndeterminate(false)
                    .setShowClose(true)
                    .setCloseListener(this::onUploadCancelClick)
                    .create(activity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(activity.getString(R.string.pushing) + "0%");
            progressDialog.show();
        }
        // Set on every call, so a dialog built by start or built here both stop the upload when
        // cancelled.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                cancelUpload();
            }
        });

        Pair<Integer, DBDeviceOtaInfo> pair = otaInfos.get(index);

        DBDeviceOtaInfo otaInfo = pair.second;

        // bytes of the files pushed before this one
        long baseOffset = 0;
        // Example: at index 1 with a 40 MB 4G package first, baseOffset is 40 MB. Progress from
        // this upload is added on top of it so the percentage covers both files.
        for (int i = 0; i < index; i++) {
            Pair<Integer, DBDeviceOtaInfo> temp = otaInfos.get(i);
            DBDeviceOtaInfo tempInfo = temp.second;
            baseOffset += tempInfo.getFileSize();
        }

        int type = pair.first;
        LogUtils.e("push ", " start  " + JsonUtils.toJson(pair.second) + " " + index + " " + offset + " cur " + baseOffset);
        File cacheFile = fileCache.getCacheFile(otaInfo.getFileUrl());
        lastProgress = -1L;
        lastSampleTime = System.currentTimeMillis();
        // Cleared so that callbacks for this new upload are not dropped after a previous cancel.
        cancelled = false;
        // The screen stays on while bytes are moving, and onFinish and onCancel switch it back
        // off.
        activity.setKeepScreenOn(true);
        final long startOffset = baseOffset;
        uploader = new ApiResourceUploader(activity, new ApiResourceUploader.UploadListener() {
            @Override
            public void onProgress(long len,  long progress) {
                if (cancelled) return;

                // Example: 4G is 40 MB, Wi-Fi is 60 MB, and the Wi-Fi upload is at 30 MB, giving
                // (40+30)*100/100 = 70 %. Integer division truncates.
                long tmpProgress = startOffset + progress;
                LogUtils.e("push ", " len " + len + "  pro " + progress + " tmpProgress " + tmpProgress);
                int p = (int) (tmpProgress * 100 / totalSize);

                // The first callback only records a baseline; after that, a rate is taken once
                // more than 300 ms have passed, so timeDiff is never zero.
                if (lastProgress < 0) {
                    lastProgress = progress;
                    lastSampleTime = System.currentTimeMillis();
                }else if (System.currentTimeMillis() - lastSampleTime > 300) {
                    long timeDiff = System.currentTimeMillis() - lastSampleTime;
                    long sizeDiff = progress - lastProgress;
                    // Clamped so that a smaller reported progress, such as after a restart, never
                    // gives a negative rate.
                    if (sizeDiff < 0) sizeDiff = 0;
                    // Bytes per second, for example 600000 bytes over 400 ms gives 1500000.
                    long transferRate = (sizeDiff * 1000) / timeDiff;
                    lastProgress = progress;
                    lastSampleTime = System.currentTimeMillis();
                }

                progressDialog.setProgress(p);
                progressDialog.setMessage(activity.getString(R.string.pushing) + p + "%");
            }

            @Override
            public void onFinish(boolean success) {
                // Success moves on to the next package; failure shows the retry dialog for this
                // index.
                activity.setKeepScreenOn(false);
                if (success) {
                    checkAndPush(index + 1);
                } else {
                    showPushFailed(index);
                }
            }

            @Override
            public void onCancel() {
                activity.setKeepScreenOn(false);
            }
        });
        // The cached copy is found by its download URL and sent under the device-side file name,
        // starting at the offset the device reported.
        uploader.start(activity, cacheFile, getFileName(type), otaInfo.getFileMd5(), offset, unitsize);
    }

    /**
     * Clears the progress dialog reference but keeps messageDialog, which handleAlreadyExist
     * replaces right after.
     */
    void dismissDialogs() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
    }

    @Override
    public void start() {
        // Routes this process's traffic over Wi-Fi before any device command is sent.
        WifiNetworkUtils.bindProcessToWifiNetwork(activity);
        cancelled = false;
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new LoadingDialog2.Builder()
                    .setIndeterminate(false)
                    .setShowClose(true)
                    .setCloseListener(this::onStartCancelClick)
                    .create(activity);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    cancelUpload();
                }
            });
            progressDialog.setMessage(activity.getString(R.string.pushing) + "0%");
            progressDialog.show();
        }
        checkAndPush(0);
    }

    @Override
    public void setResultCallback(Consumer<Boolean> callback) {
        new BooleanStatusQuery(activity, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                try {
                    callback.accept(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                try {
                    callback.accept(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).fetchBooleanStatus();
    }

    /**
     * These lifecycle hooks need no work here; cleanup happens only in onDestroy and onResume.
     */
    @Override
    public void onCreate(LifecycleOwner owner) {

    }

    @Override
    public void onStart(LifecycleOwner owner) {

    }

    @Override
    public void onPause(LifecycleOwner owner) {

    }

    @Override
    public void onStop(LifecycleOwner owner) {

    }
}
