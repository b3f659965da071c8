/*
 * Checks the cloud for newer firmware for one power-station device, downloads the file into a
 * local cache, and pushes it to the device over Bluetooth LE. onCreate resolves the device id and
 * builds the views, then checkOtaVersion queries the server and shows one of three states: up to
 * date, upgrade details, or check error with retry. refreshDownloadState looks for the cached file
 * and shows either the download button or the success view with a delete action. Pushing runs in
 * order: connect, open the device with an auto-close message, send an OTA prepare request, then a
 * bulk transfer through MassSender with progress in pushDialog. The shared fields otaInfo, otaFile
 * and bleDevice link these steps, so otaInfo must be set by handleOtaInfo before any download or
 * refresh runs.
 */
package com.mibetro.powerstation.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.helper.CloudDownloadHelper;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.InputDialog;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.PreferenceUtils;
import com.mibetro.midrive.base.utils.VersionUtils;
import com.mibetro.ble.mass.MassSender;
import com.mibetro.powerstation.PowerStationPlugin;
import com.mibetro.powerstation.R;
import com.mibetro.powerstation.ble.BleConnectOnSubscribe;
import com.mibetro.powerstation.ble.BleDeviceManager;
import com.mibetro.powerstation.ble.BleDeviceModel;
import com.mibetro.powerstation.ble.BleCallback;
import com.mibetro.powerstation.manager.DeviceDatabaseManager;
import com.mibetro.powerstation.model.DBDevice;
import com.mibetro.powerstation.model.DBDeviceInfo;
import com.mibetro.powerstation.model.DBDeviceOtaInfo;
import com.mibetro.powerstation.protobuf.nano.DeviceProto;
import com.mibetro.powerstation.protobuf.nano.DeviceProto2;
import com.mibetro.powerstation.ui.adapter.OtaRemarkAdapter;
import com.mibetro.powerstation.utils.DeviceUtils;
import com.google.protobuf.nano.MessageNano;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.mibetro.powerstation.interactor.ota.DeviceOtaInfoApi;
import callback.ResultCallback;
import task.callback.ProgressListener;

/**
 * 设备升级
 */
public class DeviceUpgradeActivity extends BaseProjectActivity {

    private static final String LOG_TAG = DeviceUpgradeActivity.class.getSimpleName();

    /**
     * View references are bound once in initViews; every show* and refresh method assumes that has
     * already happened.
     */
    private ImageView stateIcon;
    private TextView stateInfo;
    private View stateContainer;
    private TextView retryButton;
    private View infoView;
    private ImageView deviceIcon;
    private TextView lastVersionText;
    private TextView lastVersionDateText;
    private TextView lastVersionSizeText;
    private RecyclerView motaDetailList;
    private View bottomContainer;
    private View pushButton;
    private TextView downloadButton;
    private View downloadSuccessView;

    /**
     * Key for every database, plugin and BLE model lookup; taken from the launching intent or
     * restored from saved state.
     */
    private String deviceId;
    /**
     * Built in onCreate from a pattern held in resources; used only for the release date line.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Server answer for the offered firmware. Set by handleOtaInfo and read for the file URL, MD5,
     * version and release details, so download and refresh code needs it to be non-null.
     */
    private DBDeviceOtaInfo otaInfo;
    private PowerStationPlugin plugin;
    private DeviceDatabaseManager deviceManager;
    /**
     * Progress dialog for the Bluetooth transfer; onBackPressedSupport checks whether it is
     * showing.
     */
    private HorizontalProgressDialog pushDialog;
    /**
     * Downloads and caches OTA files under OTA_DIR_PATH and maps a file URL to its cached File.
     */
    private CloudDownloadHelper downloadHelper;

    /**
     * Confirmation shown when the download dialog is closed; a new one is built on each close.
     */
    private ActionDialog downloadCancelDialog;
    /**
     * Relative directory, "ota/power_station" with the platform separator, handed to
     * CloudDownloadHelper as its cache location.
     */
    private static final String OTA_DIR_PATH = "ota" + File.separator + "power_station";
    /**
     * Cached firmware file as last found by refreshDownloadState; startPush and sendOtaPrepare
     * push this file.
     */
    private File otaFile;
    /**
     * BLE model for deviceId, fetched or created in initBleDevice; its connection carries the
     * open, prepare and transfer traffic.
     */
    private BleDeviceModel bleDevice;
    /**
     * Stored device record, used by initBleDevice to create a BLE model when the manager has none.
     */
    private DBDevice dbDevice;
    /**
     * Starts false. When true, startPush goes from a successful connection straight to pushOtaFile
     * and skips sendOtaPrepare.
     */
    private boolean pushOldVersion = false;
    /**
     * Progress dialog for the cloud download. It is reused when a cancelled download resumes.
     */
    private HorizontalProgressDialog downloadProgressDialog;

