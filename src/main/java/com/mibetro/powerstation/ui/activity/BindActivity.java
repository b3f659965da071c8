/*
 * Runs the screen that connects to a newly detected device over BLE, authenticates it and records
 * the binding. Every step goes through the activity handler. onCreate posts MSG_START_CONNECT, and
 * the permission checks lead to connectDevice. A successful connection posts MSG_AUTH_PROGRESS,
 * which sends the bind request and ticks a 30-second progress bar. The device's challenge posts
 * MSG_UPLOAD, which gets an answer through ChallengeAuth and forwards it to the device. The
 * device's acceptance posts MSG_SUCCESS, which saves the device and hands the connection to
 * BleDeviceManager. Each result goes through showState, which updates bindState and the views, and
 * the retry buttons pick the step to repeat from bindState.
 */
package com.mibetro.powerstation.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothGatt;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.widget.RoundProgressBar;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.powerstation.PowerStationPlugin;
import com.mibetro.powerstation.R;
import com.mibetro.powerstation.ble.BleDeviceManager;
import com.mibetro.powerstation.ble.BleCallback;
import com.mibetro.powerstation.ble.BleConfig;
import com.mibetro.powerstation.ble.BleDeviceModel;
import com.mibetro.powerstation.ble.PowerStationBleConnection;
import com.mibetro.powerstation.interactor.offlineDeviceApi.ChallengeAuth;
import com.mibetro.powerstation.manager.DeviceDatabaseManager;
import com.mibetro.powerstation.model.AuthChallengeResponse;
import com.mibetro.powerstation.model.DBDevice;
import com.mibetro.powerstation.protobuf.nano.AuthProto;
import com.mibetro.powerstation.protobuf.nano.CommonProto;
import com.mibetro.powerstation.protobuf.nano.DeviceProto;
import com.mibetro.powerstation.utils.DeviceUtils;
import com.google.protobuf.nano.MessageNano;
import com.xiaomi.miot.core.bluetooth.BluetoothConnectStateListener;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import functions.ThrowingRunnable;
import callback.ResultCallback;

/**
 * 检测到设备到绑定过程
 */
public class BindActivity extends BaseProjectActivity {

    /**
     * Extra keys used both for the launching intent and for the saved instance state.
     */
    public static final String EXTRA_BLE_DEVICE_TYPE = "ble_device_type";
    public static final String EXTRA_BLE_DEVICE_MODEL = "ble_device_model";
    public static final String EXTRA_BLE_DEVICE_CHANNEL = "ble_device_channel";
    public static final String EXTRA_BLE_DEVICE_MAC = "ble_device_mac";

    /**
     * States drawn by showState and held in bindState, which the retry listener and
     * isAuthenticating/isUploading read. showState compares them by order, because only values
     * below STATE_AUTHENTICATING may replace STATE_CONNECT_FAILED.
     */
    public static final int STATE_CONNECTING = 0;
    public static final int STATE_CONNECT_FAILED = 1;
    public static final int STATE_AUTHENTICATING = 2;
    public static final int STATE_AUTH_FAILED = 3;
    public static final int STATE_AUTH_RETRY = 4;
    public static final int STATE_UPLOADING = 5;
    public static final int STATE_UPLOAD_FAILED = 6;
    public static final int STATE_SUCCESS = 7;

    /**
     * Handler message codes. MSG_AUTH_PROGRESS carries the progress tick in arg1, and the others
     * carry no payload.
     */
    private static final int MSG_START_CONNECT = 0;
    private static final int MSG_CONNECT_FAILED = 1;
    private static final int MSG_AUTH_PROGRESS = 2;
    private static final int MSG_AUTH_FAILED = 3;
    private static final int MSG_AUTH_RETRY = 4;
    private static final int MSG_UPLOAD = 5;
    private static final int MSG_UPLOAD_FAILED = 6;
    private static final int MSG_SUCCESS = 7;

    /**
     * Current step, written by showState and by the disconnect listener and read by the retry
     * buttons.
     */
    private int bindState = STATE_CONNECTING;

