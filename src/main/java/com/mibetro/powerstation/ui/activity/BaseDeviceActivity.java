/*
 * An abstract base screen for one stored device. It loads the device record named by the intent or
 * saved state, inflates the subclass layout into a scroll container, and drives a BLE connection
 * with a status panel. onResume and the retry button run permission checks that lead to
 * startConnecting. That method starts a per-second timeout timer and a connection check, and
 * updateStatus switches between the connecting, failure and content views. Subclasses supply the
 * layout and views, get onDeviceConnected, and receive responses to sendRequest through
 * onResponse2. Local broadcasts let one screen close every open device screen.
 */
package com.mibetro.powerstation.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.powerstation.R;
import com.mibetro.powerstation.ble.BleConnectOnSubscribe;
import com.mibetro.powerstation.ble.BleDeviceManager;
import com.mibetro.powerstation.ble.BleDeviceModel;
import com.mibetro.powerstation.ble.ConnectionListener;
import com.mibetro.powerstation.ble.BleCallback;
import com.mibetro.powerstation.manager.DeviceDatabaseManager;
import com.mibetro.powerstation.model.DBDevice;
import com.mibetro.powerstation.protobuf.nano.DeviceProto;
import com.mibetro.powerstation.utils.DeviceUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Consumer;

public abstract class BaseDeviceActivity extends BaseProjectActivity implements View.OnClickListener {

    public static final String EXTRA_DEVICE_ID = "deviceId";

    private static final String TAG = BaseDeviceActivity.class.getSimpleName();

    private NestedScrollView contentScrollView;
    private ConstraintLayout connectFailureLayout;

    public ImageView moreButton;
    private TextView retryButton;
    private TextView statusInfo;
    private TextView statusInfo2;
    private ImageView statusIcon;
    private TextView titleText;
    private TextView statusText;
    private ConnectionListener bleCallback;
    protected BleDeviceModel bleClient;

    private androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;
    protected DeviceDatabaseManager deviceManager;
    private DBDevice device;

    private String deviceId;
    private String pluginName;
    private Long channel;
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * The timer held in compositeDisposable; only one should be live at a time.
     */
    private Disposable timerDisposable;
    /**
     * The number of timer ticks with no connection before a retry or a failure.
     */
    private int timeoutSeconds = 10;

    private int maxRetries = 3;
    /**
     * Reset to 1 by checkLocationPermission, so each resume or retry tap gets a fresh set of
     * retries.
     */
    private int retryAttempt = 1;

    /**
     * CompositeDisposable.remove also disposes the timer. The field is left non-null, and removing
     * an absent entry does nothing, so repeat calls are harmless.
     */
    private void disposeTimer() {
        if (timerDisposable != null) {
            compositeDisposable.remove(timerDisposable);
        }
    }

