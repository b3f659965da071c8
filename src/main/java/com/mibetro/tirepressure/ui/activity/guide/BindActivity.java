/*
 * Runs the Bluetooth binding handshake with a tire-pressure sensor, then saves the device locally
 * and registers it through AddUpdateDeviceTask. onCreate fills in device defaults and posts the
 * first MSG_PROGRESS. That message subscribes to notifications, arms a 32-second timeout and
 * starts a 300 ms progress tick. Once the subscription succeeds, the steps run as a chain: user id
 * (7), timestamp (8), connect key (9), channel (4), firmware version (12), an optional extra
 * version part (13), and a time sync on a separate characteristic that posts MSG_DONE. Before each
 * command write on the main characteristic, pendingCommand is set, so onNotify knows which reply
 * it is waiting for. Every failure goes through handler messages into updateViewState.
 */
package com.mibetro.tirepressure.ui.activity.guide;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.widget.RoundProgressBar;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.VersionUtils;
import com.mibetro.tirepressure.MaiTirePressure;
import com.mibetro.tirepressure.MaiTirePressureExternal;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.interactor.offlineDeviceApi.AddUpdateDeviceTask;
import com.mibetro.tirepressure.manager.BleManager;
import com.mibetro.tirepressure.manager.DeviceManager;
import com.mibetro.tirepressure.model.BindNotifyResult;
import com.mibetro.tirepressure.model.BleNotifyResult;
import com.mibetro.tirepressure.model.DBDevice;
import com.mibetro.tirepressure.model.DBDeviceInfo;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.utils.ByteUtils;

import callback.ResultCallback;
import app.constants.AppConfig;
import app.tirepressure.DeviceHelper;
import app.tirepressure.device.BleCommandUtil;
import app.tirepressure.device.TirePressureDeviceConfig;

import java.util.UUID;

public class BindActivity extends GuideBaseActivity {

    public static final String LOG_TAG = "BindActivity";
    public static final String EXTRA_DEVICE = "device";

    /**
     * View states kept in currentState. STATE_SUCCESS has no branch in updateViewState; it only
     * blocks back presses and makes onResume leave the screen.
     */
    private static final int STATE_PROGRESS = 0;
    private static final int STATE_TIMEOUT = 1;
    private static final int STATE_DENIED = 2;
    private static final int STATE_CHANNEL_ERROR = 3;
    private static final int STATE_SUCCESS = 4;

    /**
     * Handler what-codes. MSG_PROGRESS carries the progress in arg1, and an arg1 of 0 or less
     * starts a new binding attempt.
     */
    private static final int MSG_PROGRESS = 0;
    private static final int MSG_TIMEOUT = 1;
    private static final int MSG_DENIED = 2;
    private static final int MSG_CHANNEL_ERROR = 3;
    private static final int MSG_DONE = 4;

    /**
     * Scanned peripheral taken from the intent or saved state. Its address is used for every
     * BleManager call.
     */
    private SearchResult bleDevice;
    /**
     * Record built up during the handshake and then saved. onCreate fills in the defaults, and the
     * replies later overwrite the channel and set the connect key.
     */
    private DBDevice device = new DBDevice();
    private DBDeviceInfo deviceInfo = new DBDeviceInfo();
    private int currentState = STATE_PROGRESS;
    /**
     * Command byte whose notify reply is awaited; 0 means nothing is pending. It is set just
     * before a write and cleared by onNotify or by a failed write.
     */
    private byte pendingCommand;
    private DeviceManager dbManager;
    /**
     * Kept from the step 7 reply, because its connect key is needed again in steps 8 and 9.
     */
    private BindNotifyResult bindNotifyResult;
    private UUID serviceUuid = TirePressureDeviceConfig.getServiceUuid();
    private UUID characteristicUuid = TirePressureDeviceConfig.getCharacteristicUuid();
    private UUID timeCharacteristicUuid = TirePressureDeviceConfig.getTimeCharacteristicUuid();

    private View progressContainer;
    private RoundProgressBar progressBar;
    private View progressText;
    private TextView timerText;
    private ImageView statusIcon;
    private TextView statusInfo;
    private View authContainer;
    private TextView retryButton;

