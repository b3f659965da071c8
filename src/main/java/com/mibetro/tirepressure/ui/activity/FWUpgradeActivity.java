/*
 * Shows the newest firmware release stored for the plugin device and binds one button either to
 * download that firmware or, once the file is in the download cache, to push it to the device. A
 * push goes through a Bluetooth permission request into startUpgrade, which shows a progress
 * dialog and drives two handler messages: MSG_CHECK_SERVICE waits for any existing DfuService to
 * end, and MSG_START_DFU registers the progress listener and starts the service with the zip. The
 * isPaused and pendingStart flags, together with whether either message is still queued, decide
 * what closing or cancelling does: send a pause, resume or abort broadcast, or only hold back or
 * drop the start. When a push completes, the new version is saved in the device record.
 */
package com.mibetro.tirepressure.ui.activity;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.ui.helper.CloudDownloadHelper;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.DeviceManager;
import com.mibetro.tirepressure.manager.DfuService;
import com.mibetro.tirepressure.model.DBDeviceInfo;
import com.mibetro.tirepressure.model.DBDeviceOtaInfo;
import com.mibetro.tirepressure.ui.adapter.OtaRemarkAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import app.tirepressure.DeviceHelper;

/**
 * Shows the latest OTA release for the current device, downloads its firmware zip and pushes it
 * to the device through Nordic DFU. A running DfuService is always aborted before a new transfer
 * starts.
 */
public class FWUpgradeActivity extends BaseDeviceActivity {
    private static final String TAG = FWUpgradeActivity.class.getSimpleName();
    /**
     * While either message is queued, no transfer has been started yet. The dialogs check this
     * with hasMessages to choose between broadcasting to the service and changing the queue or
     * flags.
     */
    private static final int MSG_CHECK_SERVICE = 0;
    private static final int MSG_START_DFU = 1;

    private CloudDownloadHelper downloadHelper;
    private LocalBroadcastManager broadcastManager;
    private DeviceManager deviceManager;

    private SimpleDateFormat dateFormat;
    private DBDeviceOtaInfo otaInfo;
    private DBDeviceInfo deviceInfo;
    private String firmwarePath;

    private View infoView;
    private ImageView deviceIcon;
    private TextView lastVersion;
    private TextView lastVersionDate;
    private TextView lastVersionSize;
    private RecyclerView detailList;
    private View bottomContainer;
    private TextView downloadButton;
    private HorizontalProgressDialog progressDialog;
    private ActionDialog confirmDialog;