    /**
     * Runs when downloadSingle finishes. It does not look at the Boolean result; it re-reads the
     * cache, so the screen always matches whether the file actually exists.
     */
    Consumer<Boolean> downloadCallback = new Consumer<Boolean>() {
        @Override
        public void accept(Boolean downResult) throws Exception {
            refreshDownloadState();
        }
    };

    /**
     * Developer path for pushing a file picked from storage. The last accepted path is saved under
     * "sdcardOtaDefaultFile", but the dialog is pre-filled with a fixed path.
     */
    private void chooseOtaFile() {
        String otaFile = (String) PreferenceUtils.getDefaultValue(this, "sdcardOtaDefaultFile", "");
        InputDialog dialog = new InputDialog(this);
        dialog.setTitle("Please input OTA file");
        dialog.setDefaultText("/sdcard/Android/data/com.mibetro.midrive.app.na/files/`ps2001_a01_nrf52840_app.bin`");
        dialog.setOnInputListener(new InputDialog.OnInputListener() {
            @Override
            public void onInput(String text) {
                // Rejects an empty path or one that does not point to an existing file, showing a
                // snackbar and doing nothing else.
                if (!(!TextUtils.isEmpty(text) & new File(text).exists())) {
                    showSnack("Invalid file");
                    return;
                }
                PreferenceUtils.putDefaultValue(DeviceUpgradeActivity.this, "sdcardOtaDefaultFile", text);
                // Goes straight to pushOtaFile and skips startPush's connect, open and prepare
                // steps, so it relies on bleDevice's connection in whatever state it is in.
                pushOtaFile(new File(text));
            }
        });
        dialog.show();
    }