    /**
     * Connection to deviceMac, created in connectDevice. onDestroy releases and disconnects it
     * unless saveBoundDevice has handed it to BleDeviceManager and set it to null.
     */
    private PowerStationBleConnection bleConnection;
    private int deviceType;
    private int deviceModel;
    private long deviceChannel;
    private String deviceMac;
    private DeviceType deviceTypeInfo;
    /**
     * Challenge body the device returned to the bind request, null until that reply arrives. Its
     * deviceId and response feed ChallengeAuth, the saved record and the enter button.
     */
    private AuthProto.AuthChallengeBody bindInfo;
    /**
     * Answer obtained through ChallengeAuth, whose Bluetooth AES key is stored with the device in
     * saveBoundDevice.
     */
    private AuthChallengeResponse authResponse;

    private View progressContainer;
    private RoundProgressBar progressBar;
    private View progressText;
    private TextView timerText;
    private ImageView statusIcon;
    private TextView statusInfo;
    private TextView statusConnecting;
    private TextView statusWarn;
    private View enterButton;
    private View buttonContainer;
    private TextView cancelButton;
    private TextView retryButton;
    private View authSyncFailView;
    private View authSyncRetryButton;
    private ImageView imageTips;

    private DeviceDatabaseManager deviceManager;
    /**
     * Record filled and saved by saveBoundDevice.
     */
    private DBDevice dbDevice = new DBDevice();

    /**
     * Set by setStopped and never reset in this class. Once true, onHandleMessage and showState
     * ignore everything, so no further step or view change happens.
     */
    private boolean stopped;

