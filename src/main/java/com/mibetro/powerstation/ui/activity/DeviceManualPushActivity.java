/*
 * Lets a user push a firmware file to a Bluetooth power station by hand and track the cloud copy
 * of that firmware. onCreate reads the device id, builds the views, loads the BLE model and shows
 * the push-ready state. Pressing push asks for a local file path; connectDevice then connects,
 * sendOtaPrepare sends an authentication request, and on status 0 sendOTAFile streams the file
 * with a progress dialog. A second path, checkOtaUpdate, queries cloud OTA info, and
 * refreshDownloadState and downloadOta manage a cached download. otaFile is the shared hand-off:
 * pickOtaFile or refreshDownloadState set it, and sendOtaPrepare pushes whatever it holds.
 */
package com.mibetro.powerstation.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.ble.mass.MassSender;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.helper.CloudDownloadHelper;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.InputDialog;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.PreferenceUtils;
import com.mibetro.midrive.base.utils.VersionUtils;
import com.mibetro.powerstation.PowerStationPlugin;
import com.mibetro.powerstation.R;
import com.mibetro.powerstation.ble.BleCallback;
import com.mibetro.powerstation.ble.BleConnectOnSubscribe;
import com.mibetro.powerstation.ble.BleDeviceManager;
import com.mibetro.powerstation.ble.BleDeviceModel;
import com.mibetro.powerstation.manager.DeviceDatabaseManager;
import com.mibetro.powerstation.model.DBDevice;
import com.mibetro.powerstation.model.DBDeviceInfo;
import com.mibetro.powerstation.model.DBDeviceOtaInfo;
import com.mibetro.powerstation.protobuf.nano.DeviceProto;
import com.mibetro.powerstation.protobuf.nano.DeviceProto2;
import com.mibetro.powerstation.utils.DeviceUtils;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.text.SimpleDateFormat;

import com.google.protobuf.nano.MessageNano;

import callback.ResultCallback;
import functions.Consumer;
import com.mibetro.powerstation.interactor.ota.DeviceOtaInfoApi;
import task.callback.ProgressListener;

public class DeviceManualPushActivity extends BaseProjectActivity {

    private static final String LOG_TAG = "DeviceManualPushActivity";

    /**
     * Subdirectory passed to CloudDownloadHelper in onCreate, so downloaded firmware is cached
     * under this path.
     */
    private static final String OTA_DIR = "ota" + File.separator + "power_station";

    private ImageView deviceIcon;
    private TextView lastVersion;
    private TextView lastVersionDate;
    private TextView lastVersionSize;
    private RecyclerView motaDetailList;
    private View bottomContainer;

    private View stateContainer;
    private ImageView stateIcon;
    private TextView stateInfo;
    private View infoView;
    private TextView retryButton;

    private View pushButton;

    private TextView downloadButton;
    private View downloadSuccess;

    /**
     * Rebuilt each time the download dialog's close button is pressed; it asks whether to really
     * stop the download.
     */
    private ActionDialog confirmDialog;

    private HorizontalProgressDialog downloadDialog;

    /**
     * Shown for the length of a push; while it is showing, onBackPressedSupport ignores the back
     * key.
     */
    private HorizontalProgressDialog pushDialog;

    private java.text.SimpleDateFormat dateFormat;

    private DeviceDatabaseManager deviceManager;

    /**
     * Set only in onOtaInfoLoaded; downloadOta and refreshDownloadState read its URL and MD5, so
     * they need it to be set first.
     */
    private DBDeviceOtaInfo otaInfo;
    /**
     * The file sendOtaPrepare pushes once authentication succeeds; pickOtaFile and
     * refreshDownloadState both overwrite it, the latter possibly with null.
     */
    private File otaFile;

    /**
     * Key for every database, plugin and BLE lookup; restored from saved state before falling back
     * to the intent.
     */
    private String deviceId;

    private DBDevice device;

    private CloudDownloadHelper downloadHelper;

    private boolean bindPending;

    /**
     * Model whose connection carries both the auth request and the file transfer; set by
     * loadDevice.
     */
    private BleDeviceModel bleDevice;

    /**
     * Handed to downloadSingle; it ignores the Boolean and re-reads the cache, so the buttons
     * reflect what is on disk whether or not the download succeeded.
     */
    Consumer<Boolean> refreshCallback = r -> {
        refreshDownloadState();
    };