    /**
     * Shows a progress dialog and starts a download of otaInfo's file, checked against its MD5.
     * Cancel and close both stop the transfer; closing also asks whether to really give up.
     */
    private void startDownload() {
        downloadProgressDialog = new HorizontalProgressDialog(this);
        downloadProgressDialog.setMessage(getString(R.string.ps_device_ota_downloading));
        downloadProgressDialog.setPercentAndProgress("", 0);
        downloadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog, by back press or by the confirm button below, stops the
                // transfer for this URL.
                downloadHelper.cancelUrl(otaInfo.getFileUrl());
            }
        });
        downloadProgressDialog.setOnCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                // The download is stopped while the question is shown; keeping it restarts
                // downloadSingle with the same dialog and callback.
                downloadHelper.cancelUrl(otaInfo.getFileUrl());
                downloadCancelDialog = new ActionDialog(DeviceUpgradeActivity.this);
                downloadCancelDialog.setMessage(getString(R.string.download_cancel_confirm));
                downloadCancelDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadHelper.downloadSingle(otaInfo.getFileUrl(), otaInfo.getFileMd5(), downloadProgressDialog, downloadCallback);
                    }
                });
                downloadCancelDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling the progress dialog fires its cancel listener, so the URL is
                        // cancelled once more; no restart follows.
                        downloadProgressDialog.cancel();
                    }
                });
                // Dismissing the question without choosing counts as keeping the download, so it
                // restarts.
                downloadCancelDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        downloadHelper.downloadSingle(otaInfo.getFileUrl(), otaInfo.getFileMd5(), downloadProgressDialog, downloadCallback);
                    }
                });
                downloadCancelDialog.show();
            }
        });
        downloadProgressDialog.show();
        // The dialog is shown before downloadSingle starts so it exists to receive progress
        // updates.
        downloadHelper.downloadSingle(otaInfo.getFileUrl(), otaInfo.getFileMd5(), downloadProgressDialog, downloadCallback);

    }

    /**
     * 查询版本
     */
    private void checkOtaVersion() {
        // Starts the spinner and hides retry, so a retry click cannot queue a second query while
        // one is running.
        showChecking();
        retryButton.setVisibility(View.GONE);
        // Start time used to keep the checking state on screen for at least 500 ms.
        final long startTime = System.currentTimeMillis();
        DBDeviceInfo dbDeviceInfo = DeviceDatabaseManager.getInstance(this).getDeviceInfo(deviceId);
        // Local record, separate from the dbDevice field; its channel, type and module are sent in
        // the query, so a stored device record is required here.
        DBDevice dbDevice = DeviceDatabaseManager.getInstance(this).getDevice(deviceId);
        // Fallback firmware version sent when no device info is stored or its version is empty.
        String version = "0.0.1";

        if (dbDeviceInfo != null && !TextUtils.isEmpty(dbDeviceInfo.getFWversion())) {
            version = dbDeviceInfo.getFWversion();
        }
        new DeviceOtaInfoApi(this, new ResultCallback<DBDeviceOtaInfo>() {
            @Override
            public void onFailure(int code, String msg) {
                long endTime = System.currentTimeMillis();
                long leftTime = endTime - startTime;
                // Delay example: a failure after 120 ms waits 380 ms more; one after 700 ms runs
                // at once with delay 0.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clearStateAnimation();
                        showCheckError();
                    }
                }, leftTime < 500 ? 500 - leftTime : 0);
            }

            @Override
            public void onResponse(final DBDeviceOtaInfo otaInfo) {
                long endTime = System.currentTimeMillis();
                long leftTime = endTime - startTime;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clearStateAnimation();
                        // A null answer or one whose getNewVersion() is false shows the up-to-date
                        // state without touching otaInfo.
                        if (otaInfo != null && otaInfo.getNewVersion()) {
                            handleOtaInfo(otaInfo);
                        } else {
                            showVersionNewer();
                        }
                    }
                }, leftTime < 500 ? 500 - leftTime : 0);
            }
        }).queryOtaInfo(dbDevice.getChannel(), dbDevice.getType(), dbDevice.getModule(), deviceId, version, "a");
    }

    private void initViews() {
        stateContainer = findViewById(R.id.state_container);
        stateIcon = findViewById(R.id.state_icon);
        stateInfo = findViewById(R.id.state_info);
        retryButton = findViewById(R.id.retry);
        infoView = findViewById(R.id.info);
        deviceIcon = findViewById(R.id.device_icon);
        // Needs plugin, which onCreate resolves before calling initViews.
        deviceIcon.setImageResource(plugin.getSnapShotDeviceIcon());
        lastVersionText = findViewById(R.id.last_version);
        lastVersionDateText = findViewById(R.id.last_version_date);
        lastVersionSizeText = findViewById(R.id.last_version_size);
        motaDetailList = findViewById(R.id.mota_detail_list);
        bottomContainer = findViewById(R.id.bottom_container);
        pushButton = findViewById(R.id.push);
        downloadButton = findViewById(R.id.download);
        downloadSuccessView = findViewById(R.id.download_success);

        pushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPush();
            }
        });

        motaDetailList.setLayoutManager(new LinearLayoutManager(this));
        motaDetailList.setItemAnimator(new DefaultItemAnimator());
        // Each remark row goes through OtaRemarkAdapter; fixed size lets RecyclerView skip
        // relayout when the content changes.
        motaDetailList.setHasFixedSize(true);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkOtaVersion();
            }
        });
    }

    /**
     * Any push dialog still showing is dismissed first, so only one tracks progress. The new one
     * cannot be cancelled and its close button is hidden, and together with onBackPressedSupport
     * this keeps the user from dismissing it during a transfer.
     */
    private void pushOtaFile(File file) {
        if (pushDialog != null && pushDialog.isShowing()) {
            pushDialog.dismiss();
        }
        pushDialog = new HorizontalProgressDialog(this);
        pushDialog.setMessage(getString(R.string.pushing));
        pushDialog.setPercentAndProgress("", 0);
        pushDialog.setCancelable(false);
        pushDialog.show();
        pushDialog.hideCloseButton();
        // The numeric arguments are passed to MassSender as they stand, together with the device's
        // live connection.
        MassSender massSender = new MassSender(2052, 4, bleDevice.getConnection());
        // Command id handed to MassSender.send for this file transfer.
        final int commandOTAData = 5;
        sendMassData(massSender, commandOTAData, file.getAbsolutePath());
    }
    /**
     * Sends the file at dataFilePath through massSender, using the command id and the extra
     * argument 5. Progress, failure and completion are reported back to pushDialog and the
     * snackbar.
     */
    private void sendMassData(MassSender massSender, int command, String dataFilePath) {
        massSender.send(command, 5,
                dataFilePath,
                new ProgressListener() {
                    @Override
                    public void onProgress(int sentCount, int totalCount) {
                        Log.i(LOG_TAG, "sendMassData -- sentCount = " + sentCount + ", totalCount = " + totalCount);

                        // Integer division truncates; for example, 37 of 120 sent gives 3700 / 120
                        // = 30, so the dialog shows "30%".
                        int percent = sentCount * 100 / totalCount;
                        pushDialog.setPercentAndProgress(percent + "%", percent);
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        Log.i(LOG_TAG, "sendMassData -- onFail: errorCode = " + errorCode + ", errorMsg = " + msg);
                        showSnack(getString(R.string.push_fail));
                        pushDialog.dismiss();
                        // Also dismisses the connect-stage progress dialog in case it is still
                        // shown.
                        dismissProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        Log.i(LOG_TAG, "sendMassData -- onComplete");
                        showSnack(getString(R.string.push_success));
                        pushDialog.dismiss();
                        // On success the offered version becomes the stored firmware version, and
                        // a record is created if the device had none. The next checkOtaVersion and
                        // handleOtaInfo then compare against it.
                        DBDeviceInfo dbDeviceInfo = deviceManager.getDeviceInfo(deviceId);
                        if (dbDeviceInfo == null) {
                            dbDeviceInfo = new DBDeviceInfo();
                            dbDeviceInfo.setDeviceId(deviceId);
                        }
                        dbDeviceInfo.setFWversion(otaInfo.getVersion());
                        deviceManager.saveDeviceInfo(dbDeviceInfo);
                        dismissProgressDialog();
                        // Drops the device's model from BleDeviceManager once the transfer is
                        // done.
                        if (bleDevice != null) {
                            BleDeviceManager.getInstance().removeModel(deviceId);
                        }
                    }
                });
    }

    /**
     * Icon and text are always reset. The rotation is added only when none is attached, so
     * repeated calls do not stack animations. clearStateAnimation removes it.
     */
    public void showChecking() {
        stateIcon.setImageResource(R.mipmap.ps_ic_connecting);
        stateInfo.setText(R.string.ps_device_upgrade_checking);
        if (stateIcon.getAnimation() != null) {
            return;
        }
        // One full turn around the icon's centre every 1000 ms, repeating until cleared.
        RotateAnimation rotate = new RotateAnimation(0f, 360 * 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        stateIcon.setAnimation(rotate);
        rotate.start();
    }

    /**
     * Leaves stateContainer visible with the warning and shows retry, which calls checkOtaVersion
     * again.
     */
    public void showCheckError() {
        stateIcon.setImageResource(R.mipmap.ps_ic_status_warn);
        stateInfo.setText(R.string.ps_device_upgrade_check_error);
        retryButton.setVisibility(View.VISIBLE);
        infoView.setVisibility(View.GONE);
        motaDetailList.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
    }

    /**
     * Hides the state area completely and fills in the version, date and size from otaInfo, so
     * otaInfo must be set first.
     */
    public void showUpgradeInfo() {
        stateContainer.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        infoView.setVisibility(View.VISIBLE);
        motaDetailList.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);
        // refreshDownloadState, called at the end, decides this button's final visibility and
        // click handler.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseOtaFile();
            }
        });
        lastVersionText.setText(getString(R.string.version_new, otaInfo.getVersion()));
        // A missing release time falls back to the current date, and a missing size to 0 bytes, so
        // both lines always show something.
        if (otaInfo.getReleaseTime() != null) {
            lastVersionDateText.setText(dateFormat.format(new Date(otaInfo.getReleaseTime())));
        } else {
            lastVersionDateText.setText(dateFormat.format(new Date()));
        }
        if (otaInfo.getFileSize() != null) {
            lastVersionSizeText.setText(FileUtil.formatSize(otaInfo.getFileSize(), "B", 1));
        } else {
            lastVersionSizeText.setText(FileUtil.formatSize(0, "B", 1));
        }
        motaDetailList.setAdapter(new OtaRemarkAdapter(this, otaInfo));
        refreshDownloadState();
    }

    /**
     * Keeps the offered info for download and push. When the stored firmware version is not older
     * than the offered one, the "newer" state is shown. The upgrade details show when no device
     * info is stored or the offered version is newer (VersionUtils.isTargetNewer).
     */
    public void handleOtaInfo(DBDeviceOtaInfo otaInfo) {
        // Parameter and field share a name, so the field is written explicitly.
        this.otaInfo = otaInfo;
        DBDeviceInfo dbDeviceInfo = DeviceDatabaseManager.getInstance(this).getDeviceInfo(deviceId);
        if (dbDeviceInfo != null
                && !VersionUtils.isTargetNewer(dbDeviceInfo.getFWversion(), this.otaInfo.getVersion())) {
            showVersionNewer();
        } else {
            showUpgradeInfo();
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Back does nothing while a push is in progress.
        if (pushDialog != null && pushDialog.isShowing()) {
            return;
        }
        super.onBackPressedSupport();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_activity_device_upgrade);

        setTitle(R.string.fw_version);
        // On recreation the saved id takes priority over the intent extra. onSaveInstanceState
        // writes it under the same key.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString("deviceId");
        } else {
            deviceId = getIntent().getStringExtra("deviceId");
        }
        dateFormat = new SimpleDateFormat(getString(R.string.date_format_yyyyMMdd));
        deviceManager = DeviceDatabaseManager.getInstance(this);
        downloadHelper = new CloudDownloadHelper(this, OTA_DIR_PATH, 5);
        // The date format, database manager and download helper are created before this check.
        // With no id the activity closes before any view or BLE work runs.
        if (TextUtils.isEmpty(deviceId)) {
            finish();
            return;
        }
        plugin = (PowerStationPlugin) DeviceUtils.getPluginByDeviceId(this, deviceId);
        // Order matters: the views need plugin, checkOtaVersion needs the views, and startPush
        // needs bleDevice from initBleDevice.
        initViews();
        checkOtaVersion();
        initBleDevice();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("deviceId", deviceId);
    }

    /**
     * Always shows the bottom area and switches between two states. If the file is cached, it
     * shows the success view plus a title-bar delete action. Otherwise it shows the download
     * button and removes the title-bar action.
     */
    public void refreshDownloadState() {
        bottomContainer.setVisibility(View.VISIBLE);
        // The cached file is looked up by download URL, so otaInfo must be set.
        otaFile = downloadHelper.getCacheFile(otaInfo.getFileUrl());
        if (otaFile != null && otaFile.exists()) {
            downloadButton.setVisibility(View.GONE);
            downloadSuccessView.setVisibility(View.VISIBLE);
            setTitleBarMoreAction(R.drawable.ic_home_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionDialog actionDialog = new ActionDialog(DeviceUpgradeActivity.this);
                    actionDialog.setMessage(getString(R.string.vesion_delete_confirm));
                    actionDialog.setLeftButton(getString(R.string.cancel), null);
                    actionDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // After the delete the method runs again. The file no longer
                                // exists, so the screen moves to the download state.
                                otaFile.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                                showSnack(getString(R.string.delete_fail));
                            }
                            refreshDownloadState();
                        }
                    });
                    actionDialog.show();
                }
            });
        } else {
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setText(R.string.downloada_now);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDownload();
                }
            });
            downloadSuccessView.setVisibility(View.GONE);
            hideTitleBarMore();
        }

    }

    /**
     * Reuses the BLE model the manager already holds for this id and only creates one from the
     * stored record when none exists.
     */
    void initBleDevice() {
        dbDevice = DeviceDatabaseManager.getInstance(this).getDevice(deviceId);
        bleDevice = BleDeviceManager.getInstance().getModel(deviceId);
        if (bleDevice == null) {
            bleDevice = BleDeviceManager.getInstance().createModel(dbDevice);
        }
    }

    /**
     * Chains the connection and openDevice in one Observable. A false from the connection skips
     * openDevice and emits false, which ends in the connection-failure snackbar.
     */
    public void startPush() {
        showProgressDialog(getString(R.string.ps_ble_guide_bind_connecting));
        Observable
                .create(new BleConnectOnSubscribe(bleDevice))
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                        // openDevice emits true or an error. Errors from either step reach onError
                        // below.
                        return aBoolean ? openDevice() : Observable.just(false);
                    }
                })
                .subscribe(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(@NonNull Boolean aBoolean) {
                        if (aBoolean) {
                            if (pushOldVersion) {
                                LogUtils.debug("push old OTA version");
                                dismissProgressDialog();
                                pushOtaFile(otaFile);
                            } else {
                                // The normal path leaves the progress dialog showing;
                                // sendOtaPrepare dismisses it when the device answers.
                                sendOtaPrepare();
                            }
                        } else {
                            dismissProgressDialog();
                            showSnack(getString(R.string.ps_guide_bind_connect_fail));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.debug("===> push error msg:" + e.getMessage());
                        dismissProgressDialog();
                        showSnack(getString(R.string.ps_guide_bind_connect_fail));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 发送OTA前的准备工作
     */
    void sendOtaPrepare() {
        // Sends an OTA request (kind 2, sequence 4, action 1) and acts on the device's result
        // code.
        if (bleDevice != null) {
            LogUtils.debug("sendOTAPrepare");
            DeviceProto.DeviceEnvelope envelope = new DeviceProto.DeviceEnvelope();
            envelope.kind = 2;
            envelope.sequence = 0x4;

            DeviceProto2.DeviceMessage message = new DeviceProto2.DeviceMessage();

            DeviceProto2.OtaPayload.OtaRequest request = new DeviceProto2.OtaPayload.OtaRequest();
            request.action = 1;
            message.setOtaRequest(request);
            envelope.setStatus(message);

            // The BleCallback is given the same kind and sequence as the request being sent.
            bleDevice.getConnection().send(2, MessageNano.toByteArray(envelope), true, new BleCallback(envelope.kind, envelope.sequence) {


                @Override
                public void onFailure(int code, DeviceProto.DeviceEnvelope response) {
                    showSnack(getString(R.string.push_fail));
                    dismissProgressDialog();
                }

                @Override
                public void onSuccess(DeviceProto.DeviceEnvelope envelope) {
                    dismissProgressDialog();

                    // A null reply, a kind other than 2 or a missing status only closes the
                    // progress dialog and shows no message.
                    if (envelope != null && envelope.kind == 2) {
                        DeviceProto2.DeviceMessage s = envelope.getStatus();
                        if (s != null) {
                            DeviceProto2.OtaPayload.OtaResponse response = s.getOtaResponse();
                            if (response != null) {
                                // Result 0 starts the file transfer with otaFile. Result 4 shows
                                // the low-battery dialog. Any other result shows push failure.
                                if (response.result == 0) {
                                    pushOtaFile(otaFile);
                                } else if (response.result == 4) {
                                    ActionDialog lowBatteryDialog = new ActionDialog(DeviceUpgradeActivity.this);
                                    lowBatteryDialog.setTitle(getString(R.string.ps_tips_title));
                                    // The battery threshold in the message is "10%" when the
                                    // plugin name is "MaiPowerStation" and "20%" for any other
                                    // plugin.
                                    lowBatteryDialog.setMessage(String.format(Locale.getDefault(), getString(R.string.ps_low_battery_tips), ("MaiPowerStation".equals(plugin.getPlugin()) ? "10%" : "20%")), Gravity.CENTER);
                                    lowBatteryDialog.setSingleButton(getString(R.string.confirm), v -> {
                                    });
                                    lowBatteryDialog.show();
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
     * Hides every detail, the retry button and the bottom area, leaving only the success icon and
     * text.
     */
    public void showVersionNewer() {
        stateIcon.setImageResource(R.drawable.ps_ic_status_success);
        stateInfo.setText(R.string.version_newer);
        retryButton.setVisibility(View.GONE);
        infoView.setVisibility(View.GONE);
        motaDetailList.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
    }


    /**
     * 打开设备：成功时发出 true，失败时发出错误
     */
    private Observable<Boolean> openDevice() {
        // Emits true and completes only when the reply has kind 2. Any other reply or a send
        // failure becomes an error, which startPush reports as a connection failure.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
                DeviceProto.DeviceEnvelope envelope = new DeviceProto.DeviceEnvelope();
                envelope.kind = 2;
                envelope.sequence = 0x10;

                DeviceProto2.DeviceMessage message = new DeviceProto2.DeviceMessage();
                DeviceProto2.AutoCloseValue autoClose = new DeviceProto2.AutoCloseValue();
                // The sent message turns the device's auto-close setting on (kind 2, sequence
                // 0x10).
                autoClose.enabled = true;
                message.setAutoClose(autoClose);
                envelope.setStatus(message);

                bleDevice.getConnection().send(2, MessageNano.toByteArray(envelope), true, new BleCallback(envelope.kind, envelope.sequence) {

                    @Override
                    public void onSuccess(DeviceProto.DeviceEnvelope envelope) {
                        if (envelope.kind == 2) {
                            emitter.onNext(true);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Throwable("open device failed"));
                        }
                    }

                    @Override
                    public void onFailure(int code, DeviceProto.DeviceEnvelope DeviceEnvelope) {
                        emitter.onError(new Throwable("open device failed code:: " + code));
                    }

                });
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Clearing detaches the rotation, so the next showChecking passes its guard and starts a new
     * one.
     */
    public void clearStateAnimation() {
        stateIcon.clearAnimation();
    }
}
