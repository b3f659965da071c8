/*
 * Binds a device over Bluetooth LE in a fixed sequence. It connects, sends an authentication
 * request the device must accept, fetches a server challenge with the device's reply, sends the
 * challenge answer back over BLE, then saves the device and hands the connection to
 * BleDeviceManager. Each step posts a message to the handler, and onHandleMessage runs the next
 * step and calls updateViewForState, which records the state and switches views. The
 * package-visible state field is shared with BindStateAction, which uses it to choose what a retry
 * repeats, and with WeakConnectStateListener, which marks a lost link. The activity owns and
 * releases bleConnection until saveBoundDevice hands it over.
 */
package com.mibetro.calverel.ui.activity.bind.ble;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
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

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.ble.BleConstants;
import com.mibetro.calverel.ble.BleDeviceManager;
import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.ble.CalverelGatt;
import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.interactor.offlineDeviceApi.ChallengeAuth;
import com.mibetro.calverel.interactor.offlineDeviceApi.ReportStatistics;
import com.mibetro.calverel.manager.CalveRelManager;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.AuthChallengeResponse;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.model.DBDeviceInfo;
import com.mibetro.calverel.model.WifiConnectParam;
import com.mibetro.calverel.protobuf.nano.AuthenticationProtos;
import com.mibetro.calverel.protobuf.nano.CommonProtos;
import com.mibetro.calverel.protobuf.nano.CalverelProtos;
import com.mibetro.calverel.protobuf.nano.SystemSettingProtos;
import com.mibetro.calverel.ui.activity.MainActivity;
import com.mibetro.calverel.ui.activity.bind.GuideBaseActivity;
import com.mibetro.calverel.ui.activity.bind.StepOneActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.widget.RoundProgressBar;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.google.protobuf.nano.MessageNano;
import com.xiaomi.miot.core.bluetooth.BluetoothConnectStateListener;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import io.reactivex.schedulers.Schedulers;

import callback.ResultCallback;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 行车记录仪 绑定
 */
public class BleBindActivity extends GuideBaseActivity {
	/**
	 * These extras keys are read from the launching intent and from saved state in onCreate;
	 * showConnectedElsewhereDialog fills them to start this activity.
	 */
	public static final String EXTRA_DEVICE_TYPE = "ble_device_type";
    public static final String EXTRA_DEVICE_MODEL = "ble_device_model";
    public static final String EXTRA_DEVICE_CHANNEL = "ble_device_channel";
    public static final String EXTRA_DEVICE_MAC = "ble_device_mac";
    /**
     * Handler message codes for onHandleMessage. BindStateAction posts the raw values 0, 2 and 5,
     * so renumbering these breaks retry.
     */
    private static final int MSG_CONNECT = 0;
    private static final int MSG_CONNECT_FAILED = 1;
    private static final int MSG_AUTH_PROGRESS = 2;
    private static final int MSG_AUTH_DENIED = 3;
    private static final int MSG_AUTH_TIMEOUT = 4;
    private static final int MSG_UPLOADING = 5;
    private static final int MSG_UPLOAD_FAILED = 6;
    private static final int MSG_UPLOAD_SUCCESS = 7;
    private static final int MSG_COMPLETE = 8;

    /**
     * State codes kept in the state field. updateViewForState compares them numerically, so
     * connecting and connect-failed must stay below STATE_AUTH_PROGRESS.
     */
    public static final int STATE_CONNECTING = 0;
    public static final int STATE_CONNECT_FAILED = 1;
    public static final int STATE_AUTH_PROGRESS = 2;
    public static final int STATE_AUTH_DENIED = 3;
    public static final int STATE_AUTH_TIMEOUT = 4;
    public static final int STATE_UPLOADING = 5;
    public static final int STATE_UPLOAD_FAILED = 6;
    public static final int STATE_UPLOAD_SUCCESS = 7;
    public static final int STATE_COMPLETE = 8;

    /**
     * Once set by markCancelled, onHandleMessage and updateViewForState both return at once, so no
     * later step runs and no view changes; nothing resets it.
     */
    private boolean isCancelled;

    /**
     * Package-visible so BindStateAction can read it and WeakConnectStateListener can set it
     * directly without a view update.
     */
    int state = STATE_CONNECTING;

    private int deviceType;
    private int deviceModel;
    private long deviceChannel;
    private String btMac;

