/*
 * Drives pushing a firmware image to the device from FWUpgradeActivity. start picks a route by
 * extension. A .zip goes through uploadZip, which shows the progress dialog and hands extraction
 * to FirmwareFileScanner on a new thread. Anything else goes straight to uploadFile, which wires
 * the dialog's cancel and close handling and starts a FilePusher whose events land in
 * UploadCallback. The helper classes in this package read and replace the package-private fields
 * directly, so the dialogs, firmwareFile, cancelled, lastBytes and lastTime are shared state.
 * After a successful push the flow can end in showShutdownDialog and sendShutdown.
 */
package com.mibetro.calverel.ui.presenter.impl;

import android.content.DialogInterface;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.cardvapi.FilePusher;
import com.mibetro.calverel.interactor.cardvapi.NoArgOkCommandB;
import com.mibetro.calverel.ui.activity.FWUpgradeActivity;
import com.mibetro.calverel.ui.presenter.ResultPresenter;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

import java.io.File;

import callback.ResultCallback;
import functions.Consumer;

public class OtaPushPresenterImpl implements ResultPresenter {

    FWUpgradeActivity activity;
    /**
     * Extracted image chosen by FirmwareFileScanner; it stays null when the source is not a zip,
     * so onDestroy then deletes nothing.
     */
    File firmwareFile;
    HorizontalProgressDialog progressDialog;
    ActionDialog messageDialog;
    /**
     * Set by cancelUpload and cleared at each upload start; UploadCallback.onProgress stops
     * updating the dialog while it is true.
     */
    boolean cancelled;
    /**
     * File given to the constructor; start reads its name to choose between the zip and direct
     * routes.
     */
    private File sourceFile;

    private FilePusher uploader;

    public OtaPushPresenterImpl(FWUpgradeActivity activity, File firmwareFile) {
        this.activity = activity;
        this.sourceFile = firmwareFile;
    }

    /**
     * Success finishes the activity, while failure shows a dialog with the shutdown-error title
     * and a single confirm button.
     */
    private void sendShutdown() {
        activity.showDefaultProgressDialog();
        NoArgOkCommandB command = new NoArgOkCommandB(activity, new ResultCallback<Boolean>() {
            @Override
            public void onError(int errorCode, String msg) {
                activity.dismissProgressDialog();
                if (messageDialog != null && messageDialog.isShowing()) {
                    messageDialog.dismiss();
                }
                messageDialog = new ActionDialog(activity);
                messageDialog.setTitle(activity.getString(R.string.dc_70mai_device_ota_push_shutdown_error));
                messageDialog.setMessage(activity.getString(R.string.dc_device_ota_push_success_info));
                messageDialog.setSingleButton(activity.getString(R.string.confirm), null);
                messageDialog.show();
            }

            @Override
            public void onResponse(Boolean result) {
                activity.dismissProgressDialog();
                activity.finish();
            }
        });
        command.send();
    }

    /**
     * Starts a fresh progress dialog at 0% and leaves extraction to a background thread;
     * uploadFile later reuses this dialog while it is still showing.
     */
    final void uploadZip(int attempt, File zip) {
        cancelled = false;
        progressDialog = new HorizontalProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.dc_device_ota_push_progress_uploading));
        progressDialog.setPercentAndProgress("", 0);
        progressDialog.setOnCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
            }
        });
        progressDialog.show();

        new Thread(new FirmwareFileScanner(this, zip, attempt)).start();
    }

    private void cancelUpload() {
        // Set before cancelling the pusher so progress callbacks arriving afterwards no longer
        // touch the dialog.
        cancelled = true;

        if (uploader != null) {
            uploader.cancel();
        }
    }

    final void showShutdownDialog() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }

        messageDialog = new ActionDialog(activity);
        messageDialog.setMessage(activity.getString(R.string.dc_70mai_device_ota_push_shutdown));
        messageDialog.setSingleButton(activity.getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendShutdown();
            }
        });
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.show();
    }

    public void uploadFile(int attempt, File firmwareFile) {
        // Reuses the dialog from uploadZip when it is still showing; a retry after onFinished has
        // nulled it gets a new one.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new HorizontalProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.dc_device_ota_push_progress_uploading));
            progressDialog.setPercentAndProgress("", 0);
            progressDialog.show();
        }
        // Listeners are set on every call, including on a reused dialog, so cancelling it reaches
        // cancelUpload for this upload.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelUpload();
            }
        });
        // The close control only asks for confirmation; the upload is cancelled just when the
        // confirm button cancels the progress dialog, which runs the cancel listener above.
        progressDialog.setOnCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                if (messageDialog != null && messageDialog.isShowing()) {
                    messageDialog.dismiss();
                }
                messageDialog = new ActionDialog(activity);
                messageDialog.setMessage(activity.getString(R.string.dc_device_ota_push_cancel));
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
        // A negative lastBytes tells UploadCallback.onProgress that no baseline sample exists yet.
        lastBytes = -1;
        lastTime = System.currentTimeMillis();
        cancelled = false;
        activity.setKeepScreenOn(true);

        WifiNetworkUtils.bindProcessToWifiNetwork(activity);

        uploader = new FilePusher(activity, new UploadCallback(this, attempt, firmwareFile));
        uploader.pushFileAs(firmwareFile, CalveRelUtils.getFirmwareFileName(activity.getPluginName()));

    }

    long lastBytes;
    long lastTime;

    @Override
    public void onCreate(LifecycleOwner owner) {
    }

    @Override
    public void onStart(LifecycleOwner owner) {

    }

    @Override
    public void onResume(LifecycleOwner owner) {

    }

    @Override
    public void onPause(LifecycleOwner owner) {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }

        // Cancelling rather than dismissing goes through the cancel listener set in uploadFile, so
        // leaving the screen during a push stops it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    public void onStop(LifecycleOwner owner) {

    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        // Deletes the extracted image on a separate thread; exceptions from the delete are
        // ignored.
        if (firmwareFile != null && firmwareFile.exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        firmwareFile.delete();
                    } catch (Exception ignored) {
                    }
                }
            }).start();
        }
    }

    @Override
    public void start() {
        // The check is case-sensitive, so a name ending in .ZIP takes the direct route; both
        // routes begin at attempt 0.
        if (sourceFile.getName().endsWith(".zip")) {
            uploadZip(0, sourceFile);
        } else {
            uploadFile(0, sourceFile);
        }
    }

    @Override
    public void setResultCallback(Consumer<Boolean> resultCallback) {
        try {
            resultCallback.accept(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
