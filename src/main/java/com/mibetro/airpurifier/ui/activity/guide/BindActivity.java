/*
 * Binds one air purifier found over Bluetooth LE by running a fixed handshake on a single
 * plugin-specific characteristic, then stores the device locally and registers it with the server.
 * Handler messages drive the screen through authorizing, timeout, denied and done states. The
 * progress ticks, a 32-second timeout and the Bluetooth callbacks all post to the same handler.
 * Each write sets pendingCmd, and the next matching notification moves on to the next step: user
 * id, timestamp, connect key, channel and then firmware version. When the firmware version
 * arrives, saveBinding disconnects, saves the records, sends the offline-device request and leaves
 * the guide.
 */
package com.mibetro.airpurifier.ui.activity.guide;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.airpurifier.Mai2AirPurifier;
import com.mibetro.airpurifier.MaiAirPurifier;
import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.manager.BleConnectionManager;
import com.mibetro.airpurifier.manager.DeviceManager;
import com.mibetro.airpurifier.interactor.offlineDeviceApi.OfflineDeviceRequest;
import com.mibetro.airpurifier.model.BindNotifyResult;
import com.mibetro.airpurifier.model.BleNotifyResult;
import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.airpurifier.model.DBDeviceFilterElement;
import com.mibetro.airpurifier.model.DBDeviceInfo;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.widget.RoundProgressBar;
import com.mibetro.midrive.base.utils.LogUtils;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.utils.ByteUtils;

import app.airpurifier.AirPurifierUtils;
import app.constants.AppConfig;
import com.mibetro.airpurifier.ble.BleCommands;
import com.mibetro.airpurifier.ble.BleUuids;

import callback.ResultCallback;

import java.util.UUID;

public class BindActivity extends GuideBaseActivity {

    public static final String TAG = BindActivity.class.getSimpleName();
    public static final String EXTRA_DEVICE = "device";
    /**
     * Scanned device from the intent, or from saved state after recreation; its address is the key
     * for every Bluetooth call here.
     */
    private SearchResult bleDevice;
    private DeviceManager deviceManager;
    /**
     * Collects fields from onCreate and from the handshake replies (connect key, channel);
     * saveBinding persists it.
     */
    private DBDevice dbDevice = new DBDevice();
    private DBDeviceInfo dbDeviceInfo = new DBDeviceInfo();
    private DBDeviceFilterElement dbDeviceFilterElement = new DBDeviceFilterElement();

    private View progressContainer;
    private RoundProgressBar progressBar;
    private View progressText;
    private TextView timerText;
    private ImageView statusIcon;
    private TextView statusInfo;
    private View authContainer;
    private TextView retryButton;
    /**
     * Kept from the user-id reply so that the timestamp and connect-key steps can read its values
     * later.
     */
    private BindNotifyResult bindNotifyResult;

    /**
     * These values serve both as handler message codes and as authState values.
     */
    private final static int STEP_AUTHING = 0;
    private final static int STEP_TIMEOUT = 1;
    private final static int STEP_DENIED = 2;
    private final static int STEP_DONE = 3;

    private int authState = STEP_AUTHING;

    /**
     * Command codes, compared against the command byte that BleNotifyResult parses from each
     * notification.
     */
    private final static byte CMD_NONE = 0;
    private final static byte CMD_USER_ID = 1;
    private final static byte CMD_TIMESTAMP = 2;
    private final static byte CMD_CONNECT_KEY = 3;
    private final static byte CMD_CHANNEL = 4;
    private final static byte CMD_FW_VERSION = 5;
    /**
     * The command whose reply is awaited. It is set before each write and cleared when a
     * notification arrives or a write fails, so each reply is handled at most once.
     */
    private byte pendingCmd;

    /**
     * Chosen from the plugin in onCreate; every write and subscription in this class uses this
     * pair.
     */
    private UUID serviceUuid;
    private UUID characteristicUuid;