    /**
     * Only logs connection changes. disconnectDevice unregisters it.
     */
    private final BleConnectStatusListener connectStatusListener = new BleConnectStatusListener() {

        @Override
        public void onConnectStatusChanged(String mac, int status) {
            LogUtils.e(LOG_TAG, "onConnectStatusChanged:" + status);
        }
    };
    /**
     * Receives both the result of the subscription request and the incoming notifications.
     */
    private final BleNotifyResponse notifyResponse = new BleNotifyResponse() {

        @Override
        public void onResponse(int code) {
            // Code 0 means the subscription is active, so the handshake starts with the user id.
            // Because a retry subscribes again, every retry also restarts from this step.
            if (code == 0) {
                sendUserId();
            } else {
                // checkDisconnected finishes the activity when the link is gone, so the denied
                // screen is shown only while the device is still connected.
                if (!checkDisconnected()) {
                    handler.sendEmptyMessage(MSG_DENIED);
                }
            }
        }

        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
            // Notifications from other characteristics are ignored.
            if (!service.equals(serviceUuid) || !character.equals(characteristicUuid)) {
                return;
            }
            BleNotifyResult notifyResult = new BleNotifyResult(value);
            // The pending command is read and cleared before dispatching. The next step's write
            // sets pendingCommand again inside this switch, and clearing it afterwards would wipe
            // that value. A notification that arrives with nothing pending falls to default.
            final byte prevCommand = pendingCommand;
            pendingCommand = 0;
            switch (prevCommand) {
                // Channel reply. A non-error reply with a different command is dropped. An error
                // reply counts as a step failure.
                case 4:
                    if (notifyResult.getCmd() == 4) {
                        Integer channel = (Integer) notifyResult.getData();
                        if (channel != null) {
                            BaseApplication app = BaseApplication.fromContext(BindActivity.this);
                            IPlatformPlugin plugin = app.getPlatformPlugins().get(getPlugin());
                            if (plugin != null) {
                                // The channel must be supported by the current plugin. If it is,
                                // the channel replaces the plugin default set in onCreate and the
                                // firmware version is requested; if not, the channel error screen
                                // is shown.
                                if (DeviceHelper.isChannelSupported(channel, plugin)) {
                                    device.setChannel(channel.longValue());
                                    requestFirmwareVersion();
                                } else {
                                    handleChannelMismatch();
                                }
                            }
                        } else {
                            handleStepFailure((byte) 4);
                        }
                    } else if (notifyResult.isError()) {
                        handleStepFailure((byte) 4);
                    }
                    break;
                // User id reply. Both the timestamp and the connect key must be present, because
                // the next two steps send them back.
                case 7:
                    if (notifyResult.getCmd() == 7) {
                        bindNotifyResult = (BindNotifyResult) notifyResult.getData();
                        if (bindNotifyResult != null &&
                                bindNotifyResult.getTimestamp() != null &&
                                bindNotifyResult.getConnectKey() != null) {
                            sendTimestamp(bindNotifyResult.getTimestamp());
                        } else {
                            handleStepFailure((byte) 7);
                        }
                    } else if (notifyResult.isError()) {
                        handleStepFailure((byte) 7);
                    }
                    break;
                // Timestamp reply. A true result moves on to sending the connect key.
                case 8:
                    if (notifyResult.getCmd() == 8) {
                        Boolean result = (Boolean) notifyResult.getData();
                        if (result != null && result) {
                            sendConnectKey(bindNotifyResult.getConnectKey());
                        } else {
                            handleStepFailure((byte) 8);
                        }
                    } else if (notifyResult.isError()) {
                        handleStepFailure((byte) 8);
                    }
                    break;
                // Connect key reply. The key is stored on the device only once the sensor accepts
                // it, and then the channel is requested.
                case 9:
                    if (notifyResult.getCmd() == 9) {
                        Boolean result = (Boolean) notifyResult.getData();
                        if (result != null && result) {
                            device.setConnectKey(bindNotifyResult.getConnectKey());
                            sendChannelRequest();
                        } else {
                            handleStepFailure((byte) 9);
                        }
                    } else if (notifyResult.isError()) {
                        handleStepFailure((byte) 9);
                    }
                    break;
                // Firmware version reply. When VersionUtils.checkVersion against "0.3.14" passes,
                // an extra version part is requested; otherwise binding goes straight to the time
                // sync.
                case 12:
                    if (notifyResult.getCmd() == 12) {
                        String result = (String) notifyResult.getData();
                        if (result != null) {
                            deviceInfo.setFWversion(result);
                            if (VersionUtils.checkVersion("0.3.14", result)) {
                                requestFirmwareVersionPart();
                            } else {
                                syncDeviceTime();
                            }
                        } else {
                            handleStepFailure((byte) 12);
                        }
                    } else if (notifyResult.isError()) {
                        handleStepFailure((byte) 12);
                    }
                    break;
                // The extra part is appended only when both it and the stored version are
                // non-empty. The time sync runs either way, and an error here also continues to
                // the time sync through handleStepFailure.
                case 13:
                    if (notifyResult.getCmd() == 13) {
                        String result = (String) notifyResult.getData();
                        if (!TextUtils.isEmpty(result) && !TextUtils.isEmpty(deviceInfo.getFWversion())) {
                            deviceInfo.setFWversion(deviceInfo.getFWversion() + result);
                        }
                        syncDeviceTime();
                    } else if (notifyResult.isError()) {
                        handleStepFailure((byte) 13);
                    }
                    break;
                default:
                    // no op
            }
        }

    };

    /**
     * Sets pendingCommand before writing so that the notify reply is matched. A failed write
     * clears it and reports the failure at once instead of waiting for a reply.
     */
    private void sendChannelRequest() {
        pendingCommand = (byte) 0x04;
        BleManager.getInstance().write(bleDevice.getAddress(),
                serviceUuid,
                characteristicUuid, BleCommandUtil.channelCommand(), new BleWriteResponse() {
                    @Override
                    public void onResponse(int i) {
                        if (i!= 0){
                            pendingCommand = 0;
                            handleStepFailure((byte) 0x04);
                        }
                    }
                });
    }

    private void requestFirmwareVersionPart() {
        pendingCommand = (byte) 0x0D;
        BleManager.getInstance().write(bleDevice.getAddress(),
                serviceUuid,
                characteristicUuid,
                BleCommandUtil.firmwareVersionPartCommand(),
                new BleWriteResponse() {
                    @Override
                    public void onResponse(int i) {
                        if (i != 0) {
                            pendingCommand = 0;
                            handleStepFailure((byte) 0x0D);
                        }
                    }
                });
    }

    private void requestFirmwareVersion() {
        pendingCommand = (byte) 0x0c;
        BleManager.getInstance().write(bleDevice.getAddress(),
                serviceUuid,
                characteristicUuid, BleCommandUtil.firmwareVersionCommand(), new BleWriteResponse() {
                    @Override
                    public void onResponse(int i) {
                        if (i!= 0){
                            pendingCommand = 0;
                            handleStepFailure((byte) 0x0c);
                        }
                    }
                });
    }

    /**
     * Shows the channel error screen only while the device is still connected.
     */
    private void handleChannelMismatch() {
        if (!checkDisconnected()) {
            handler.sendEmptyMessage(MSG_CHANNEL_ERROR);
        }
    }

    /**
     * Maps a failed step to its outcome. Steps 4, 7, 9 and 12 deny the binding, and a failed
     * timestamp (8) shows the timeout screen. A failed version part (13) is not fatal and
     * continues to the time sync; other bytes are ignored.
     */
    private void handleStepFailure(byte command) {
        switch (command) {
            case (byte) 4:
            case (byte) 7:
            case (byte) 9:
            case (byte) 12:
                if (!checkDisconnected()) {
                    handler.sendEmptyMessage(MSG_DENIED);
                }
                break;
            case (byte) 8:
                // binding timeout
                if (!checkDisconnected()) {
                    handler.sendEmptyMessage(MSG_TIMEOUT);
                }
                break;
            case (byte) 13:
                syncDeviceTime();
                break;
            default:
        }
    }

    /**
     * A connection status of 0 counts as disconnected. The method then shows a notice, finishes
     * the activity and returns true, so the caller does not post screen changes to a closing
     * activity.
     */
    private boolean checkDisconnected() {
        int connectStatus = BleManager.getInstance().getConnectStatus(bleDevice.getAddress());
        if (connectStatus == 0) {
            showSnack(getString(R.string.tp_guide_bind_auth_disconnect));
            finish();
            return true;
        }
        return false;
    }

    private void bindViews() {
        progressContainer = findViewById(R.id.progress_container);
        progressBar = (RoundProgressBar) findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.progress_text);
        timerText = (TextView) findViewById(R.id.timer);
        statusIcon = (ImageView) findViewById(R.id.status_icon);
        statusInfo = (TextView) findViewById(R.id.status_info);
        authContainer = findViewById(R.id.auth_container);
        retryButton = (TextView) findViewById(R.id.btn_retry);
    }


    /**
     * Any old subscription is removed first and its result is ignored. The new subscription
     * reports through notifyResponse.onResponse, which starts the handshake.
     */
    private void subscribeNotify() {
        BleManager.getInstance().unnotify(bleDevice.getAddress(), serviceUuid, characteristicUuid, new BleUnnotifyResponse() {
            @Override
            public void onResponse(int i) {

            }
        });
        BleManager.getInstance().notify(bleDevice.getAddress(), serviceUuid, characteristicUuid, notifyResponse);
    }

    /**
     * Writes the current time to the time characteristic. This write does not use pendingCommand,
     * because success is judged by the write result alone, which posts MSG_DONE.
     */
    private void syncDeviceTime() {
        final long now = System.currentTimeMillis();
        BleManager.getInstance().write(bleDevice.getAddress(), serviceUuid, timeCharacteristicUuid,
                BleCommandUtil.syncTimeCommand(now), new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        if (code == 0) {
                            LogUtils.e(LOG_TAG, "syncDeviceTime success!");
                            handler.sendEmptyMessage(MSG_DONE);
                        } else {
                            LogUtils.e(LOG_TAG, "syncDeviceTime fail, disconnect!");
                            if (!checkDisconnected()) {
                                handler.sendEmptyMessage(MSG_DENIED);
                            }
                        }
                    }
                });
    }

    /**
     * Records the state before touching the views, so back presses and onResume see the new state.
     */
    private void updateViewState(int state, int progress) {
        currentState = state;
        switch (state) {
            case STATE_PROGRESS:
                progressContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.GONE);
                statusInfo.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                authContainer.setVisibility(View.VISIBLE);
                statusIcon.clearAnimation();
                progressBar.setProgress(progress);
                statusInfo.setText(R.string.tp_guide_bind_authing);
                // The countdown label counts up to 30: progress 50 gives 50 * 30 / 100 = 15, and
                // progress 100 gives 30. With a 300 ms tick, 100 steps take about 30 s, just under
                // the 32 s timeout.
                timerText.setText("" + (progress * 30 / 100));
                break;
            case STATE_TIMEOUT:
            case STATE_DENIED:
                progressContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                authContainer.setVisibility(View.GONE);
                statusIcon.clearAnimation();
                if (state == STATE_DENIED) {
                    statusIcon.setImageResource(R.mipmap.tp_ic_connect_status_fail);
                    statusInfo.setText(R.string.tp_guide_bind_auth_deny);
                } else {
                    statusIcon.setImageResource(R.mipmap.tp_ic_connect_status_warn);
                    statusInfo.setText(R.string.tp_guide_bind_auth_timeout);
                }
                retryButton.setText(R.string.tp_guide_bind_auth_retry);
                // Retry posts MSG_PROGRESS with arg1 0, which subscribes again and restarts the
                // whole handshake.
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.sendEmptyMessage(MSG_PROGRESS);
                    }
                });
                break;
            // A channel mismatch offers no retry, because the same sensor would report the same
            // channel again.
            case STATE_CHANNEL_ERROR:
                setTitle(R.string.device_guide_bind_channel_err);
                progressContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                statusIcon.clearAnimation();
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                authContainer.setVisibility(View.GONE);
                statusIcon.setImageResource(R.mipmap.tp_ic_connect_status_warn);
                statusInfo.setText(R.string.device_guide_bind_channel_err_info);
                break;
            default:
        }
    }

    /**
     * Sends back the timestamp from the step 7 reply, converted with ByteUtils.fromInt.
     */
    private void sendTimestamp(int timestamp) {
        pendingCommand = (byte) 0x08;
        BleManager.getInstance().write(bleDevice.getAddress(),
                serviceUuid,
                characteristicUuid,
                BleCommandUtil.timestampCommand(ByteUtils.fromInt(timestamp, true)),
                new BleWriteResponse() {
                    @Override
                    public void onResponse(int i) {
                        if (i != 0) {
                            pendingCommand = 0;
                            handleStepFailure((byte) 0x08);
                        }
                    }
                });
    }

    private void sendConnectKey(String connectKey) {
        // The 32 s timeout is cancelled here. From this point binding ends only through a reply, a
        // failed write or a disconnect.
        handler.removeMessages(MSG_TIMEOUT);
        pendingCommand = (byte) 0x09;
        BleManager.getInstance().write(bleDevice.getAddress(),
                serviceUuid,
                characteristicUuid,
                BleCommandUtil.connectKeyCommand(bleDevice.getAddress(), connectKey),
                new BleWriteResponse() {
                    @Override
                    public void onResponse(int i) {
                        if (i != 0) {
                            pendingCommand = 0;
                            handleStepFailure((byte) 0x09);
                        }
                    }
                });
    }

    /**
     * Disconnects first, then saves. The bind time is the clock minus AppConfig.timeOffset,
     * rounded down to whole seconds: 1234567 ms becomes 1234000.
     */
    private void finishBinding() {
        disconnectDevice();
        long bindTime = (System.currentTimeMillis() - AppConfig.timeOffset) / 1000 * 1000;
        device.setBindTime(bindTime);
        dbManager.saveDevice(device);
        dbManager.saveDeviceInfo(deviceInfo);
        DeviceHelper.notifyDeviceListChanged(BindActivity.this);
        // The local record is already saved, so a failed remote request still shows success and
        // leaves the screen.
        new AddUpdateDeviceTask(this, new ResultCallback<DBDevice>() {
            @Override
            public void onFailure(int code, String msg) {
                handler.removeMessages(MSG_PROGRESS);
                updateViewState(STATE_SUCCESS, 0);
                returnToGuide();
            }

            @Override
            public void onResponse(DBDevice dbDevice) {
                // add the device
                dbManager.saveDevice(dbDevice);
                DeviceHelper.notifyDeviceListChanged(BindActivity.this);
                handler.removeMessages(MSG_PROGRESS);
                updateViewState(STATE_SUCCESS, 0);
                // When the "car" scheme is allowed, the vehicle selector opens instead of
                // returning. Because the state is already STATE_SUCCESS, onResume leaves the
                // screen when the user comes back.
                if (BaseApplication.fromContext(BindActivity.this).isAllowedScheme("car")) {
                    PlatformDevice pDevice = new PlatformDevice();
                    pDevice.setDeviceId(dbDevice.getDeviceId());
                    pDevice.setName(dbDevice.getNickName());
                    pDevice.setAccountCarId(dbDevice.getAccountCarId());
                    pDevice.setPlugin(getPlugin());
                    pDevice.setBindTime(dbDevice.getBindTime());
                    pDevice.setBindAblity(dbDevice.getBindAblity());
                    pDevice.setBindAblityName(dbDevice.getBindAblityName());
                    pDevice.setBindType(dbDevice.getBindType());
                    BaseApplication.fromContext(BindActivity.this).openVehicleSelector(pDevice, true);
                } else {
                    returnToGuide();
                }
            }
        }).request(device);
    }

    /**
     * First handshake step. It sends the signed-in user's id as a string.
     */
    private void sendUserId() {
        pendingCommand = (byte) 0x07;
        BleManager.getInstance().write(bleDevice.getAddress(),
                serviceUuid,
                characteristicUuid,
                BleCommandUtil.userIdCommand(String.valueOf(BaseApplication.fromContext(this).getUserToken().getUserID())),
                new BleWriteResponse() {
                    @Override
                    public void onResponse(int i) {
                        if (i != 0) {
                            pendingCommand = 0;
                            handleStepFailure((byte) 0x07);
                        }
                    }
                });
    }

    /**
     * Runs from both finishBinding and onDestroy, so a successful binding disconnects twice.
     */
    private void disconnectDevice() {
        LogUtils.e(LOG_TAG, "disconnect");
        BleManager.getInstance().disconnect(bleDevice.getAddress());
        BleManager.getInstance().unregisterConnectStatusListener(bleDevice.getAddress(), connectStatusListener);
    }

    /**
     * Runs on the handler and drives the whole attempt. The failure messages stop the ticks and
     * the timeout before showing their screen.
     */
    @Override
    public void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case MSG_PROGRESS:
                int progress = msg.arg1;
                // Start of an attempt: reset the view, subscribe, arm the 32 s timeout and
                // schedule tick 1.
                if (progress <= 0) {
                    updateViewState(STATE_PROGRESS, 0);
                    subscribeNotify();
                    handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 32000L);
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_PROGRESS, 1, 0), 300);
                } else if (progress <= 100) {
                    updateViewState(STATE_PROGRESS, progress);
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_PROGRESS, progress + 1, 0), 300);
                }
                break;
            case MSG_TIMEOUT:
                handler.removeMessages(MSG_PROGRESS);
                handler.removeMessages(MSG_TIMEOUT);
                updateViewState(STATE_TIMEOUT, 0);
                break;
            case MSG_DENIED:
                handler.removeMessages(MSG_PROGRESS);
                handler.removeMessages(MSG_TIMEOUT);
                updateViewState(STATE_DENIED, 0);
                break;
            case MSG_CHANNEL_ERROR:
                handler.removeMessages(MSG_PROGRESS);
                handler.removeMessages(MSG_TIMEOUT);
                updateViewState(STATE_CHANNEL_ERROR, 0);
                break;
            case MSG_DONE:
                // The progress ticks are not stopped here; the AddUpdateDeviceTask callbacks in
                // finishBinding stop them.
                handler.removeMessages(MSG_TIMEOUT);
                finishBinding();
                break;
            default:
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Back is ignored while leaving after success. During an attempt the user must confirm,
        // and in the other states back works normally.
        if (currentState == STATE_SUCCESS) {
            return;
        }
        if (currentState == STATE_PROGRESS) {
            ActionDialog tipDialog = new ActionDialog(this);
            tipDialog.setMessage(getString(R.string.tp_guide_bind_auth_cancel));
            tipDialog.setLeftButton(getString(R.string.cancel), null);
            tipDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            tipDialog.show();
        } else {
            super.onBackPressedSupport();
        }
    }

    /**
     * The base class reads the plugin before this runs, so getPlugin is available here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tp_activity_guide_bind);
        setTitle(getString(R.string.tp_add_device, DeviceHelper.getDeviceName(this, getPlugin())));

        dbManager = DeviceManager.getInstance(this);
        if (savedInstanceState != null) {
            // bleDevice must be present in the saved state or the intent, because the next log
            // line and the MAC handling use it right away.
            bleDevice = savedInstanceState.getParcelable(EXTRA_DEVICE);
        } else {
            bleDevice = getIntent().getParcelableExtra(EXTRA_DEVICE);
        }
        LogUtils.e(LOG_TAG, "mBleDevice:" + bleDevice.getName() + " " + bleDevice.getAddress());
        // init device info
        device.setUserId(BaseApplication.fromContext(this).getUserToken().getUserID());
        // Type, module and default channel depend on the plugin; the channel is replaced later by
        // the sensor's step 4 reply.
        if ("MaiTirePressure".equals(getPlugin())) {
            device.setType(12);
            device.setModule(12001);
            device.setChannel(MaiTirePressure.getInstance(this).getChannel());
        } else if ("MaiTirePressureExternal".equals(getPlugin())) {
            device.setType(12);
            device.setModule(12002);
            device.setChannel(MaiTirePressureExternal.getInstance(this).getChannel());
        }
        device.setSsid(bleDevice.getName());
        device.setLocalData(true);
        String mac = bleDevice.getAddress();
        // The nickname is the device name, a dash and the last two MAC bytes without the colon.
        // For a MAC ending in EE:FF, substring(length-5, length-3) gives "EE" and
        // substring(length-2) gives "FF", so the suffix is EEFF.
        String defaultNickName = DeviceHelper.getDeviceName(this, getPlugin()) + "-" + mac.substring(mac.length() - 5, mac.length() - 3) + mac.substring(mac.length() - 2);
        device.setDeviceId(mac.toUpperCase());
        device.setNickName(defaultNickName);
        deviceInfo.setDeviceId(mac.toUpperCase());
        bindViews();
        // The first MSG_PROGRESS has arg1 0, so it starts the attempt once the views are bound.
        handler.sendEmptyMessageDelayed(MSG_PROGRESS, 300);
    }

    @Override
    protected void onDestroy() {
        disconnectDevice();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers coming back from the vehicle selector after a successful binding.
        if (currentState == STATE_SUCCESS) {
            returnToGuide();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the scanned device is stored here; the handshake state is not kept, so a recreated
        // activity starts over.
        outState.putParcelable(EXTRA_DEVICE, bleDevice);
    }

    /**
     * After 200 ms, reports the bound device id, broadcasts the finish of the earlier guide
     * screens and closes this one.
     */
    private void returnToGuide() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceHelper.onDeviceBound(BindActivity.this, device.getDeviceId());
                BaseProjectActivity.sendFinishActivityBroadcast(BindActivity.this, true,
                        StepOneActivity.class.getName(),
                        ScanActivity.class.getName(),
                        ScanResultActivity.class.getName());
                finish();
            }
        }, 200);
    }

}