    /**
     * True while the pause dialog is open. A MSG_START_DFU that arrives then is recorded in
     * pendingStart instead of starting a transfer.
     */
    private boolean isPaused = false;
    /**
     * Set when a start was held back by a pause. The pause dialog's cancel path starts it later.
     * Cancelling the progress dialog just clears it, because no transfer is running yet.
     */
    private boolean pendingStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tp_activity_fw_upgrade);

        setTitle(R.string.tp_device_upgrade_title);

        // The pattern comes from a string resource, so the release date is shown in the localized
        // format.
        dateFormat = new SimpleDateFormat(getString(R.string.date_format_yyyyMMdd));

        downloadHelper = new CloudDownloadHelper(this, DeviceHelper.getDownloadDir(), 5);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        deviceManager = DeviceManager.getInstance(this);

        initViews();

        // Both records are looked up by the plugin device id. showUpgradeInfo dereferences otaInfo
        // without a null check, so a record must exist for this device.
        otaInfo = deviceManager.getOtaInfo(getPluginDeviceId());
        deviceInfo = deviceManager.getDeviceInfo(getPluginDeviceId());
        showUpgradeInfo();
    }

    private void initViews() {
        infoView = findViewById(R.id.info);
        deviceIcon = findViewById(R.id.device_icon);
        // Only this plugin value swaps the icon. Every other plugin keeps the default image from
        // the layout.
        if ("MaiTirePressure".equals(DeviceHelper.getDevice(this, getPluginDeviceId()).getPlugin())) {
            deviceIcon.setImageResource(R.mipmap.tp_ic_mai_device_ota);
        }
        lastVersion = findViewById(R.id.last_version);
        lastVersionDate = findViewById(R.id.last_version_date);
        lastVersionSize = findViewById(R.id.last_version_size);
        detailList = findViewById(R.id.mota_detail_list);
        bottomContainer = findViewById(R.id.bottom_container);
        downloadButton = findViewById(R.id.download);

        detailList.setLayoutManager(new LinearLayoutManager(this));
        detailList.setItemAnimator(new DefaultItemAnimator());
        detailList.setHasFixedSize(true);
    }

    /**
     * Finds a running DfuService by comparing class names. It is used once before a start, then
     * again at each 200 ms poll while an aborted transfer winds down.
     */
    private boolean isDfuServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DfuService.class.getName().equals(service.service.getClassName())) {
                LogUtils.e(TAG, "DfuServiceRunning");
                return true;
            }
        }
        return false;
    }

    /**
     * Opened from the progress dialog's close control. The pause broadcast goes out only when
     * neither message is queued, meaning the service was actually started. Otherwise the isPaused
     * flag alone holds back the queued start.
     */
    private void showPauseDialog() {
        isPaused = true;
        if (!handler.hasMessages(MSG_CHECK_SERVICE) && !handler.hasMessages(MSG_START_DFU)) {
            Intent intent = new Intent(DfuService.BROADCAST_ACTION);
            intent.putExtra(DfuService.EXTRA_ACTION, DfuService.ACTION_PAUSE);
            broadcastManager.sendBroadcast(intent);
            LogUtils.e(TAG, "PUSH PAUSED");
        }
        confirmDialog = new ActionDialog(this);
        confirmDialog.setMessage(getString(R.string.tp_device_ota_push_cancel));
        // Cancel clears the pause. It then starts the held-back transfer or resumes the running
        // one. If a message is still queued, no action is needed, because that message will start
        // the transfer now that isPaused is false.
        confirmDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = false;
                if (!handler.hasMessages(MSG_CHECK_SERVICE) && !handler.hasMessages(MSG_START_DFU)) {
                    if (pendingStart) {
                        pendingStart = false;
                        handler.sendEmptyMessage(MSG_START_DFU);
                    } else {
                        Intent intent = new Intent(DfuService.BROADCAST_ACTION);
                        intent.putExtra(DfuService.EXTRA_ACTION, DfuService.ACTION_RESUME);
                        broadcastManager.sendBroadcast(intent);
                        LogUtils.e(TAG, "PUSH RESUMED");
                    }
                }
            }
        });
        // Confirm gives up on the push. The listener is removed first so later DFU callbacks no
        // longer touch the dialog, and then the progress dialog is cancelled.
        confirmDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DfuServiceListenerHelper.unregisterProgressListener(FWUpgradeActivity.this, progressListener);
                progressDialog.cancel();
                downloadButton.setKeepScreenOn(false);
            }
        });
        // Dismissing the dialog without a button press has the same effect as its cancel button.
        confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isPaused = false;
                if (!handler.hasMessages(MSG_CHECK_SERVICE) && !handler.hasMessages(MSG_START_DFU)) {
                    if (pendingStart) {
                        pendingStart = false;
                        handler.sendEmptyMessage(MSG_START_DFU);
                    } else {
                        Intent intent = new Intent(DfuService.BROADCAST_ACTION);
                        intent.putExtra(DfuService.EXTRA_ACTION, DfuService.ACTION_RESUME);
                        broadcastManager.sendBroadcast(intent);
                        LogUtils.e(TAG, "PUSH RESUMED");
                    }
                }
            }
        });
        confirmDialog.show();
    }

    @Override
    public void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case MSG_CHECK_SERVICE:
                // Polls every 200 ms and sends abort again while the old service is still running,
                // then waits another 200 ms before starting. For example, a service that stops
                // after 500 ms is seen gone at the 600 ms check, so the start fires at 800 ms.
                if (isDfuServiceRunning()) {
                    Intent intent = new Intent(DfuService.BROADCAST_ACTION);
                    intent.putExtra(DfuService.EXTRA_ACTION, DfuService.ACTION_ABORT);
                    broadcastManager.sendBroadcast(intent);
                    handler.sendEmptyMessageDelayed(MSG_CHECK_SERVICE, 200);
                } else {
                    handler.sendEmptyMessageDelayed(MSG_START_DFU, 200);
                }
                break;
            case MSG_START_DFU:
                // A start that arrives while the pause dialog is open is only recorded. The pause
                // dialog's cancel path starts it later.
                if (!isPaused) {
                    // Registered for this device's address just before each start. onError,
                    // onDfuCompleted and onDfuAborted each unregister it again.
                    DfuServiceListenerHelper.registerProgressListener(this, progressListener, getPluginDeviceId());
                    // The plugin device id is the target's Bluetooth address. The service runs
                    // without its own notification and not in the foreground, so progress appears
                    // through the registered listener.
                    final DfuServiceInitiator starter = new DfuServiceInitiator(getPluginDeviceId())
                            .setDisableNotification(true)
                            .setForeground(false)
                            .setZip(firmwarePath);
                    starter.start(this, DfuService.class);
                } else {
                    pendingStart = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs after the Bluetooth permission step. It stores the target BluetoothDevice, resets the
     * pause flags left over from an earlier run, shows the progress dialog and then queues the
     * start.
     */
    @TargetApi(18)
    public void startUpgrade(String path) {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            final BluetoothAdapter adapter = bluetoothManager.getAdapter();
            if (adapter != null) {
                // getRemoteDevice throws IllegalArgumentException on a malformed address, so the
                // plugin device id must be a valid Bluetooth address.
                final BluetoothDevice device = adapter.getRemoteDevice(getPluginDeviceId());
                DeviceHelper.setTargetDevice(device);
            }
        }

        firmwarePath = path;
        isPaused = false;
        pendingStart = false;

        progressDialog = new HorizontalProgressDialog(this);
        progressDialog.setMessage(getString(R.string.tp_device_ota_pushing));
        progressDialog.setPercentAndProgress("", 0);
        // With nothing queued and no held-back start, the transfer is running, so it is sent an
        // abort. With a held-back start nothing is running, so only the flag is cleared. With a
        // message still queued, removing both messages means the start never fires.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!handler.hasMessages(MSG_CHECK_SERVICE) && !handler.hasMessages(MSG_START_DFU)) {
                    if (!pendingStart) {
                        Intent intent = new Intent(DfuService.BROADCAST_ACTION);
                        intent.putExtra(DfuService.EXTRA_ACTION, DfuService.ACTION_ABORT);
                        broadcastManager.sendBroadcast(intent);
                        LogUtils.e(TAG, "PUSH CANCELED");
                    } else {
                        pendingStart = false;
                    }
                } else {
                    handler.removeMessages(MSG_CHECK_SERVICE);
                    handler.removeMessages(MSG_START_DFU);
                }
            }
        });
        // The close control does not abort directly. It pauses the transfer and asks the user to
        // confirm.
        progressDialog.setOnCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                showPauseDialog();
            }
        });
        progressDialog.show();
        // Keeps the screen on during the push. onError, onDfuCompleted, onDfuAborted and the
        // confirmed cancel turn it off again.
        downloadButton.setKeepScreenOn(true);

        // Runs the same check as MSG_CHECK_SERVICE once up front, so a device with no running
        // service starts without the 200 ms delay.
        if (isDfuServiceRunning()) {
            Intent intent = new Intent(DfuService.BROADCAST_ACTION);
            intent.putExtra(DfuService.EXTRA_ACTION, DfuService.ACTION_ABORT);
            broadcastManager.sendBroadcast(intent);
            handler.sendEmptyMessageDelayed(MSG_CHECK_SERVICE, 200);
        } else {
            handler.sendEmptyMessage(MSG_START_DFU);
        }
    }

    /**
     * Reads only otaInfo and the download cache, so it can run again after a download to switch
     * the button's text and action.
     */
    public void showUpgradeInfo() {
        infoView.setVisibility(View.VISIBLE);
        detailList.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);
        lastVersion.setText(getString(R.string.version_new, otaInfo.getVersion()));
        // A missing release time shows today's date, and a missing size is formatted as zero
        // bytes.
        if (otaInfo.getReleaseTime() != null) {
            lastVersionDate.setText(dateFormat.format(new Date(otaInfo.getReleaseTime())));
        } else {
            lastVersionDate.setText(dateFormat.format(new Date()));
        }
        if (otaInfo.getFileSize() != null) {
            lastVersionSize.setText(FileUtil.formatSize(otaInfo.getFileSize(), "B", 1));
        } else {
            lastVersionSize.setText(FileUtil.formatSize(0L, "B", 1));
        }
        detailList.setAdapter(new OtaRemarkAdapter(this, otaInfo));
        bottomContainer.setVisibility(View.VISIBLE);

        File file = downloadHelper.getCacheFile(otaInfo.getFileUrl());
        // Only firmware already in the download cache can be pushed. Without the file, the button
        // downloads the offered image first; once it is in, this runs again and offers the push.
        if (file != null && file.exists()) {
            downloadButton.setText(R.string.push_now);
            downloadButton.setOnClickListener(new PushClickListener(this, file));
        } else {
            downloadButton.setText(R.string.download);
            downloadButton.setOnClickListener(v -> startDownload());
        }
    }

    /**
     * The helper receives the URL, the expected MD5 and the dialog. Its callback reruns
     * showUpgradeInfo whatever the result, and the cache check there sets the button.
     */
    private void startDownload() {
        HorizontalProgressDialog dialog = new HorizontalProgressDialog(this);
        dialog.setMessage(getString(R.string.downloading));
        dialog.setPercentAndProgress("", 0);
        downloadHelper.downloadSingle(otaInfo.getFileUrl(), otaInfo.getFileMd5(), dialog, done -> showUpgradeInfo());
    }

    /**
     * Active only from MSG_START_DFU until the first of onError, onDfuCompleted or onDfuAborted.
     * The remaining callbacks are left empty.
     */
    private final DfuProgressListener progressListener = new DfuProgressListener() {

        @Override
        public void onDeviceConnecting(String deviceAddress) {
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            // For example, percent 42 shows the label "42%" and moves the bar to 42.
            progressDialog.setPercentAndProgress(percent + "%", percent);
        }

        @Override
        public void onDeviceConnected(String deviceAddress) {
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            DfuServiceListenerHelper.unregisterProgressListener(FWUpgradeActivity.this, progressListener);
            progressDialog.dismiss();
            downloadButton.setKeepScreenOn(false);
            LogUtils.e(TAG, "PUSH ERROR" + error + "message" + message);
            final ActionDialog dialog = new ActionDialog(FWUpgradeActivity.this);
            dialog.setMessage(getString(R.string.tp_device_ota_push_fail));
            dialog.setLeftButton(getString(R.string.cancel), null);
            dialog.setRightButton(getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks the main button again. If the file is cached, this repeats the
                    // permission request and startUpgrade; otherwise it starts the download.
                    downloadButton.performClick();
                }
            });
            dialog.show();
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            DfuServiceListenerHelper.unregisterProgressListener(FWUpgradeActivity.this, progressListener);
            progressDialog.setPercentAndProgress("100%", 100);
            progressDialog.dismiss();
            downloadButton.setKeepScreenOn(false);
            LogUtils.e(TAG, "PUSH COMPLETE");
            final ActionDialog dialog = new ActionDialog(FWUpgradeActivity.this);
            dialog.setMessage(getString(R.string.tp_device_ota_push_success));
            dialog.setSingleButton(getString(R.string.know), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The activity closes 100 ms after the user acknowledges the success message.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 100);
                }
            });
            dialog.show();
            // Saves the pushed release version as the device's firmware version in the stored
            // device info.
            deviceInfo.setFWversion(otaInfo.getVersion());
            deviceManager.updateDeviceInfo(deviceInfo);
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            // Unlike onError, an abort shows no message and only closes the progress dialog.
            DfuServiceListenerHelper.unregisterProgressListener(FWUpgradeActivity.this, progressListener);
            progressDialog.dismiss();
            downloadButton.setKeepScreenOn(false);
            LogUtils.e(TAG, "PUSH ABORT");
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
        }

        @Override
        public void onDeviceDisconnected(String deviceAddress) {
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
        }
    };

}