    /**
     * Shows the spinner, reads the stored firmware version and asks the cloud for OTA info. Both
     * result callbacks are posted to handler with a delay, so the spinner stays up for at least
     * 500 ms. For example, a reply after 120 ms waits 380 ms more, while one after 700 ms runs at
     * once.
     */
    private void checkOtaUpdate() {
        showChecking();
        retryButton.setVisibility(View.GONE);
        // Captured before the request so both callbacks can measure how long it took.
        final long startTime = System.currentTimeMillis();
        DBDeviceInfo dbDeviceInfo = DeviceDatabaseManager.getInstance(this).getDeviceInfo(deviceId);
        DBDevice dbDevice = DeviceDatabaseManager.getInstance(this).getDevice(deviceId);
        String oldFWVersion = null;
        if (dbDeviceInfo != null && !TextUtils.isEmpty(dbDeviceInfo.getFWversion())) {
            oldFWVersion = dbDeviceInfo.getFWversion();
        } else {
            // Used when there is no stored info or an empty version, so the query still sends a
            // version string.
            oldFWVersion = "0.0.1";
        }
        new DeviceOtaInfoApi(DeviceManualPushActivity.this, new ResultCallback<DBDeviceOtaInfo>() {
            @Override
            public void onError(int errorCode, String msg) {
                // keep the checking animation visible for at least 500 ms
                long spend = System.currentTimeMillis() - startTime;
                long delay = spend < 500 ? 500 - spend : 0;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clearLoadingAnimation();
                        showCheckError();
                    }
                }, delay);
            }