    void startConnecting() {
        // BLE state 4: connected
        if (bleClient.getState() == 4) {
            updateStatus(4);
            return;
        }
        // updateStatus(1) disposes whatever timer is current, so it must run before the new timer
        // is created below.
        updateStatus(1);

        if (timerDisposable != null) {
            compositeDisposable.remove(timerDisposable);
        }

        // Emits 0, 1, 2, … one second apart on an io thread and delivers them on the main thread,
        // because the handler touches views.
        timerDisposable = Observable.interval(1, TimeUnit.SECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long timer) throws Exception {
                        LogUtils.d("-------timer:" + timer);
                        // With timeoutSeconds 10, tick 10 arrives about 11 seconds after the
                        // start.
                        if (timer >= timeoutSeconds) {
                            if (bleClient.getState() != 4) {
                                //重试
                                if (retryAttempt <= maxRetries) {
                                    startConnecting();
                                } else {
                                    updateStatus(0);
                                    disposeTimer();
                                }
                                retryAttempt++;
                            }
                        }
                        // Checked on every tick, so a connection made by any path stops the timer
                        // and shows the content.
                        if (bleClient.getState() == 4) {
                            updateStatus(4);
                            disposeTimer();
                        }
                    }
                });
        compositeDisposable.add(timerDisposable);

        checkConnection();
    }

    // 0 and 3: connection failed, 1: connecting, 4: connected
    void updateStatus(int status) {
        // Any other status value leaves the views unchanged.
        switch (status) {
            case 1:
                contentScrollView.setVisibility(View.GONE);
                connectFailureLayout.setVisibility(View.VISIBLE);
                statusText.setText(getString(R.string.ps_connecting));
                statusInfo2.setVisibility(View.GONE);
                showConnecting();
                moreButton.setEnabled(false);
                // Stops the timer even in the connecting state; startConnecting creates its
                // replacement afterwards.
                disposeTimer();
                break;

            case 0:
            case 3:
                contentScrollView.setVisibility(View.GONE);
                connectFailureLayout.setVisibility(View.VISIBLE);
                statusInfo.setText(getString(R.string.ps_guide_bind_connect_fail));
                statusIcon.setImageResource(R.mipmap.ps_ic_status_warn);
                statusIcon.clearAnimation();
                statusInfo2.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                statusText.setText(getString(R.string.ps_guide_bind_connect_fail));
                moreButton.setEnabled(false);
                disposeTimer();
                break;

            case 4:
                contentScrollView.setVisibility(View.VISIBLE);
                connectFailureLayout.setVisibility(View.GONE);
                statusText.setText(getString(R.string.ps_connected));
                // The hook runs on every switch to the connected state, which can happen more than
                // once.
                onDeviceConnected();
                disposeTimer();
                break;
        }
    }

    protected void onDeviceConnected() {

    }

    public Intent createDeviceIntent(Class mClassClass) {
        Intent intent = new Intent(this, mClassClass);
        // The target screen gets the same device id extra, so it can run its own onCreate lookup.
        intent.putExtra(EXTRA_DEVICE_ID, device.getDeviceId());
        return intent;
    }

    public abstract void initViews(View rootView);

    public abstract int getLayoutId();

    /**
     * Cached once it is resolved. If the plugin has no matching device, the value stays null and
     * is looked up again on the next call.
     */
    public Long getChannel() {
        if (channel == null) {
            IPlatformPlugin plugin = DeviceUtils.getPluginByDeviceId(this, deviceId);
            PlatformDevice pdev = plugin.getDevice(deviceId);
            if (pdev != null) {
                channel = plugin.getDeviceChannel(pdev);
            }
        }
        return channel;
    }

    public DBDevice getDevice() {
        return device;
    }

    public String getPluginDeviceId() {
        return device.getDeviceId();
    }

    public String getBtMac() {
        return device.getBtMac();
    }

    public String getConnectKey() {
        return device.getConnectKey();
    }

    public String getDisplayName() {
        if (!TextUtils.isEmpty(device.getNickName())) {
            return device.getNickName();
        }
        String mac = device.getBtMac();
        // Takes the two characters before the last colon and the last two. For example,
        // "AA:BB:CC:DD:EE:FF" gives "EE" + "FF", and the name becomes "<plugin name>-EEFF". This
        // requires a non-null MAC of at least 5 characters.
        mac = mac.substring(mac.length() - 5, mac.length() - 3) + mac.substring(mac.length() - 2);
        return DeviceUtils.getPluginDisplayName(this, getPluginName()) + "-" + mac;
    }

    public String getPluginName() {
        // A null plugin leaves pluginName null, so the lookup is retried on later calls.
        if (TextUtils.isEmpty(pluginName)) {
            IPlatformPlugin plugin = DeviceUtils.getPluginByDeviceId(this, deviceId);
            pluginName = plugin != null ? plugin.getPlugin() : null;
        }
        return pluginName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyBarTheme(true, 0);
        setContentViewWithoutBase(R.layout.ps_activity_base);

        localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);

        IntentFilter backToFilter = new IntentFilter();
        backToFilter.addAction("com.mibetro.powerstation.backto.main");
        backToFilter.addAction("com.mibetro.powerstation.backto.app");
        // Every device screen registers, so one broadcast reaches all of them.
        localBroadcastManager.registerReceiver(backToReceiver, backToFilter);

        deviceManager = DeviceDatabaseManager.getInstance(this);
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(EXTRA_DEVICE_ID);
        } else {
            deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
        }
        // The assignment inside the condition loads the record. A missing id or record throws, so
        // the screen never opens without a device.
        if (TextUtils.isEmpty(deviceId) || (device = deviceManager.getDevice(deviceId)) == null) {
            LogUtils.d(deviceId + " is not an available device!");
            throw new IllegalArgumentException(deviceId + " is not an available device!");
        }

        contentScrollView = findViewById(R.id.base_content);
        // With attachToRoot true, inflate returns the parent scroll view, so initViews receives
        // the container with the subclass layout already inside it.
        View layoutView = getLayoutInflater().inflate(getLayoutId(), contentScrollView, true);

        titleText = findViewById(R.id.title_bar_title);
        moreButton = findViewById(R.id.btn_more);
        statusText = findViewById(R.id.ps_tv_status);
        retryButton = findViewById(R.id.retry);
        retryButton.setOnClickListener(this);
        statusInfo = findViewById(R.id.status_info);
        statusInfo2 = findViewById(R.id.status_info2);
        statusIcon = findViewById(R.id.state_icon);
        connectFailureLayout = findViewById(R.id.cl_connect_failure);
        initViews(layoutView);

        // The views must be bound before this call, because updateStatus uses them. initBleClient
        // comes after the device has been loaded.
        updateStatus(1);
        initBleClient();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(backToReceiver);
        // The BLE model outlives this screen; pairs with the registration in initBleClient.
        bleClient.removeListener(bleCallback);
        disposeTimer();
        // Disposes every remaining subscription, including the one from checkConnection.
        compositeDisposable.clear();
    }

    public void showConnecting() {
        retryButton.setVisibility(View.GONE);
        statusIcon.setImageResource(R.mipmap.ps_ic_connect_refresh);
        statusInfo.setText(R.string.ps_connecting);
        statusIcon.clearAnimation();

        // Spins the icon about its centre, one full turn per second; a repeat count of -1 repeats
        // it without end.
        Animation mVerAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mVerAnimation.setDuration(1 * 1000);
        mVerAnimation.setRepeatCount(-1);
        statusIcon.setAnimation(mVerAnimation);
        mVerAnimation.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume re-runs the permission checks, which lead to a new connection attempt.
        checkLocationPermission();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_DEVICE_ID, deviceId);
    }

    public void backToApp() {
        Intent backIntent = new Intent("com.mibetro.powerstation.backto.app");
        localBroadcastManager.sendBroadcast(backIntent);
    }

    public void backToMain() {
        Intent backIntent = new Intent("com.mibetro.powerstation.backto.main");
        localBroadcastManager.sendBroadcast(backIntent);
    }

    private BroadcastReceiver backToReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The main action is ignored here; only the app action closes this screen.
            if ("com.mibetro.powerstation.backto.main".equals(intent.getAction())) {

            } else if ("com.mibetro.powerstation.backto.app".equals(intent.getAction())) {
                finish();
            }
        }
    };

    void setMoreButtonEnabled(boolean enabled) {
        if (null != moreButton) {
            moreButton.setEnabled(enabled);
        }
    }

    void hideStatusViews() {
        if (null != moreButton) {
            moreButton.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
        }
    }

    public void setTitleText(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.retry) {
            checkLocationPermission();
        }
    }

    void checkLocationPermission() {
        retryAttempt = 1;
        // Bluetooth permission is requested first, and a refusal finishes the screen. Below
        // Android 8.1 (O_MR1), the coarse and fine location permissions are requested with a tip.
        // Otherwise, the location permission and location service are both requested. Success
        // starts connecting, and refusal finishes the screen.
        ActivityNavigator.requestBluetoothPermission(this, () -> finish(), () -> {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                requestPermissionsWithTip(getString(R.string.loaction_permission_to_connect), () -> startConnecting(), () -> finish(), Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            } else {
                requestLocationPermissions(getString(R.string.loaction_permission_to_connect), getString(R.string.may_no_location_permission_or_service), getString(R.string.loaction_service_to_connect), () -> startConnecting(), () -> finish());
            }
        });
    }

    void initBleClient() {
        DBDevice device = DeviceDatabaseManager.getInstance(this).getDevice(getPluginDeviceId());
        // The BLE model is shared per device id through BleDeviceManager, so an existing
        // connection is reused, and a model is created only when none exists.
        bleClient = BleDeviceManager.getInstance().getModel(getPluginDeviceId());
        if (bleClient == null) {
            bleClient = BleDeviceManager.getInstance().createModel(device);
        }
        bleCallback = new ConnectionListener() {
            @Override
            public void onStateChanged(int state) {
                // Only a report of state 0 changes the screen, to the failure view; other states
                // are left to the timer and checkConnection.
                if (state == 0) {
                    updateStatus(0);
                }

            }
        };
        bleClient.addListener(bleCallback);
    }

    public abstract void onResponse2(DeviceProto.DeviceEnvelope response);

    void sendRequest(DeviceProto.DeviceEnvelope rquest, boolean encrypt) {
        // The serialized envelope is sent with the request's kind and sequence passed to
        // BleCallback. Only non-null replies of kind KIND_RESPONSE reach onResponse2, and failures
        // are dropped.
        bleClient.getConnection().send(2, com.google.protobuf.nano.MessageNano.toByteArray(rquest), encrypt, new BleCallback(rquest.kind, rquest.sequence) {
            @Override
            public void onSuccess(DeviceProto.DeviceEnvelope response) {
                if (response != null) {
                    if (response.kind == DeviceProto.DeviceEnvelope.KIND_RESPONSE) {
                        onResponse2(response);
                    }
                }
            }

            @Override
            public void onFailure(int error, DeviceProto.DeviceEnvelope response) {

            }
        });
    }

    void checkConnection() {
        // BleConnectOnSubscribe reports the connection result as a Boolean. The subscription is
        // added to compositeDisposable so that onDestroy disposes it.
        compositeDisposable.add(Observable.create(new BleConnectOnSubscribe(bleClient)).subscribeWith(new io.reactivex.observers.DisposableObserver<Boolean>() {
            @Override
            public void onNext(@NonNull Boolean value) {
                if (Boolean.TRUE.equals(value)) {
                    statusText.setText(getString(R.string.ps_connected));
                    updateStatus(4);
                } else {
                    // A false result shows the failure view and also a snackbar; an error shows
                    // only the failure view.
                    updateStatus(3);
                    showSnack(getString(R.string.ps_guide_bind_connect_fail));
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.i(TAG, e.getMessage());
                updateStatus(3);
            }

            @Override
            public void onComplete() {

            }
        }));

    }

}