    /**
     * Filled only in saveBoundDevice. buildWifiConnectParam serializes it as JSON, so the Wi-Fi
     * step gets the bound values only after saving.
     */
    private final DBDevice device = new DBDevice();
    /**
     * Set from the device's reply in startAuth. fetchChallenge, saveBoundDevice and
     * buildWifiConnectParam all dereference it, so they may only run after authentication
     * succeeded.
     */
    private AuthenticationProtos.AuthInfo authInfo;
    /**
     * Set by fetchChallenge before sendAuthInfo; saveBoundDevice later reads its AES key and Wi-Fi
     * public key.
     */
    private AuthChallengeResponse challengeResponse;

    private View progressContainer;
    private RoundProgressBar progressBar;
    private View progressText;
    private TextView timerText;
    private ImageView statusIcon;
    private TextView statusInfo;
    private TextView noScreenPowerTip;
    private TextView statusConnecting;
    private TextView enterButton;
    private View buttonContainer;
    private TextView cancelButton;
    private TextView retryButton;
    private View authSyncFailView;
    private TextView authFailDesc;
    private TextView authFailTip1;
    private TextView authFailTip2;
    private View authSyncRetryButton;

    private DeviceDatabase deviceManager;
    /**
     * Owned by this activity until saveBoundDevice passes it to the registered device model and
     * clears this field.
     */
    private CalverelGatt bleConnection;

    /**
     * Hides the status layout and shows the other container; used when binding completes.
     */
    private void showContainer() {
        findViewById(R.id.all_status_rl).setVisibility(View.GONE);
        findViewById(R.id.container_id).setVisibility(View.VISIBLE);
    }

    /**
     * Reuses the existing CalverelGatt when it targets the same MAC (case-insensitive), otherwise
     * releases it first so only one wrapper exists per activity.
     */
    private void connectBle2() {
        if (bleConnection != null && !bleConnection.getMac().equalsIgnoreCase(btMac)) {
            bleConnection.release();
            bleConnection = null;
        }
        if (bleConnection == null) bleConnection = new CalverelGatt(btMac);
        BluetoothManager.get().connectBle(btMac, false, BleConstants.SERVICE_CHARACTERISTIC_PAIRS, new BleResponse<BluetoothGatt>() {
            @Override
            public void onResponse(BluetoothGatt gatt) {
                // The wrapper is told of the connection before authentication starts, since
                // startAuth sends through it; the disconnect listener is added only after a
                // successful connect.
                bleConnection.onConnected();
                handler.sendEmptyMessage(MSG_AUTH_PROGRESS);
                addConnectListener();
            }

            @Override
            public void onFailed(int errorCode) {
                // Only the view changes here; the user's retry then posts MSG_CONNECT again
                // through BindStateAction.
                handler.sendEmptyMessage(MSG_CONNECT_FAILED);
            }
        }, BleConstants.isSpecialModel() ? 23 : 0);
    }

    /**
     * Returns null when the plugin's guide work mode is 3, and both callers then skip the Wi-Fi
     * step. Otherwise the param carries 1 if the device reported a first run and 0 if not, plus
     * the plugin and the device as JSON.
     */
    private WifiConnectParam buildWifiConnectParam() {
        CalveRel cam = CalveRelManager.getInstance(this).findByPlugin(getPlugin());
        if (cam.getGuideWorkMode() == 3) return null;

        Bundle extras = new Bundle();
        extras.putString("plugin", getPlugin());
        extras.putString("device", JSON.toJSONString(device));
        return new WifiConnectParam(authInfo.firstRun ? 1 : 0, device.getWifiMac(), device.getDeviceId(), extras);
    }

	private void initViews() {
		progressContainer = findViewById(R.id.progress_container);
        progressBar = (RoundProgressBar) findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.progress_text);
        timerText = (TextView) findViewById(R.id.timer);
        statusIcon = (ImageView) findViewById(R.id.status_icon);
        statusInfo = (TextView) findViewById(R.id.status_info);
        noScreenPowerTip = (TextView) findViewById(R.id.no_screen_power_tip_tv);
        statusConnecting = (TextView) findViewById(R.id.status_connecting);
        enterButton = (TextView) findViewById(R.id.enter);
        buttonContainer = findViewById(R.id.btn_container);
        cancelButton = (TextView) findViewById(R.id.cancel);
        retryButton = (TextView) findViewById(R.id.retry);
        authSyncFailView = findViewById(R.id.auth_sync_fail);
        authFailDesc = findViewById(R.id.auth_fail_des_tv);
        authFailTip1 = findViewById(R.id.auth_fail_tip1_tv);
        authFailTip2 = findViewById(R.id.auth_fail_tip2_tv);
        authSyncRetryButton = findViewById(R.id.auth_sync_retry);