            @Override
            public void onResponse(final DBDeviceOtaInfo response) {
                long spend = System.currentTimeMillis() - startTime;
                long delay = spend < 500 ? 500 - spend : 0;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clearLoadingAnimation();
                        // A null response or one whose getNewVersion is false counts as up to
                        // date; only a positive answer goes on to the version comparison in
                        // onOtaInfoLoaded.
                        if (response == null || !response.getNewVersion()) {
                            showLatestVersion();
                        } else {
                            onOtaInfoLoaded(response);
                        }
                    }
                }, delay);

            }
        }).queryOtaInfo(dbDevice.getChannel(), dbDevice.getType(), dbDevice.getModule(), deviceId,
                oldFWVersion, "a");
    }

    /**
     * Binds views and listeners. It needs deviceId already set, because the device icon comes from
     * the plugin found by that id.
     */
    private void initViews() {
        stateContainer = findViewById(R.id.state_container);
        stateIcon = findViewById(R.id.state_icon);
        stateInfo = findViewById(R.id.state_info);
        retryButton = findViewById(R.id.retry);
        infoView = findViewById(R.id.info);
        deviceIcon = findViewById(R.id.device_icon);

        PowerStationPlugin plugin = (PowerStationPlugin) DeviceUtils.getPluginByDeviceId(this, deviceId);
        deviceIcon.setImageResource(plugin.getSnapShotDeviceIcon());
        lastVersion = findViewById(R.id.last_version);
        lastVersionDate = findViewById(R.id.last_version_date);
        lastVersionSize = findViewById(R.id.last_version_size);
        motaDetailList = findViewById(R.id.mota_detail_list);
        bottomContainer = findViewById(R.id.bottom_container);
        pushButton = findViewById(R.id.push);
        downloadButton = findViewById(R.id.download);
        downloadSuccess = findViewById(R.id.download_success);

        // Goes straight to connecting and pushes the current otaFile, so this path skips the file
        // prompt.
        pushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectDevice();
            }
        });
        motaDetailList.setLayoutManager(new LinearLayoutManager(this));
        motaDetailList.setItemAnimator(new DefaultItemAnimator());
        motaDetailList.setHasFixedSize(true);

        // Restarts the whole check; showChecking keeps any spinner that is already running.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkOtaUpdate();
            }
        });
    }

    /**
     * Dismisses any visible push dialog before building a new one, so only one is on screen. The
     * dialog cannot be cancelled, has no close button, and back is ignored while it shows.
     */
    private void sendOTAFile(File file) {
        if (pushDialog != null && pushDialog.isShowing()) {
            pushDialog.dismiss();
        }
        pushDialog = new HorizontalProgressDialog(this);
        pushDialog.setMessage(getString(R.string.pushing));
        pushDialog.setPercentAndProgress("", 0);
        pushDialog.setCancelable(false);
        pushDialog.show();
        pushDialog.hideCloseButton();

        // The sender is bound to the device's current BLE connection; the numeric arguments are
        // passed through unchanged.
        sendMassData(new MassSender(2052, 4, bleDevice.getConnection()), 5,  file.getAbsolutePath());

    }

    /**
     * Drives the push dialog from the sender's callbacks. Error and completion each show a snack
     * and close both the push dialog and the base-class progress dialog.
     */
    private void sendMassData(MassSender massSender, int updateType, String fileUrl) {
        massSender.send(updateType, 5, fileUrl, new ProgressListener() {
            @Override
            public void onProgress(int sentCount, int totalCount) {
                Log.i(LOG_TAG, "sendMassData -- sentCount = " + sentCount + ", totalCount = " + totalCount);
                // Multiplying before dividing keeps integer precision: 37 of 150 gives 3700 / 150
                // = 24, shown as "24%". A totalCount of 0 would throw ArithmeticException.
                int percent = sentCount * 100 / totalCount;
                pushDialog.setPercentAndProgress(percent + "%", percent);

            }

            @Override
            public void onError(int taskType, String description) {
                Log.i(LOG_TAG, "sendMassData -- onFail: errorCode = " + taskType + ", errorMsg = " + description);
                showSnack(getString(R.string.push_fail));
                pushDialog.dismiss();
                DeviceManualPushActivity.this.dismissProgressDialog();

            }

            @Override
            public void onComplete() {
                Log.i(LOG_TAG, "sendMassData -- onComplete");
                showSnack(getString(R.string.push_success));
                pushDialog.dismiss();
                DeviceManualPushActivity.this.dismissProgressDialog();
            }
        });
    }

    /**
     * Prompts for a firmware path, prefilled with the last accepted one stored under
     * "sdcardOtaDefaultFile" or a built-in default.
     */
    private void pickOtaFile() {
        String defaultText = (String) PreferenceUtils.getDefaultValue(this, "sdcardOtaDefaultFile", "/sdcard/Android/data/com.mibetro.midrive.app.tools/files/PS2001_103.1.49.a_full.bin");
        InputDialog dialog = new InputDialog(this);
        dialog.setTitle("Please input OTA file");
        dialog.setDefaultText(defaultText);
        dialog.setOnInputListener(new InputDialog.OnInputListener() {
            @Override
            public void onInput(String input) {
                // Only a non-empty path naming an existing file is saved, becomes otaFile and
                // starts a connection. Anything else shows "Invalid file" and leaves otaFile
                // unchanged.
                if (!TextUtils.isEmpty(input) & new File(input).exists()) {
                    PreferenceUtils.putDefaultValue(DeviceManualPushActivity.this, "sdcardOtaDefaultFile", input);
                    otaFile = new File(input);
                    connectDevice();
                } else {
                    showSnack("Invalid file");
                }
            }
        });
        dialog.show();
    }

    /**
     * Starts downloading otaInfo's file into a new progress dialog. Back-cancelling that dialog
     * cancels the URL. The close button cancels first and then asks for confirmation: the left
     * button or dismissing the question restarts the download in the same dialog, while confirm
     * cancels the dialog, which fires its cancel listener again.
     */
    private void downloadOta() {
        downloadDialog = new HorizontalProgressDialog(this);
        downloadDialog.setMessage(getString(R.string.ps_device_ota_downloading));
        downloadDialog.setPercentAndProgress("", 0);
        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloadHelper.cancelUrl(otaInfo.getFileUrl());
            }
        });
        downloadDialog.setOnCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                downloadHelper.cancelUrl(otaInfo.getFileUrl());
                confirmDialog = new ActionDialog(DeviceManualPushActivity.this);
                confirmDialog.setMessage(getString(R.string.download_cancel_confirm));
                confirmDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadHelper.downloadSingle(otaInfo.getFileUrl(), otaInfo.getFileMd5(), downloadDialog, refreshCallback);
                    }
                });
                confirmDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadDialog.cancel();
                    }
                });
                confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        downloadHelper.downloadSingle(otaInfo.getFileUrl(), otaInfo.getFileMd5(), downloadDialog, refreshCallback);
                    }
                });
                confirmDialog.show();
            }
        });
        downloadDialog.show();
        // The download is keyed by URL and MD5; progress goes to downloadDialog, and
        // refreshCallback runs when it finishes.
        downloadHelper.downloadSingle(otaInfo.getFileUrl(), otaInfo.getFileMd5(),
                downloadDialog, refreshCallback);
    }

    /**
     * Syncs the bottom area with the cache. If a cached file exists for otaInfo's URL, it shows
     * the success mark and a delete action in the title bar; otherwise it shows a download button
     * and removes that action.
     */
    public void refreshDownloadState() {
        bottomContainer.setVisibility(View.VISIBLE);
        File file = downloadHelper.getCacheFile(otaInfo.getFileUrl());
        // Assigned even when null or missing, so a later push uses whatever the cache holds rather
        // than a file chosen earlier.
        otaFile = file;
        if (file != null && file.exists()) {
            downloadButton.setVisibility(View.GONE);
            downloadSuccess.setVisibility(View.VISIBLE);
            setTitleBarMoreAction(R.drawable.ic_home_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionDialog dialog = new ActionDialog(DeviceManualPushActivity.this);
                    dialog.setMessage(getString(R.string.vesion_delete_confirm));
                    dialog.setLeftButton(getString(R.string.cancel), null);
                    dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Runs refreshDownloadState whatever the result, so the view
                                // matches the disk. A delete that returns false shows no message;
                                // only an exception does.
                                otaFile.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                                showSnack(getString(R.string.delete_fail));
                            }
                            refreshDownloadState();
                        }
                    });
                    dialog.show();
                }
            });
        } else {
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setText(R.string.downloada_now);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadOta();
                }
            });
            downloadSuccess.setVisibility(View.GONE);
            hideTitleBarMore();
        }
    }

    /**
     * Reuses the model BleDeviceManager already holds for deviceId and only creates one from the
     * database record when none exists.
     */
    void loadDevice() {
        device = DeviceDatabaseManager.getInstance(this).getDevice(deviceId);
        bleDevice = BleDeviceManager.getInstance().getModel(deviceId);
        if (null == bleDevice) {
            bleDevice = BleDeviceManager.getInstance().createModel(device);
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Swallows back while a push is in progress, so the screen cannot be left mid-transfer.
        if (pushDialog != null && pushDialog.isShowing()) {
        } else {
            super.onBackPressedSupport();
        }
    }

    /**
     * The order matters: deviceId must be known before initViews, which uses it for the icon, and
     * before loadDevice. showPushReady runs last to set the starting screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_activity_device_upgrade);
        setTitle(R.string.fw_version);

        // Saved state takes priority, so a recreated activity keeps the same device even if the
        // intent changes.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString("deviceId");
        } else {
            deviceId = getIntent().getStringExtra("deviceId");
        }

        dateFormat = new SimpleDateFormat(getString(R.string.date_format_yyyyMMdd));
        deviceManager = DeviceDatabaseManager.getInstance(this);
        downloadHelper = new CloudDownloadHelper(this, OTA_DIR, 5);
        initViews();
        loadDevice();
        showPushReady();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("deviceId", deviceId);
    }

    /**
     * Shows a connecting dialog and subscribes to the BLE connect source. On true, the dialog
     * stays up and authentication starts. On false or an error, the dialog is closed and a
     * connect-failure snack is shown.
     */
    public void connectDevice() {
        showProgressDialog(getString(R.string.ps_ble_guide_bind_connecting));
        Observable.create(new BleConnectOnSubscribe(bleDevice))
                .subscribe(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(@NonNull Boolean success) {
                        if (success) {
                            sendOtaPrepare();
                        } else {
                            dismissProgressDialog();
                            showSnack(getString(R.string.ps_guide_bind_connect_fail));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        LogUtils.e(LOG_TAG, "connect failed:" + e.getMessage());
                        showSnack(getString(R.string.ps_guide_bind_connect_fail));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Sends an envelope with kind 2 and sequence 4 that wraps an AuthRequest with mode 1. The
     * BleCallback gets the same kind and sequence. The file is pushed only when the reply has kind
     * 2, a status and an auth result with status 0.
     */
    void sendOtaPrepare() {
        if (null != bleDevice) {
            LogUtils.d("sendOTAPrepare");

            DeviceProto.DeviceEnvelope envelope = new DeviceProto.DeviceEnvelope();
            envelope.kind = 2;
            envelope.sequence = 4;
            DeviceProto2.DeviceMessage message = new DeviceProto2.DeviceMessage();
            DeviceProto2.Authentication.AuthRequest authRequest = new DeviceProto2.Authentication.AuthRequest();
            authRequest.mode = 1;
            message.setAuthentication(authRequest);
            envelope.setStatus(message);
            bleDevice.getConnection().send(2, MessageNano.toByteArray(envelope), true,
                    new BleCallback(envelope.kind, envelope.sequence) {
                        @Override
                        public void onFailure(int errorCode, DeviceProto.DeviceEnvelope response) {
                            showSnack(getString(R.string.push_fail));
                            dismissProgressDialog();
                        }

                        @Override
                        public void onSuccess(DeviceProto.DeviceEnvelope response) {
                            dismissProgressDialog();
                            // A null reply, another kind or a missing status only closes the
                            // dialog, with no message.
                            if (null != response && response.kind == 2) {
                                if (null != response.getStatus()) {
                                    DeviceProto2.Authentication.AuthResponse authResult = response.getStatus().getAuthResult();
                                    if (null != authResult) {
                                        if (authResult.status == 0) {
                                            sendOTAFile(otaFile);
                                        } else {
                                            showSnack(getString(R.string.push_fail));
                                        }
                                    } else {
                                        showSnack(getString(R.string.push_fail));
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Up-to-date state: success icon, with the retry button, details, list and bottom actions
     * hidden.
     */
    public void showLatestVersion() {
        stateIcon.setImageResource(R.mipmap.ps_ic_status_success);
        stateInfo.setText(R.string.version_newer);
        retryButton.setVisibility(View.GONE);
        infoView.setVisibility(View.GONE);
        motaDetailList.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
    }

    /**
     * Failure state: the warning icon plus a visible retry button that reruns checkOtaUpdate.
     */
    public void showCheckError() {
        stateIcon.setImageResource(R.mipmap.ps_ic_status_warn);
        stateInfo.setText(R.string.ps_device_upgrade_check_error);
        retryButton.setVisibility(View.VISIBLE);
        infoView.setVisibility(View.GONE);
        motaDetailList.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
    }

    public void showChecking() {
        stateIcon.setImageResource(R.mipmap.ps_ic_connect_refresh);
        stateInfo.setText(R.string.ps_device_upgrade_checking);
        // Returns early when an animation is already attached, so repeated checks do not stack
        // spinners. clearLoadingAnimation removes it so the next check can start a fresh one.
        if (null != stateIcon.getAnimation()) {
            return;
        }

        // Rotates about the icon's centre once per second; a repeat count of -1 makes it endless.
        RotateAnimation mAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        mAnimation.setDuration(1000L);
        mAnimation.setRepeatCount(-1);

        stateIcon.setAnimation(mAnimation);
        mAnimation.start();
    }

    /**
     * Hides the status area, shows the details and reuses the download button as "push now", which
     * opens the file prompt. A later refreshDownloadState replaces this text and listener.
     */
    public void showPushReady() {
        stateContainer.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        infoView.setVisibility(View.VISIBLE);
        motaDetailList.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);

        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setText(R.string.push_now);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickOtaFile();
            }
        });
    }

    /**
     * Stores the OTA info for the download methods. It shows the push-ready state when there is no
     * stored device info or VersionUtils.isTargetNewer(stored, offered) returns true, and the
     * up-to-date state otherwise.
     */
    public void onOtaInfoLoaded(DBDeviceOtaInfo response) {
        otaInfo = response;
        DBDeviceInfo dbDeviceInfo = DeviceDatabaseManager.getInstance(this).getDeviceInfo(deviceId);
        if (dbDeviceInfo == null || VersionUtils.isTargetNewer(dbDeviceInfo.getFWversion(), otaInfo.getVersion())) {
            showPushReady();
        } else {
            showLatestVersion();
        }
    }

    public void clearLoadingAnimation() {
        stateIcon.clearAnimation();
    }

    /**
     * Only delegates to the base class; downloads and BLE transfers are not stopped here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only delegates to the base class; nothing is paused or saved here.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }
}