    /**
     * Only logs status changes; disconnectDevice unregisters it.
     */
    private final BleConnectStatusListener connectStatusListener = new BleConnectStatusListener() {

        @Override
        public void onConnectStatusChanged(String address, int status) {
            LogUtils.e(TAG, "onConnectStatusChanged:" + status);
        }
    };

    /**
     * Unsubscribes first, ignoring the result, and then subscribes with notifyResponse. Each full
     * restart from the STEP_AUTHING handler runs this again.
     */
    private void subscribeNotify() {
        BleConnectionManager.getClient().unnotify(bleDevice.getAddress(), serviceUuid, characteristicUuid, new BleUnnotifyResponse() {
            @Override
            public void onResponse(int code) {

            }
        });
        BleConnectionManager.getClient().notify(bleDevice.getAddress(), serviceUuid, characteristicUuid, notifyResponse);
    }

    private final BleNotifyResponse notifyResponse = new BleNotifyResponse() {
        @Override
        public void onResponse(int code) {
            // Code 0 means the subscription succeeded, and the handshake starts with the user id.
            if (code == 0) {
                sendUserId();
            } else if (!checkConnected()) {
                handler.sendEmptyMessage(STEP_DENIED);
            }
        }

        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
            // Notifications from other characteristics are dropped without touching pendingCmd.
            if (service.equals(serviceUuid) && character.equals(characteristicUuid)) {
                BleNotifyResult bleNotifyResult = new BleNotifyResult(value);
                // The pending command is taken and cleared before dispatch, so a later
                // notification with no new write falls through every case.
                byte cmd = pendingCmd;
                pendingCmd = CMD_NONE;
                switch (cmd) {
                    case CMD_USER_ID:
                        // A reply whose command differs from the pending one is ignored unless it
                        // is flagged as an error.
                        if (bleNotifyResult.getCmd() == CMD_USER_ID) {
                            bindNotifyResult = (BindNotifyResult) bleNotifyResult.getData();
                            // The next two steps need both values, so a reply missing either one
                            // counts as a failure.
                            if (null == bindNotifyResult || null == bindNotifyResult.getTimestamp() || null == bindNotifyResult.getConnectKey()) {
                                handleWriteError(CMD_USER_ID);
                                break;
                            }
                            sendTimestamp(bindNotifyResult.getTimestamp());
                        } else if (bleNotifyResult.isError())
                            handleWriteError(CMD_USER_ID);
                        break;
                    case CMD_TIMESTAMP:
                        if (bleNotifyResult.getCmd() == CMD_TIMESTAMP) {
                            // The device answers the timestamp with a verdict; null or false fails
                            // the step.
                            Boolean verify = (Boolean) bleNotifyResult.getData();
                            if (null == verify || !verify) {
                                handleWriteError(CMD_TIMESTAMP);
                                break;
                            }
                            sendConnectKey(bindNotifyResult.getConnectKey());
                        } else if (bleNotifyResult.isError())
                            handleWriteError(CMD_TIMESTAMP);
                        break;
                    case CMD_CONNECT_KEY:
                        if (bleNotifyResult.getCmd() == CMD_CONNECT_KEY) {
                            Boolean verify = (Boolean) bleNotifyResult.getData();
                            if (null == verify || !verify) {
                                handleWriteError(CMD_CONNECT_KEY);
                                break;
                            }
                            // The connect key is stored only after the device accepts it.
                            dbDevice.setConnectKey(bindNotifyResult.getConnectKey());
                            requestChannel();
                        } else if (bleNotifyResult.isError())
                            handleWriteError(CMD_CONNECT_KEY);
                        break;
                    case CMD_CHANNEL:
                        if (bleNotifyResult.getCmd() == CMD_CHANNEL) {
                            Integer channel = (Integer) bleNotifyResult.getData();
                            if (null == channel) {
                                handleWriteError(CMD_CHANNEL);
                                break;
                            }
                            // Replaces the channel that onCreate set from the plugin singleton.
                            dbDevice.setChannel(channel.longValue());
                            requestFirmwareVersion();
                        } else if (bleNotifyResult.isError())
                            handleWriteError(CMD_CHANNEL);
                        break;
                    case CMD_FW_VERSION:
                        if (bleNotifyResult.getCmd() == CMD_FW_VERSION) {
                            String fwVersion = (String) bleNotifyResult.getData();
                            if (null != fwVersion) {
                                dbDeviceInfo.setFWversion(fwVersion);
                                // The firmware version is the last step; STEP_DONE makes the
                                // handler call saveBinding.
                                handler.sendEmptyMessage(STEP_DONE);
                            } else handleWriteError(CMD_FW_VERSION);
                        } else if (bleNotifyResult.isError())
                            handleWriteError(CMD_FW_VERSION);
                        break;
                }
            }
        }
    };

    /**
     * Records the step in authState before touching any views, and STEP_DONE has no case here.
     * saveBinding uses that to mark completion for onBackPressedSupport and onResume without
     * changing the screen.
     */
    private void updateAuthUi(int step, int progress) {
        authState = step;
        switch (step) {
            case STEP_AUTHING:
                progressContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.GONE);
                statusInfo.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                authContainer.setVisibility(View.VISIBLE);
                statusIcon.clearAnimation();

                progressBar.setProgress(progress);
                statusInfo.setText(R.string.ap_guide_bind_authing);
                // Shows seconds elapsed out of 30; for example, progress 50 gives 50*30/100 = 15.
                timerText.setText("" + progress * 30 / 100);
                break;
            case STEP_TIMEOUT:
            case STEP_DENIED:
                progressContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                authContainer.setVisibility(View.GONE);
                statusIcon.clearAnimation();
                if (STEP_DENIED == step) {
                    statusIcon.setImageResource(R.mipmap.ap_ic_connect_status_fail);
                    statusInfo.setText(R.string.ap_guide_bind_auth_deny);
                } else {
                    statusIcon.setImageResource(R.mipmap.ap_ic_connect_status_warn);
                    statusInfo.setText(R.string.ap_guide_bind_auth_timeout);
                }
                retryButton.setText(R.string.ap_guide_bind_auth_retry);
                // Retry posts STEP_AUTHING with arg1 0, which resets the progress, resubscribes
                // and re-arms the timeout.
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.sendEmptyMessage(STEP_AUTHING);
                    }
                });
                break;
        }
    }

    /**
     * Sends the timestamp the device supplied in its user-id reply. pendingCmd is set before the
     * write, so the reply is matched even if it arrives before the write callback.
     */
    private void sendTimestamp(int timestamp) {
        pendingCmd = CMD_TIMESTAMP;
        BleConnectionManager
                .getClient()
                .write(bleDevice.getAddress(), serviceUuid, characteristicUuid,
                        BleCommands.buildTimestamp(ByteUtils.fromInt(timestamp, true)),
                        new BleWriteResponse() {
                            @Override
                            public void onResponse(int code) {
                                // A failed write clears the pending command so that no late
                                // notification is taken as its reply.
                                if (code != 0) {
                                    pendingCmd = CMD_NONE;
                                    handleWriteError(CMD_TIMESTAMP);
                                }
                            }
                        });
    }

    private void sendConnectKey(String connectKey) {
        pendingCmd = CMD_CONNECT_KEY;
        BleConnectionManager
                .getClient()
                .write(bleDevice.getAddress(), serviceUuid, characteristicUuid,
                        BleCommands.buildConnectKey(bleDevice.getAddress(), connectKey),
                        new BleWriteResponse() {
                            @Override
                            public void onResponse(int code) {
                                if (code != 0) {
                                    pendingCmd = CMD_NONE;
                                    handleWriteError(CMD_CONNECT_KEY);
                                }
                            }
                        });
    }

    /**
     * The Bluetooth link is no longer needed once the handshake data is collected, so it is closed
     * first.
     */
    private void saveBinding() {
        disconnectDevice();

        // The time is shifted by the server offset and truncated to whole seconds; for example,
        // 1234567 ms becomes 1234000.
        long bindTime = (System.currentTimeMillis() - AppConfig.serverTimeOffset) / 1000 * 1000;
        dbDevice.setBindTime(bindTime);
        // Both records are saved locally before the server call, so they stay stored even if the
        // request fails.
        deviceManager.saveDevice(dbDevice);
        deviceManager.saveDeviceInfo(dbDeviceInfo);
        AirPurifierUtils.refreshDevices(BindActivity.this);
        OfflineDeviceRequest offlineDeviceRequest = new OfflineDeviceRequest(this,
                new ResultCallback<DBDevice>() {
                    @Override
                    public void onError(int code, String message) {
                        // Stops the progress ticks, which keep running after STEP_DONE because
                        // that handler only removes the timeout.
                        handler.removeMessages(STEP_AUTHING);
                        updateAuthUi(STEP_DONE, 0);
                        goToStepOne();
                    }

                    @Override
                    public void onResponse(DBDevice response) {
                        deviceManager.saveDevice(response);
                        AirPurifierUtils.refreshDevices(BindActivity.this);

                        handler.removeMessages(STEP_AUTHING);
                        updateAuthUi(STEP_DONE, 0);
                        // With the "car" scheme the vehicle selector opens instead of leaving the
                        // guide. Once authState is STEP_DONE, onResume calls goToStepOne when this
                        // screen returns.
                        if (BaseApplication.fromContext(BindActivity.this).isAllowedScheme("car")) {
                            PlatformDevice platformDevice = new PlatformDevice();
                            platformDevice.setDeviceId(response.getDeviceId());
                            platformDevice.setName(response.getNickName());
                            platformDevice.setAccountCarId(response.getAccountCarId());
                            platformDevice.setPlugin(getPlugin());
                            platformDevice.setBindTime(response.getBindTime());
                            platformDevice.setBindAblity(response.getBindAblity());
                            platformDevice.setBindAblityName(response.getBindAblityName());
                            platformDevice.setBindType(response.getBindType());
                            BaseApplication.fromContext(BindActivity.this).openVehicleSelector(platformDevice, true);
                        } else
                            goToStepOne();
                    }
                });
        offlineDeviceRequest.request(dbDevice);
    }

    /**
     * After 200 ms, opens the main screen for this device id, broadcasts a finish to the guide
     * activities listed below and then finishes this one.
     */
    private void goToStepOne() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AirPurifierUtils.openMainActivity(BindActivity.this, dbDevice.getDeviceId());
                BaseProjectActivity.sendFinishActivityBroadcast(BindActivity.this,
                        true,
                        StepOneActivity.class.getName(),
                        ScanActivity.class.getName(),
                        ScanResultActivity.class.getName());
                finish();
            }
        }, 200);
    }

    /**
     * First handshake write: the logged-in user's id, converted to a string.
     */
    private void sendUserId() {
        pendingCmd = CMD_USER_ID;
        BleConnectionManager
                .getClient()
                .write(bleDevice.getAddress(), serviceUuid, characteristicUuid,
                        BleCommands.buildUserId(String.valueOf(BaseApplication.fromContext(BindActivity.this).getUserToken().getUserID())),
                        new BleWriteResponse() {
                            @Override
                            public void onResponse(int code) {
                                if (code != 0) {
                                    pendingCmd = CMD_NONE;
                                    handleWriteError(CMD_USER_ID);
                                }
                            }
                        });
    }

    /**
     * Called from both saveBinding and onDestroy, so it can run twice for one binding.
     */
    private void disconnectDevice() {
        LogUtils.e(TAG, "disconnect");
        BleConnectionManager.getClient().disconnect(bleDevice.getAddress());
        BleConnectionManager.getClient().unregisterConnectStatusListener(bleDevice.getAddress(), connectStatusListener);
    }

    /**
     * Asks for the channel after the connect key is accepted.
     */
    private void requestChannel() {
        pendingCmd = CMD_CHANNEL;
        BleConnectionManager
                .getClient()
                .write(bleDevice.getAddress(), serviceUuid, characteristicUuid,
                        BleCommands.buildGetChannel(), new BleWriteResponse() {
                            @Override
                            public void onResponse(int code) {
                                if (code != 0) {
                                    pendingCmd = CMD_NONE;
                                    handleWriteError(CMD_CHANNEL);
                                }
                            }
                        });
    }

    /**
     * Asks for the firmware version; a valid reply ends the handshake.
     */
    private void requestFirmwareVersion() {
        pendingCmd = CMD_FW_VERSION;
        BleConnectionManager
                .getClient()
                .write(bleDevice.getAddress(), serviceUuid, characteristicUuid,
                        BleCommands.buildGetFwVersion(), new BleWriteResponse() {
                            @Override
                            public void onResponse(int code) {
                                if (code != 0) {
                                    pendingCmd = CMD_NONE;
                                    handleWriteError(CMD_FW_VERSION);
                                }
                            }
                        });
    }

    /**
     * A failed timestamp step shows the timeout screen and the other steps show the denied screen.
     * Neither happens when checkConnected has already finished the activity.
     */
    private void handleWriteError(byte cmd) {
        switch (cmd) {
            case CMD_USER_ID:
            case CMD_CONNECT_KEY:
            case CMD_CHANNEL:
            case CMD_FW_VERSION:
            case 20:
                if (!checkConnected()) {
                    handler.sendEmptyMessage(STEP_DENIED);
                }
                break;
            case CMD_TIMESTAMP:
                if (!checkConnected()) {
                    handler.sendEmptyMessage(STEP_TIMEOUT);
                }
                break;
        }
    }

    /**
     * Returns true when the device's connect status is 0; in that case it also shows a snackbar
     * and finishes the activity.
     */
    private boolean checkConnected() {
        if (BleConnectionManager.getClient().getConnectStatus(bleDevice.getAddress()) == 0) {
            showSnack(getString(R.string.ap_guide_bind_auth_disconnect));
            finish();
            return true;
        }
        return false;
    }

    /**
     * Must run before the first handler message, because updateAuthUi uses these views; onCreate
     * calls it before posting STEP_AUTHING.
     */
    private void initViews() {
        progressContainer = findViewById(R.id.progress_container);
        progressBar = (RoundProgressBar) findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.progress_text);
        timerText = (TextView) findViewById(R.id.timer);
        statusIcon = (ImageView) findViewById(R.id.status_icon);
        statusInfo = (TextView) findViewById(R.id.status_info);
        authContainer = findViewById(R.id.auth_container);
        retryButton = (TextView) findViewById(R.id.btn_retry);
    }

    @Override
    public void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            // arg1 carries the progress. The delayed message from onCreate and the retry button
            // both send 0, which starts a fresh attempt.
            case STEP_AUTHING:
                int progress = msg.arg1;
                if (progress <= 0) {
                    // 初始化连接和数据
                    updateAuthUi(STEP_AUTHING, 0);
                    subscribeNotify();

                    // 32s time out
                    handler.sendEmptyMessageDelayed(STEP_TIMEOUT, 32000);
                    handler.sendMessageDelayed(handler.obtainMessage(STEP_AUTHING, 1, 0), 300);
                } else if (progress <= 100) {
                    // 刷新进度条
                    updateAuthUi(STEP_AUTHING, progress);

                    // After 100 the next tick carries 101, which matches neither branch, so the
                    // ticks stop.
                    handler.sendMessageDelayed(handler.obtainMessage(STEP_AUTHING, progress + 1, 0), 300);
                }
                break;
            case STEP_TIMEOUT:
                // Both pending kinds are removed so that no stale tick or second timeout changes
                // the failure screen.
                handler.removeMessages(STEP_AUTHING);
                handler.removeMessages(STEP_TIMEOUT);
                updateAuthUi(STEP_TIMEOUT, 0);
                break;
            case STEP_DENIED:
                handler.removeMessages(STEP_AUTHING);
                handler.removeMessages(STEP_TIMEOUT);
                updateAuthUi(STEP_DENIED, 0);
                break;
            case STEP_DONE:
                // Only the timeout is cancelled here; the saveBinding callbacks remove the
                // remaining progress ticks.
                handler.removeMessages(STEP_TIMEOUT);
                saveBinding();
                break;
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Once the binding is done, Back does nothing.
        if (authState == STEP_DONE) return;
        // During authorization Back asks for confirmation and finishes only on confirm; the
        // failure screens use the default behaviour.
        if (authState == STEP_AUTHING) {
            final ActionDialog dialog = new ActionDialog(this);
            dialog.setMessage(getString(R.string.ap_guide_bind_auth_cancel));
            dialog.setLeftButton(getString(R.string.cancel), null);
            dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            dialog.show();
            return;
        }
        super.onBackPressedSupport();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ap_activity_guide_bind);
        setTitle(getString(R.string.ap_add_device, AirPurifierUtils.getPluginName(this, getPlugin())));
        // Both UUIDs depend on the plugin that GuideBaseActivity has already read, so they must be
        // set after super.onCreate.
        serviceUuid = BleUuids.getServiceUuid(getPlugin());
        characteristicUuid = BleUuids.getCharacteristicUuid(getPlugin());
        deviceManager = DeviceManager.getInstance(BindActivity.this);
        if (null != savedInstanceState) {
            bleDevice = savedInstanceState.getParcelable(EXTRA_DEVICE);
        } else {
            bleDevice = getIntent().getParcelableExtra(EXTRA_DEVICE);
        }
        LogUtils.e(TAG, "mBleDevice:" + bleDevice.getName() + " " + bleDevice.getAddress());
        dbDevice.setUserId(BaseApplication.fromContext(this).getUserToken().getUserID());
        // Type, module and initial channel are set only for these two plugin names. For any other
        // plugin they are not set here.
        if ("MaiAirPurifier".equals(getPlugin())) {
            dbDevice.setType(17);
            dbDevice.setModule(17001);
            dbDevice.setChannel(MaiAirPurifier.getInstance(this).getChannel());
        }
        //for mai2
        else if ("Mai2AirPurifier".equals(getPlugin())) {
            dbDevice.setType(19);
            dbDevice.setModule(19001);
            dbDevice.setChannel(Mai2AirPurifier.getInstance(this).getChannel());
        }
        dbDevice.setSsid(bleDevice.getName());
        dbDevice.setLocalData(true);

        String mac = bleDevice.getAddress();
        String name = AirPurifierUtils.getPluginName(BindActivity.this, getPlugin());
        // Takes the last two bytes of the address without the colon; for example,
        // "11:22:33:44:55:66" (length 17) gives "55" + "66" = "5566". An address shorter than 5
        // characters would throw.
        String shortMac = mac.substring(mac.length() - 5, mac.length() - 3) + mac.substring(mac.length() - 2);
        String nickName = name + "-" + shortMac;

        // The upper-cased address is the shared device id of the device, info and filter records.
        dbDevice.setDeviceId(mac.toUpperCase());
        dbDevice.setNickName(nickName);

        dbDeviceInfo.setDeviceId(mac.toUpperCase());

        dbDeviceFilterElement.setDeviceId(mac.toUpperCase());

        initViews();

        // Starts the first authorization attempt 300 ms after the views are set up.
        handler.sendEmptyMessageDelayed(STEP_AUTHING, 300);
    }

    @Override
    protected void onDestroy() {
        // Closes the Bluetooth link when the screen goes away, whether or not binding finished.
        disconnectDevice();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers the return from the vehicle selector after a successful binding.
        if (authState == STEP_DONE)
            goToStepOne();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the device so that onCreate can restore it after the activity is recreated.
        outState.putParcelable(EXTRA_DEVICE, bleDevice);
    }
}