        // The retry button and the auth-sync retry button share one handler, so both retry
        // whichever step the current state says failed.
        cancelButton.setOnClickListener(this::onCancelClick);
        retryButton.setOnClickListener(this::onRetryClick);
        authSyncRetryButton.setOnClickListener(this::onRetryClick);
        enterButton.setOnClickListener(this::onEnterClick);
	}

    private void onCancelClick(View view) {
        onBackPressed();
    }

    /**
     * Asks for Bluetooth permission and passes NoopAction and BindStateAction; BindStateAction
     * picks the step to repeat from the state field.
     */
    private void onRetryClick(View view) {
        ActivityNavigator.requestBluetoothPermission(this,
                new NoopAction(this), new BindStateAction(this));
    }

    /**
     * Both branches leave the guide; with a Wi-Fi param, StepOneActivity is started first so the
     * user continues to Wi-Fi setup.
     */
    private void onEnterClick(View view) {
        WifiConnectParam wifiParam = buildWifiConnectParam();
        if (wifiParam == null) {
            exitGuide(false);
        } else {
            StepOneActivity.startWithWifiParam(this, getPlugin(), wifiParam);
            exitGuide(false);
        }
    }

    /**
     * Reached from STATE_COMPLETE; the Wi-Fi param is added only when one exists, and this
     * activity finishes once the next screen starts.
     */
    private void openPlayGuide() {
        Intent intent = createIntent(PlayGuideVideoAct.class);
        WifiConnectParam wifiParam = buildWifiConnectParam();
        if (wifiParam != null) {
            intent.putExtra("wifi_connect_param", wifiParam);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Asks the server for a challenge using the BLE MAC and the Wi-Fi MAC, SSID, device id and
     * encrypted data from authInfo. A non-null reply is stored and sent to the device by
     * sendAuthInfo; a null reply or any failure posts MSG_UPLOAD_FAILED.
     */
    private void fetchChallenge() {
        final ChallengeAuth action = new ChallengeAuth(this, new ResultCallback<AuthChallengeResponse> () {
			@Override
			public void onFailure(int errorCode, String errorMessage) {
			    // Code 502006 adds a snack message and 503405 opens the too-many-devices dialog;
			    // every failure code still posts upload failed below.
			    if (errorCode == 502006) {
			        showSnack(getString(R.string.dc_current_environment_no_such_device));
                } else if (errorCode == 503405) {
                    showTooManyDeviceDialog();
                }
				handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
			}

			@Override
			public void onResponse(AuthChallengeResponse response) {
			    if (response != null) {
			        challengeResponse = response;
			        sendAuthInfo(response);
			    } else {
			        handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                }
			}
		});
        // The encrypted data goes to the server as URL-safe Base64, while sendAuthInfo decodes the
        // server's body with the default alphabet.
        action.authChallenge(btMac, authInfo.wifiMac, authInfo.wifiSsid, authInfo.did, Base64.encodeToString(authInfo.encryptData, Base64.URL_SAFE));
    }
		
	/**
	 * Second authentication packet, type 1 id 2, following startAuth's type 1 id 1. It carries the
	 * decoded challenge body, this phone as a companion of type 0 with its Android SDK level, the
	 * auth time and the host info.
	 */
	private void sendAuthInfo(final AuthChallengeResponse challengeResponse) {
		CalverelProtos.CalverelPacket packet = new CalverelProtos.CalverelPacket();
		packet.type = 1;
		packet.id = 2;
        CommonProtos.CompanionDevice companionDevice = new CommonProtos.CompanionDevice();
        companionDevice.deviceType = 0;
        companionDevice.systemVersion = Build.VERSION.SDK_INT;
        AuthenticationProtos.AuthInfo info = new AuthenticationProtos.AuthInfo();
        info.encryptData = Base64.decode(challengeResponse.getChallengeRespBody(), Base64.DEFAULT);
        info.companionDevice = companionDevice;
        Calendar now = Calendar.getInstance();
        // Fourteen digits in local time: 2:05:09 pm ends in 140509. Locale.ENGLISH keeps the
        // digits ASCII whatever the phone's locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        info.authTime = dateFormat.format(now.getTime());
        IConfigProvide provide = RouteNavigator.getService(IConfigProvide.class);
        info.hostInfo = provide.getHostInfo();
        AuthenticationProtos.Authentication authentication = new AuthenticationProtos.Authentication();
        authentication.setAuthInfo(info);
        packet.setAuthentication(authentication);
        bleConnection.sendPacket(3
                        , MessageNano.toByteArray(packet), true
                        , new CalverelResponseCallback(packet.type, packet.id) {
                            @Override
                            public void onSuccess(CalverelProtos.CalverelPacket packet) {
                                // An error in the reply fails the upload. Otherwise the AES key is
                                // set on the connection before saving the device. A plugin without
                                // a trip-video download address goes to UPLOAD_SUCCESS and its
                                // enter button; one with an address goes to COMPLETE, which opens
                                // the play guide.
                                if (packet.getAuthentication() != null && packet.getAuthentication().getErrorInfo() != null) {
                                    handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                                } else {
                                    bleConnection.setAesKey(challengeResponse.getBtAesKey());
                                    CalveRel calverel = CalveRelManager.getInstance(BleBindActivity.this).findByPlugin(getPlugin());
                                    if (calverel.getConfigModel() == null || TextUtils.isEmpty(calverel.getConfigModel().openTripVideoDownloadAddr)) {
                                        handler.sendEmptyMessage(MSG_UPLOAD_SUCCESS);
                                    } else {
                                        handler.sendEmptyMessage(MSG_COMPLETE);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, CalverelProtos.CalverelPacket responsePacket) {
                                // Transport failures and timeouts are treated like a rejected
                                // reply, showing the upload-failed view with its retry button.
                                handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                            }
                        });
	}

    private void showTooManyDeviceDialog() {
        ActionDialog dialog = new ActionDialog(this);
        dialog.setTitle(getString(R.string.dc_add_fail));
        dialog.setMessage(getString(R.string.dc_bind_too_much_4g_device), 1);
        // Confirming closes the bind screen; the upload-failed message was already posted by the
        // caller.
        dialog.setSingleButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Sends a system-setting packet, type 4 id 1, that turns the device's Wi-Fi on; both callbacks
     * are empty, so the result is ignored.
     */
    private void sendWifiOnPacket() {
        CalverelProtos.CalverelPacket packet = new CalverelProtos.CalverelPacket();
        packet.type = 4;
        packet.id = 1;
        SystemSettingProtos.SystemSetting setting = new SystemSettingProtos.SystemSetting();
        setting.setWifiOnoff(true);
        packet.setSystemSetting(setting);
        bleConnection.sendPacket(2
                , MessageNano.toByteArray(packet), false
                , new CalverelResponseCallback(packet.type, packet.id) {
                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket packet) {
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket responsePacket) {
                    }
                });
    }

	/**
	 * 上传设备信息
	 */
	private void uploadDeviceInfo(final DBDevice device, final String devVersion) {
		// Without a firmware version, nothing is saved locally and nothing is reported.
		if (TextUtils.isEmpty(devVersion)) {
            LogUtils.i("bleBind", " devVersion is empty");
            return;
        }
		
		// Runs on the io scheduler: stores a DBDeviceInfo in the local database, then reports it
		// as JSON. A report failure only reaches the error logger; completion does nothing.
		io.reactivex.Completable.create(new io.reactivex.CompletableOnSubscribe() {
			@Override
			public void subscribe(io.reactivex.CompletableEmitter emitter) throws Exception {
				DBDeviceInfo dBDeviceInfo = new DBDeviceInfo();
				// The stored bssid comes from CalveRelUtils.getDeviceKey for this device, not from
				// authInfo directly.
				String bssid = CalveRelUtils.getDeviceKey(device);
                LogUtils.e("bleBind", "bssid " + bssid);
				dBDeviceInfo.setBssid(bssid);
				dBDeviceInfo.setDeviceId(device.getDeviceId());
				dBDeviceInfo.setFWversion(devVersion);
				DeviceDatabase.getInstance(BleBindActivity.this).saveDeviceInfo(dBDeviceInfo);

				new ReportStatistics(getApplicationContext(), new ResultCallback<Boolean>() {
					@Override
					public void onFailure(int errorCode, String errorMessage) {
						emitter.onError(new Throwable(errorMessage));
					}

					@Override
					public void onResponse(Boolean response) {
						emitter.onComplete();
					}
				}).reportStatistics(device, JSON.toJSONString(dBDeviceInfo));
			}
		}).subscribeOn(Schedulers.io()).subscribe(() -> { },
				throwable -> LogUtils.e("bleBind", "report statistics failed " + throwable.getMessage()));
	}

	/**
	 * Runs on both MSG_UPLOAD_SUCCESS and MSG_COMPLETE, before the view changes, and needs
	 * authInfo and challengeResponse set. It fills and saves the device, registers a
	 * BleDeviceModel holding the connection, then clears bleConnection so onDestroy neither
	 * releases nor disconnects it.
	 */
	public void saveBoundDevice() {
        // Clears MainActivity's static connect key and keeps the new Wi-Fi public key there for
        // later screens.
        MainActivity.connectKey = null;
	    MainActivity.wifiPublicKey = challengeResponse.getWifiPublicKey();

        String bssid = authInfo.wifiMac.toLowerCase();
        // The nickname adds the fifth-from-last pair and last pair of the lower-cased Wi-Fi MAC.
        // For aa:bb:cc:dd:ee:ff, substring(12,14) is ee and substring(15) is ff, giving name-eeff.
        // This needs at least five characters.
        String nickName = CalveRelUtils.getPluginName(this, getPlugin()) + "-" +
                bssid.substring(bssid.length() - 5, bssid.length() - 3) + bssid.substring(bssid.length() - 2);
        device.setDeviceId(authInfo.did);
        device.setSsid(authInfo.wifiSsid);
        device.setNickName(nickName);
        device.setBtMac(btMac);
        device.setWifiMac(bssid);
        device.setBtAesKey(challengeResponse.getBtAesKey());
        device.setWifiPublicKey(challengeResponse.getWifiPublicKey());
        device.setUserId(BaseApplication.fromContext(this).getUserToken().getUserID());
        device.setType(deviceType);
        device.setModule(deviceModel);
        device.setChannel(deviceChannel);
        device.setBindTime(System.currentTimeMillis());
        device.setLocalData(Boolean.FALSE);
        // Saved to the database first; the BleDeviceModel is then built from the same filled
        // device.
        deviceManager.saveDevice(device);
        BleDeviceModel deviceModel = new BleDeviceModel(device);
        deviceModel.attachConnection(bleConnection);
        BleDeviceManager.getInstance().registerDevice(deviceModel);
        CalveRelUtils.postAutoRefresh(this);
        uploadDeviceInfo(device, authInfo.devVersion);
        // the connection is now owned by the registered device model
        bleConnection = null;
    }

    private void addConnectListener() {
        // The listener holds the activity only weakly, so registering it with the manager keeps no
        // strong reference to the activity.
        BluetoothManager.get().addConnectStatusListener(btMac, new WeakConnectStateListener(this));
    }

    private void removeConnectListener() {
        BluetoothManager.get().removeConnectStatusListener(btMac, new WeakConnectStateListener(this));
    }

    private static class WeakConnectStateListener implements BluetoothConnectStateListener {
        private final WeakReference<BleBindActivity> activityRef;

        public WeakConnectStateListener(BleBindActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void onConnectStateChanged(String mac, int state) {
            final BleBindActivity activity = activityRef.get();
            if (activity != null
                    && mac != null && mac.equals(activity.btMac)
                    && state == 0) {
                activity.removeConnectListener();
                activity.state = STATE_CONNECT_FAILED;
            }
        }
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the launch values are kept; authInfo, the challenge and the state are not, so a
		// recreated activity starts over from MSG_CONNECT.
		outState.putInt(EXTRA_DEVICE_TYPE, deviceType);
        outState.putInt(EXTRA_DEVICE_MODEL, deviceModel);
        outState.putLong(EXTRA_DEVICE_CHANNEL, deviceChannel);
        outState.putString(EXTRA_DEVICE_MAC, btMac);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dc_activity_guide_ble_bind);

		setTitle(R.string.dc_guide_bind_title);
        if (savedInstanceState != null) {
            deviceType = savedInstanceState.getInt(EXTRA_DEVICE_TYPE);
            deviceModel = savedInstanceState.getInt(EXTRA_DEVICE_MODEL);
            deviceChannel = savedInstanceState.getLong(EXTRA_DEVICE_CHANNEL);
            btMac = savedInstanceState.getString(EXTRA_DEVICE_MAC);
        } else {
            deviceType = getIntent().getIntExtra(EXTRA_DEVICE_TYPE, 0);
            deviceModel = getIntent().getIntExtra(EXTRA_DEVICE_MODEL, 0);
            deviceChannel = getIntent().getLongExtra(EXTRA_DEVICE_CHANNEL, 0);
            btMac = getIntent().getStringExtra(EXTRA_DEVICE_MAC);
        }
        // The MAC must be present in the intent or saved state; it is upper-cased so later
        // comparisons against the manager's MAC strings match.
        btMac = btMac.toUpperCase();
        // With no plugin set, one is looked up from the device type and model.
        if (TextUtils.isEmpty(getPlugin())) {
            DeviceType dt = new DeviceType();
            dt.setType(deviceType);
            dt.setModule(deviceModel);
            setPlugin(CalveRelUtils.getPluginForType(this, dt).getPlugin());
        }

        deviceManager = DeviceDatabase.getInstance(this);
        
        initViews();

        // Starts the flow; every later step is chained through handler messages.
        handler.sendEmptyMessage(MSG_CONNECT);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Non-null only while binding has not reached saveBoundDevice; then the wrapper is
        // released and the link is dropped with a no-op callback.
        if (bleConnection != null) {
            bleConnection.release();
            BluetoothManager.get().disconnect(btMac, new BleResponse<Void>() {
                @Override
                public void onResponse(Void aVoid) { }

                @Override
                public void onFailed(int i) { }
            });
        }
    }

    /**
     * Stores the new state, except that after a connect failure only connecting may replace it.
     * The switch uses the argument, not the field, so a late auth-progress tick after a lost link
     * still redraws the progress views while the field stays connect-failed and retry still
     * reconnects.
     */
    private void updateViewForState(int state, int progress) {
        if (isCancelled) return;
        if (this.state == STATE_CONNECT_FAILED) {
            if (state < STATE_AUTH_PROGRESS)
                this.state = state;
        } else
            this.state = state;
        switch (state) {
            case STATE_CONNECTING:
                progressContainer.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusConnecting.setVisibility(View.VISIBLE);
                noScreenPowerTip.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);
                authSyncFailView.setVisibility(View.GONE);
                authSyncRetryButton.setVisibility(View.GONE);
                startRotateAnimation();
                statusInfo.setText(R.string.dc_ble_guide_bind_connecting);
                statusConnecting.setText(R.string.dc_keep_phone_closer_device);
                break;
            case STATE_CONNECT_FAILED:
                stopRotateAnimation();
                progressContainer.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                buttonContainer.setVisibility(View.VISIBLE);
                authFailDesc.setVisibility(View.VISIBLE);
                authFailTip1.setText(getString(R.string.dc_do_not_turn_off_device));
                authFailTip2.setText(getString(R.string.dc_keep_phone_closer_device));
                authSyncFailView.setVisibility(View.VISIBLE);
                authSyncRetryButton.setVisibility(View.GONE);
                statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_warn);
                statusInfo.setText(R.string.dc_guide_bind_connect_fail);
                retryButton.setText(R.string.retry);
                break;
            case STATE_AUTH_PROGRESS:
                stopRotateAnimation();
                progressContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.GONE);
                statusInfo.setVisibility(View.VISIBLE);
                statusConnecting.setVisibility(View.VISIBLE);
                buttonContainer.setVisibility(View.GONE);
                authSyncFailView.setVisibility(View.GONE);
                authSyncRetryButton.setVisibility(View.GONE);
                if (getCategory() == 1 || getCategory() == 3) {
                    noScreenPowerTip.setVisibility(View.VISIBLE);
                    noScreenPowerTip.setText(getString(R.string.dc_click_device_power_to_auth));
                }
                // Progress ticks from 0 to 100 every 300 ms; 50 puts 50 * 30 / 100 = 15 in the
                // timer.
                progressBar.setProgress(progress);
                // progress runs over 30 seconds
                timerText.setText(String.valueOf(progress * 30 / 100));
                statusInfo.setText(R.string.dc_guide_bind_auth_info3);
                statusConnecting.setText(R.string.dc_guide_bind_auth_info1);
                break;
            case STATE_UPLOADING:
                progressContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusConnecting.setVisibility(View.VISIBLE);
                noScreenPowerTip.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);
                authSyncFailView.setVisibility(View.GONE);
                authSyncRetryButton.setVisibility(View.GONE);
                startRotateAnimation();
                statusInfo.setText(R.string.dc_ble_guide_bind_uploading);
                statusConnecting.setText(R.string.dc_keep_phone_closer_device);
                break;
            case STATE_UPLOAD_FAILED:
                stopRotateAnimation();
                progressContainer.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusConnecting.setVisibility(View.GONE);
                noScreenPowerTip.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);
                authFailDesc.setVisibility(View.GONE);
                authFailTip1.setText(R.string.dc_ble_guide_bind_upload_fail_info_1);
                authFailTip2.setText(R.string.dc_ble_guide_bind_upload_fail_info_2);
                authSyncFailView.setVisibility(View.VISIBLE);
                authSyncRetryButton.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.mipmap.dc_ic_ble_upload_fail);
                statusInfo.setText(R.string.dc_ble_guide_bind_upload_fail);
                break;
            case STATE_UPLOAD_SUCCESS:
                stopRotateAnimation();
                progressContainer.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusConnecting.setVisibility(View.VISIBLE);
                noScreenPowerTip.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);
                authSyncFailView.setVisibility(View.GONE);
                authSyncRetryButton.setVisibility(View.GONE);
                enterButton.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_success_v2);
                statusInfo.setText(R.string.dc_ble_guide_bind_connect_success);
                statusConnecting.setText(R.string.dc_ble_guide_bind_connect_info);
                break;
            // Also leaves the screen: openPlayGuide starts the next activity and finishes this
            // one.
            case STATE_COMPLETE:
                stopRotateAnimation();
                progressContainer.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.GONE);
                statusConnecting.setVisibility(View.GONE);
                noScreenPowerTip.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);
                authSyncFailView.setVisibility(View.GONE);
                authSyncRetryButton.setVisibility(View.GONE);
                enterButton.setVisibility(View.VISIBLE);
                enterButton.setText(R.string.dc_70mai_device_guide_complete_info2);
                statusInfo.setText(R.string.dc_ble_guide_bind_connect_success);
                showContainer();
                openPlayGuide();
                break;
            // Only a timeout shows the two tips and the sync-fail view; the extra status line
            // shows only for a denial when getCategory() is 0.
            case STATE_AUTH_DENIED:
            case STATE_AUTH_TIMEOUT:
                progressContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                noScreenPowerTip.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.VISIBLE);
                String tip1 = state == STATE_AUTH_TIMEOUT ?getString(R.string.dc_retry_auth_after_device_confirm) : "";
                String tip2 = state == STATE_AUTH_TIMEOUT ?getString(R.string.dc_close_wifi_vpn_assist) : "";
                authFailDesc.setVisibility(View.VISIBLE);
                authFailDesc.setText(R.string.dc_try_following_actions);
                authFailTip1.setText(tip1);
                authFailTip2.setText(tip2);
                authSyncFailView.setVisibility(state == STATE_AUTH_TIMEOUT ? View.VISIBLE : View.GONE);
                authSyncRetryButton.setVisibility(View.GONE);
                statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_warn);
                statusInfo.setText(state == STATE_AUTH_DENIED ? R.string.dc_guide_bind_auth_deny : R.string.dc_guide_bind_auth_timeout);
                String info = getString(R.string.dc_guide_bind_auth_info1);
                statusConnecting.setText(info);
                int extraVisibility = state == STATE_AUTH_DENIED && getCategory() == 0 ?
                        View.VISIBLE : View.GONE;
                statusConnecting.setVisibility(extraVisibility);
                retryButton.setText(R.string.dc_guide_bind_auth_retry);
                break;
        }
    }

    /**
     * Each message runs one step, and the views follow the new state. For MSG_AUTH_PROGRESS, arg1
     * of 0 or less starts authentication and schedules tick 1. Each tick from 1 to 100 redraws and
     * schedules the next 300 ms later, and tick 101 stops the chain. The terminal auth, upload and
     * failure messages remove pending ticks first.
     */
    @Override
    public void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        if (isCancelled) return;
        switch (msg.what) {
            case MSG_CONNECT:
                updateViewForState(STATE_CONNECTING, 0);
                connectBle2();
                break;
            case MSG_CONNECT_FAILED:
                updateViewForState(STATE_CONNECT_FAILED, 0);
                break;
            case MSG_AUTH_PROGRESS:
                if (msg.arg1 <= 0) {
                    updateViewForState(STATE_AUTH_PROGRESS, 0);
                    startAuth();
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_AUTH_PROGRESS, 1, 0), 300);
                } else {
                    if (msg.arg1 <= 100) {
                        updateViewForState(STATE_AUTH_PROGRESS, msg.arg1);
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_AUTH_PROGRESS, msg.arg1 + 1, 0), 300);
                    }
                }
                break;
            case MSG_AUTH_DENIED:
                handler.removeMessages(MSG_AUTH_PROGRESS);
                updateViewForState(STATE_AUTH_DENIED, 0);
                break;
            case MSG_AUTH_TIMEOUT:
                handler.removeMessages(MSG_AUTH_PROGRESS);
                updateViewForState(STATE_AUTH_TIMEOUT, 0);
                break;
            case MSG_UPLOADING:
                handler.removeMessages(MSG_AUTH_PROGRESS);
                // Starts the server request before drawing the uploading view. A retry via
                // BindStateAction reposts this message, which fetches a new challenge with the
                // existing authInfo.
                fetchChallenge();
                updateViewForState(STATE_UPLOADING, 0);
                break;
            case MSG_UPLOAD_FAILED:
                handler.removeMessages(MSG_AUTH_PROGRESS);
                updateViewForState(STATE_UPLOAD_FAILED, 0);
                break;
            case MSG_UPLOAD_SUCCESS:
            	saveBoundDevice();
                updateViewForState(STATE_UPLOAD_SUCCESS, 0);
                break;
            case MSG_COMPLETE:
            	saveBoundDevice();
                updateViewForState(STATE_COMPLETE, 0);
                break;
        }
    }

    public void startRotateAnimation() {
        statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_refresh);
        // An icon that is already spinning keeps its running animation; only the image is reset. A
        // full turn takes 1000 ms around the icon's center and repeats until stopRotateAnimation.
        if (statusIcon.getAnimation() != null) return;
        RotateAnimation animation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        statusIcon.startAnimation(animation);
    }
    public void stopRotateAnimation() {
        statusIcon.clearAnimation();
    }

    /**
     * After this call, queued handler messages and callbacks still arrive but change nothing.
     */
    public void markCancelled() {
        isCancelled = true;
    }

    public boolean isAuthenticating() {
        return state == STATE_AUTH_PROGRESS;
    }

    public boolean isUploading() {
        return state == STATE_UPLOADING;
    }

    /**
     * First authentication packet, type 1 id 1, carrying the user id. It waits up to 30000 ms,
     * matching the 100 progress ticks of 300 ms. A reply with error info whose code is 0 means
     * denied. A reply with auth info and a Wi-Fi MAC moves to uploading, and auth info without a
     * MAC fails the upload. Anything else counts as a timeout.
     */
    private void startAuth() {
        CalverelProtos.CalverelPacket packet = new CalverelProtos.CalverelPacket();
        packet.type = 1;
        packet.id = 1;
        AuthenticationProtos.UserInfo userInfo = new AuthenticationProtos.UserInfo();
        userInfo.userId = BaseApplication.fromContext(this).getUserToken().userID;
        AuthenticationProtos.Authentication authentication = new AuthenticationProtos.Authentication();
        authentication.setUserInfo(userInfo);
        packet.setAuthentication(authentication);
        bleConnection.sendPacketWithTimeout(3
                        , MessageNano.toByteArray(packet), true
                        , new CalverelResponseCallback(packet.type, packet.id) {
                            @Override
                            public void onSuccess(CalverelProtos.CalverelPacket packet) {
                                LogUtils.debug("BleBind", "authStart " + packet);
                                if (packet.getAuthentication() != null && packet.getAuthentication().getErrorInfo() != null
                                        && packet.getAuthentication().getErrorInfo().errorCode == 0) {
                                    handler.sendEmptyMessage(MSG_AUTH_DENIED);
                                } else if (packet.getAuthentication() != null && packet.getAuthentication().getAuthInfo() != null) {
                                    authInfo = packet.getAuthentication().getAuthInfo();
                                    if (TextUtils.isEmpty(authInfo.wifiMac)) {
                                        handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                                    } else {
                                        // Lower-cased here, so the server request and
                                        // saveBoundDevice both see the same form.
                                        authInfo.wifiMac = authInfo.wifiMac.toLowerCase();
                                        handler.sendEmptyMessage(MSG_UPLOADING);
                                    }
                                } else {
                                    handler.sendEmptyMessage(MSG_AUTH_TIMEOUT);
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, CalverelProtos.CalverelPacket responsePacket) {
                                // On failure, the link is also dropped so that a retry starts
                                // authentication on a fresh connection attempt.
                                handler.sendEmptyMessage(MSG_AUTH_TIMEOUT);
                                BluetoothManager.get().disconnect(btMac, new BleResponse<Void>() {
                                    @Override
                                    public void onResponse(Void aVoid) {
                                    }

                                    @Override
                                    public void onFailed(int i) {
                                    }
                                });
                            }
                        }, 30000);
    }

    /**
     * Shows a confirm dialog and returns without one if any argument is null. Confirm starts this
     * activity with the device's type, model, channel and BLE MAC as extras. The caller finishes
     * on confirm or cancel only when isOuterNav is true.
     */
    public static void showConnectedElsewhereDialog(
            final Activity activity,
            final CalveRel calveRel,
            final DBDevice device,
            final boolean isOuterNav) {
        if (activity == null || calveRel == null || device == null) return;
        final ActionDialog dialog = new ActionDialog(activity);
        dialog.setMessage(activity.getString(R.string.dc_device_ble_connected_by_other));
        dialog.setLeftButton(activity.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOuterNav)
                    activity.finish();
            }
        });
        dialog.setRightButton(activity.getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();
                extras.putString("plugin", calveRel.getPlugin());
                extras.putInt(EXTRA_DEVICE_TYPE, device.getType());
                extras.putInt(EXTRA_DEVICE_MODEL, device.getModule());
                extras.putLong(EXTRA_DEVICE_CHANNEL, device.getChannel());
                extras.putString(EXTRA_DEVICE_MAC, device.getBtMac());//Mac地址
                ActivityNavigator.startActivity(activity,
                        BleBindActivity.class, extras);
                if (isOuterNav)
                    activity.finish();
            }
        });
        dialog.show();
    }
}