    /**
     * Watches the link to deviceMac after a connection succeeds. A state of 0 for that MAC counts
     * as a disconnect: the listener unregisters itself and sets bindState to STATE_CONNECT_FAILED
     * without touching the views. The next retry tap therefore reconnects instead of repeating
     * authentication or upload.
     */
    private BluetoothConnectStateListener connectStateListener = new BluetoothConnectStateListener() {
        @Override
        public void onConnectStateChanged(String device, int state) {
            // 设备连接断开
            if (device != null && device.equals(deviceMac) && state == 0) {
                removeConnectStateListener();
                bindState = STATE_CONNECT_FAILED;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_activity_bind_device);
        // A recreated activity reads the values saved by onSaveInstanceState. A fresh start reads
        // them from the launching intent, with 0 for any missing extra.
        if (savedInstanceState != null) {
            deviceType = savedInstanceState.getInt(EXTRA_BLE_DEVICE_TYPE);
            deviceModel = savedInstanceState.getInt(EXTRA_BLE_DEVICE_MODEL);
            deviceChannel = savedInstanceState.getLong(EXTRA_BLE_DEVICE_CHANNEL);
            deviceMac = savedInstanceState.getString(EXTRA_BLE_DEVICE_MAC);
        } else {
            deviceType = getIntent().getIntExtra(EXTRA_BLE_DEVICE_TYPE, 0);
            deviceModel = getIntent().getIntExtra(EXTRA_BLE_DEVICE_MODEL, 0);
            deviceChannel = getIntent().getIntExtra(EXTRA_BLE_DEVICE_CHANNEL, 0);
            deviceMac = getIntent().getStringExtra(EXTRA_BLE_DEVICE_MAC);
        }
        setTitle(getString(R.string.ps_add_device, DeviceUtils.getPluginByModule(this, deviceType, deviceModel).getPluginName()));

        deviceManager = DeviceDatabaseManager.getInstance(this);

        initViews();
        // Starts the flow 200 ms later through the handler, once the views are bound.
        handler.sendEmptyMessageDelayed(MSG_START_CONNECT, 200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops listening for link changes. Only a connection still owned here is released and
        // disconnected, and the disconnect result is ignored.
        removeConnectStateListener();
        //断开蓝牙连接
        if (bleConnection != null) {
            bleConnection.release();
            BluetoothManager.get().disconnect(deviceMac, new BleResponse<Void>() {
                @Override
                public void onResponse(Void value) {

                }

                @Override
                public void onFailed(int code) {

                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_BLE_DEVICE_TYPE, deviceType);
        outState.putInt(EXTRA_BLE_DEVICE_MODEL, deviceModel);
        outState.putLong(EXTRA_BLE_DEVICE_CHANNEL, deviceChannel);
        outState.putString(EXTRA_BLE_DEVICE_MAC, deviceMac);
    }

    @Override
    public void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        // After setStopped every message is dropped, which also ends the MSG_AUTH_PROGRESS tick
        // chain.
        if (stopped) {
            return;
        }
        switch (msg.what) {
            // Serves as both the first step and the reconnect retry: it shows the spinner, then
            // asks for permissions. connectDevice runs only once those are granted.
            case MSG_START_CONNECT:
                showState(STATE_CONNECTING, 0);
                checkPermissions();
                break;
            case MSG_CONNECT_FAILED:
                handler.removeMessages(MSG_AUTH_PROGRESS);
                showState(STATE_CONNECT_FAILED, 0);
                break;
            // arg1 is 0 when the message is posted by sendEmptyMessage, which starts
            // authentication. Later ticks carry 1 to 101.
            case MSG_AUTH_PROGRESS:
                int progress = msg.arg1;
                if (progress <= 0) {
                    showState(STATE_AUTHENTICATING, 0);
                    //开始认证
                    sendBindRequest();

                    handler.sendMessageDelayed(
                            handler.obtainMessage(MSG_AUTH_PROGRESS, 1, 0),
                            300);


                } else if (progress <= 100) {

                    // Each tick from 1 to 100 redraws the bar and schedules the next one 300 ms
                    // later, so 100 ticks take about 30 seconds, matching the 30000 passed with
                    // the bind request. Tick 101 matches no branch, which ends the chain.
                    showState(STATE_AUTHENTICATING, progress);

                    handler.sendMessageDelayed(
                            handler.obtainMessage(MSG_AUTH_PROGRESS, progress + 1, 0),
                            300);
                }
                break;
            case MSG_AUTH_FAILED:
                // Failure, retry and upload each remove pending ticks, so a late tick cannot
                // redraw the progress views over the new state.
                handler.removeMessages(MSG_AUTH_PROGRESS);
                showState(STATE_AUTH_FAILED, 0);
                break;
            case MSG_AUTH_RETRY:
                handler.removeMessages(MSG_AUTH_PROGRESS);
                showState(STATE_AUTH_RETRY, 0);
                break;
            case MSG_UPLOAD:
                handler.removeMessages(MSG_AUTH_PROGRESS);
                // Asks ChallengeAuth to answer the challenge held in bindInfo while the spinner
                // shows the uploading text.
                requestAuthChallenge();

                showState(STATE_UPLOADING, 0);
                break;
            case MSG_SUCCESS:
                // The device is saved before success is drawn; drawing success broadcasts the
                // finish request for the earlier screens.
                saveBoundDevice();
                showState(STATE_SUCCESS, 0);
                break;
            case MSG_UPLOAD_FAILED:
                showState(STATE_UPLOAD_FAILED, 0);
                break;
        }
    }

    private void connectDevice() {
        // An existing connection is reused only for the same MAC, compared case-insensitively. A
        // connection to another MAC is released first.
        if (bleConnection != null && !bleConnection.getMac().equalsIgnoreCase(deviceMac)) {
            bleConnection.release();
            bleConnection = null;
        }

        if (bleConnection == null) {
            bleConnection = new PowerStationBleConnection(deviceMac);
        }
        // The MAC is passed upper-cased. On success the connection is marked connected, the
        // disconnect listener is registered, and an empty MSG_AUTH_PROGRESS starts authentication
        // at progress 0. Any failure code posts MSG_CONNECT_FAILED.
        BluetoothManager.get().connectBle(deviceMac.toUpperCase(), false, BleConfig.CONNECT_OPTIONS, new BleResponse<BluetoothGatt>() {
            @Override
            public void onResponse(BluetoothGatt code) {
                //连接成功
                bleConnection.onConnected();

                addConnectStateListener();
                handler.sendEmptyMessage(MSG_AUTH_PROGRESS);
            }

            @Override
            public void onFailed(int code) {
                handler.sendEmptyMessage(MSG_CONNECT_FAILED);
            }
        });
    }

    private void initViews() {
        progressContainer = findViewById(R.id.progress_container);
        progressBar = (RoundProgressBar) findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.progress_text);
        timerText = (TextView) findViewById(R.id.timer);
        statusIcon = (ImageView) findViewById(R.id.status_icon);
        imageTips = (ImageView) findViewById(R.id.image_tips);
        statusInfo = (TextView) findViewById(R.id.status_info);
        statusWarn = (TextView) findViewById(R.id.status_warn);
        statusConnecting = (TextView) findViewById(R.id.status_connecting);
        enterButton = findViewById(R.id.enter);
        buttonContainer = findViewById(R.id.btn_container);
        cancelButton = (TextView) findViewById(R.id.cancel);
        retryButton = (TextView) findViewById(R.id.retry);
        authSyncFailView = findViewById(R.id.auth_sync_fail);
        authSyncRetryButton = findViewById(R.id.auth_sync_retry);

        deviceTypeInfo = new DeviceType(deviceType, deviceModel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回
                onBackPressed();
            }
        });

        View.OnClickListener retryListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The step to repeat comes from bindState. A connect failure restarts at
                // MSG_START_CONNECT, an auth failure or retry resends the bind request through
                // MSG_AUTH_PROGRESS with progress 0, and an upload failure asks ChallengeAuth
                // again. Any other state does nothing. Both retry buttons share this listener.
                if (bindState == STATE_CONNECT_FAILED) {
                    //重新连接
                    handler.sendEmptyMessage(MSG_START_CONNECT);
                } else if (bindState == STATE_AUTH_FAILED || bindState == STATE_AUTH_RETRY) {
                    //重试认证
                    handler.sendEmptyMessage(MSG_AUTH_PROGRESS);
                } else if (bindState == STATE_UPLOAD_FAILED) {
                    //重试上传
                    handler.sendEmptyMessage(MSG_UPLOAD);
                }
            }
        };

        retryButton.setOnClickListener(retryListener);
        authSyncRetryButton.setOnClickListener(retryListener);

        // The enter button is made visible only in STATE_SUCCESS, when bindInfo is set. It opens
        // the main screen for that device id and closes this one.
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入首页
                PowerStationMainActivity.start(BindActivity.this, bindInfo.deviceId);
                finish();
            }
        });
    }

    /**
     * Sends the current user's id to the device as an authentication request with kind 1 and
     * sequence 1. The BleCallback is built with the same kind and sequence so it can match the
     * reply.
     */
    private void sendBindRequest() {
        final DeviceProto.DeviceEnvelope envelope = new DeviceProto.DeviceEnvelope();
        envelope.kind = 1;
        envelope.sequence = 1;

        AuthProto.AuthRequest user = new AuthProto.AuthRequest();

        user.userId = BaseApplication.fromContext(this).getUserToken().userID;

        AuthProto.Authentication auth = new AuthProto.Authentication();
        auth.setRequest(user);
        envelope.setAuthentication(auth);

        bleConnection.sendWithTimeout(3, MessageNano.toByteArray(envelope), true, new BleCallback(envelope.kind, envelope.sequence) {
            @Override
            public void onSuccess(DeviceProto.DeviceEnvelope rspEnvelope) {
                // Only an error whose code is 0 leads to MSG_AUTH_FAILED. An error with another
                // code and no challenge falls through to the retry branch.
                if (rspEnvelope.getAuthentication() != null && rspEnvelope.getAuthentication().getError() != null
                        && rspEnvelope.getAuthentication().getError().errorCode == 0) {
                    handler.sendEmptyMessage(MSG_AUTH_FAILED);
                } else if (rspEnvelope.getAuthentication() != null && rspEnvelope.getAuthentication().getChallenge() != null) {
                    // The challenge is kept for requestAuthChallenge, saveBoundDevice and the
                    // enter button.
                    bindInfo = rspEnvelope.getAuthentication().getChallenge();

                    //上传设备绑定信息
                    handler.sendEmptyMessage(MSG_UPLOAD);
                } else {
                    //其它错误
                    handler.sendEmptyMessage(MSG_AUTH_RETRY);
                }
            }

            @Override
            public void onFailure(int e, DeviceProto.DeviceEnvelope response) {
                // Timeouts and send failures end in the retry state, from which the user can
                // resend the bind request.
                handler.sendEmptyMessage(MSG_AUTH_RETRY);
            }
        }, 30000);
    }

    /**
     * Passes the connection's MAC, the device id, the device's challenge response Base64-encoded
     * without line breaks, and the whole challenge body to ChallengeAuth. A non-null answer is
     * stored in authResponse and forwarded to the device, while a null answer or an error posts
     * MSG_UPLOAD_FAILED. It needs bindInfo and bleConnection, which MSG_UPLOAD has only after a
     * challenge reply.
     */
    private void requestAuthChallenge() {
        ChallengeAuth req = new ChallengeAuth(this, new ResultCallback<AuthChallengeResponse>() {
            @Override
            public void onResponse(AuthChallengeResponse response) {
                if (response != null) {
                    authResponse = response;

                    sendAuthResponse(response);
                } else {
                    handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                }
            }

            @Override
            public void onError(int code, String message) {
                handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
            }
        });
        req.requestChallengeAuth(bleConnection.getMac(), bindInfo.deviceId, Base64.encodeToString(bindInfo.response, Base64.NO_WRAP), bindInfo);
    }

    /**
     * Second authentication message, with sequence 2. It carries the answer decoded from Base64,
     * plus client type 0 and this phone's Android API level.
     */
    private void sendAuthResponse(final AuthChallengeResponse response) {
        final DeviceProto.DeviceEnvelope envelope = new DeviceProto.DeviceEnvelope();
        envelope.kind = 1;
        envelope.sequence = 2;

        CommonProto.ClientInfo deviceInfo = new CommonProto.ClientInfo();
        deviceInfo.clientType = 0;
        deviceInfo.osVersion = Build.VERSION.SDK_INT;

        AuthProto.AuthChallengeBody body = new AuthProto.AuthChallengeBody();
        body.response = Base64.decode(response.getChallengeRespBody(), Base64.DEFAULT);

        body.clientInfo = deviceInfo;

        AuthProto.Authentication auth = new AuthProto.Authentication();
        auth.setChallenge(body);
        envelope.setAuthentication(auth);

        // Sent with send rather than sendWithTimeout, so no timeout is passed here. Any error in
        // the reply posts MSG_UPLOAD_FAILED. Otherwise the connection switches to the AES key from
        // the answer before success is posted.
        bleConnection.send(3, MessageNano.toByteArray(envelope), true, new BleCallback(envelope.kind, envelope.sequence) {
            @Override
            public void onSuccess(DeviceProto.DeviceEnvelope rspEnvelope) {
                if (rspEnvelope.getAuthentication() != null && rspEnvelope.getAuthentication().getError() != null) {
                    handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                } else {
                    //绑定成功后直接应用蓝牙sessionKey
                    bleConnection.setAesKey(response.getBtAesKey());
                    handler.sendEmptyMessage(MSG_SUCCESS);
                }
            }

            @Override
            public void onFailure(int e, DeviceProto.DeviceEnvelope response) {
                handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
            }
        });
    }


    /**
     * Records the step and rewrites view visibility and texts for it. While bindState is
     * STATE_CONNECT_FAILED, only STATE_CONNECTING or STATE_CONNECT_FAILED may replace it. For
     * example, an auth tick after a disconnect still draws the progress views but leaves bindState
     * failed, so retry reconnects.
     */
    private void showState(int state, int progress) {
        if (stopped) {
            return;
        }
        if (bindState == STATE_CONNECT_FAILED) {
            if (state < STATE_AUTHENTICATING) {
                bindState = state;
            }
        } else {
            bindState = state;
        }
        switch (state) {
            case STATE_CONNECTING: // 连接中
                progressContainer.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusConnecting.setVisibility(View.VISIBLE);
                statusWarn.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);
                authSyncFailView.setVisibility(View.GONE);
                authSyncRetryButton.setVisibility(View.GONE);
                imageTips.setVisibility(View.GONE);

                startConnectingAnimation();
                statusInfo.setText(R.string.ps_ble_guide_bind_connecting);
                statusConnecting.setText(R.string.ps_ble_guide_bind_connecting_tip);

                break;
            case STATE_CONNECT_FAILED: // 连接失败
                stopAnimation();
                progressContainer.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                buttonContainer.setVisibility(View.VISIBLE);
                authSyncFailView.setVisibility(View.GONE);
                imageTips.setVisibility(View.GONE);
                authSyncRetryButton.setVisibility(View.GONE);

                statusIcon.setImageResource(R.mipmap.ps_ic_status_warn);
                statusInfo.setText(R.string.ps_guide_bind_connect_fail);
                statusConnecting.setText(R.string.ps_confirm_device_area);
                retryButton.setText(R.string.ps_guide_connect_retry);

                break;
            case STATE_AUTHENTICATING: // 认证中
                stopAnimation();
                progressContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.GONE);
                statusInfo.setVisibility(View.VISIBLE);
                statusWarn.setVisibility(View.VISIBLE);
                statusConnecting.setVisibility(View.VISIBLE);
                buttonContainer.setVisibility(View.GONE);
                authSyncFailView.setVisibility(View.GONE);
                authSyncRetryButton.setVisibility(View.GONE);
                imageTips.setVisibility(View.VISIBLE);
                // The tips picture depends on the plugin id found for this device type. For any
                // other id, or when no plugin is found, the current image stays.
                IPlatformPlugin pl = (PowerStationPlugin) DeviceUtils.getPluginByType(this, deviceTypeInfo);
                if (pl != null) {
                    if ("MaiPowerStation1001".equals(pl.getPlugin())) {
                        imageTips.setImageResource(R.mipmap.ps_auth_info_tips_1001);
                    } else if ("MaiPowerStation".equals(pl.getPlugin())) {
                        imageTips.setImageResource(R.mipmap.ps_auth_info_tips);
                    }
                }
                progressBar.setProgress(progress);
                // The timer shows elapsed seconds of the 30-second wait. For example, progress 50
                // gives 50 * 30 / 100 = 15.
                timerText.setText(String.valueOf((progress * 30) / 100));
                statusInfo.setText(R.string.ps_guide_bind_auth_info3);
                statusConnecting.setText(R.string.ps_70mai_guide_bind_auth_info5);
                statusWarn.setVisibility(View.GONE);
                break;
            case STATE_AUTH_FAILED: // 认证失败
            case STATE_AUTH_RETRY: // 认证重试
                progressContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusWarn.setVisibility(View.GONE);
                statusConnecting.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.VISIBLE);
                authSyncFailView.setVisibility(View.GONE);
                authSyncRetryButton.setVisibility(View.GONE);

                statusIcon.clearAnimation();
                statusIcon.setImageResource(R.mipmap.ps_ic_status_warn);
                statusInfo.setText(R.string.ps_guide_bind_auth_retry);
                retryButton.setText(R.string.ps_guide_auth_retry);
                imageTips.setVisibility(View.GONE);
                break;
            case STATE_UPLOADING: // 上传数据中
                progressContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusConnecting.setVisibility(View.VISIBLE);
                statusWarn.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);
                authSyncFailView.setVisibility(View.GONE);
                authSyncRetryButton.setVisibility(View.GONE);
                imageTips.setVisibility(View.GONE);

                startConnectingAnimation();
                statusInfo.setText(R.string.ps_ble_guide_bind_uploading);
                statusConnecting.setText(R.string.ps_ble_guide_bind_connecting_tip);
                break;
            case STATE_UPLOAD_FAILED: // 上传失败
                stopAnimation();
                progressContainer.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusConnecting.setVisibility(View.GONE);
                statusWarn.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);
                authSyncFailView.setVisibility(View.VISIBLE);
                authSyncRetryButton.setVisibility(View.VISIBLE);
                imageTips.setVisibility(View.GONE);

                statusIcon.setImageResource(R.mipmap.ps_ic_status_fail);
                statusInfo.setText(R.string.ps_ble_guide_bind_upload_fail);
                break;
            case STATE_SUCCESS: // 上传成功
                stopAnimation();
                progressContainer.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusConnecting.setVisibility(View.GONE);
                statusWarn.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);
                authSyncFailView.setVisibility(View.GONE);
                authSyncRetryButton.setVisibility(View.GONE);
                enterButton.setVisibility(View.VISIBLE);
                imageTips.setVisibility(View.GONE);

                statusIcon.setImageResource(R.drawable.ps_ic_status_success);
                statusInfo.setText(R.string.ps_ble_guide_bind_connect_success);
                // On success, sends a finish broadcast naming the scan, guide and scan-result
                // activities.
                BaseProjectActivity.sendFinishActivityBroadcast(this, true,
                        BleScanActivity.class.getName(),
                        GuideActivity.class.getName(),
                        BleScanResultActivity.class.getName());
                break;
        }
    }

    /**
     * Builds and stores the local record after a bind. A nickname already saved for this device id
     * is kept. Otherwise the default is the plugin name, a dash and the last two MAC bytes:
     * AA:BB:CC:DD:EE:FF gives name-EEFF, from substrings 12..14 and 15..17. It needs bindInfo and
     * authResponse, which are set when this is reached through MSG_SUCCESS.
     */
    public void saveBoundDevice() {
        //本地缓存
        String defName = DeviceUtils.getPluginByModule(this, deviceType, deviceModel).getPluginName() +
                "-" + deviceMac.substring(deviceMac.length() - 5, deviceMac.length() - 3) +
                deviceMac.substring(deviceMac.length() - 2);
        DBDevice device = deviceManager.getDevice(bindInfo.deviceId);
        dbDevice.setDeviceId(bindInfo.deviceId);
        if (device != null && !TextUtils.isEmpty(device.getNickName())) {
            dbDevice.setNickName(device.getNickName());
        } else {
            dbDevice.setNickName(defName);
        }
        dbDevice.setBtMac(deviceMac);
        dbDevice.setBtAesKey(authResponse.getBtAesKey());
        dbDevice.setUserId(BaseApplication.fromContext(this).getUserToken().getUserID());

        dbDevice.setType(deviceType);
        dbDevice.setModule(deviceModel);
        dbDevice.setChannel(deviceChannel);
        dbDevice.setBindTime(System.currentTimeMillis());
        dbDevice.setLocalData(false);
        deviceManager.saveDevice(dbDevice);


        // The live connection moves into a BleDeviceModel registered with BleDeviceManager.
        // bleConnection is then cleared, so onDestroy neither releases nor disconnects the link
        // the model now holds.
        BleDeviceModel dm = new BleDeviceModel(dbDevice);
        dm.setConnection(bleConnection);
        BleDeviceManager.getInstance().addModel(dm);
        //刷新ui
        DeviceUtils.sendAutoRefreshEvent(this);

        // Set null to the connection and avoid disconnect on destroy
        bleConnection = null;
    }


    /**
     * Sets the connecting icon on every call but starts the rotation only if no animation is
     * attached. Repeated calls from the connecting and uploading states therefore keep one
     * spinning animation. stopAnimation clears it, so the next call starts a fresh one.
     */
    public void startConnectingAnimation() {
        statusIcon.setImageResource(R.mipmap.ps_ic_connecting);
        if (statusIcon.getAnimation() != null) {
            return;
        }
        // One full turn about the icon's centre every 1000 ms, repeated without end, since -1 is
        // Animation.INFINITE.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(-1);
        statusIcon.startAnimation(rotateAnimation);
    }

    /**
     * The listener is keyed by deviceMac, so removeConnectStateListener must pass the same MAC
     * string.
     */
    private void addConnectStateListener() {
        BluetoothManager.get().addConnectStatusListener(deviceMac, connectStateListener);
    }

    private void removeConnectStateListener() {
        BluetoothManager.get().removeConnectStatusListener(deviceMac, connectStateListener);
    }

    public void setStopped() {
        this.stopped = true;
    }

    /**
     * Runs connectDevice only after every required permission passes, and any refusal finishes the
     * activity. Bluetooth permission comes first. Below API 27 (O_MR1), coarse and fine location
     * are then requested with a tip; newer versions go through requestLocationPermissions with
     * tip, denial and location-service texts.
     */
    void checkPermissions() {
        ActivityNavigator.requestBluetoothPermission(BindActivity.this,
                new ThrowingRunnable() {
                    @Override
                    public void run() throws Exception {
                        BindActivity.this.finish();
                    }
                },
                new ThrowingRunnable() {
                    @Override
                    public void run() throws Exception {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                            BindActivity.this.requestPermissionsWithTip(BindActivity.this.getString(R.string.loaction_permission_to_connect), new ThrowingRunnable() {
                                @Override
                                public void run() throws Exception {
                                    BindActivity.this.connectDevice();
                                }
                            }, new ThrowingRunnable() {
                                @Override
                                public void run() throws Exception {
                                    BindActivity.this.finish();
                                }
                            }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
                        } else {
                            BindActivity.this.requestLocationPermissions(BindActivity.this.getString(R.string.loaction_permission_to_connect),
                                    BindActivity.this.getString(R.string.may_no_location_permission_or_service),
                                    BindActivity.this.getString(R.string.loaction_service_to_connect),
                                    new ThrowingRunnable() {
                                        @Override
                                        public void run() throws Exception {
                                            BindActivity.this.connectDevice();
                                        }
                                    }, new ThrowingRunnable() {
                                        @Override
                                        public void run() throws Exception {
                                            BindActivity.this.finish();
                                        }
                                    });
                        }
                    }
                });
    }

    public void stopAnimation() {
        statusIcon.clearAnimation();
    }

    /**
     * True only while bindState is STATE_AUTHENTICATING. A disconnect during authentication makes
     * it false even though the progress views stay on screen.
     */
    public boolean isAuthenticating() {
        return bindState == STATE_AUTHENTICATING;
    }

    public boolean isUploading() {
        return bindState == STATE_UPLOADING;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
