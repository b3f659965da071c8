/*
 * Gets the phone onto the device's Wi-Fi network, with the icons reflecting progress at each step.
 * In BLE mode connectByBle chains three observables, BLE connect, then a packet that turns the
 * device's Wi-Fi on, then a packet that reads SSID and password, and after a one-second delay
 * hands the pair to connectToWifi. Without BLE, enableWifiAndConnect makes sure phone Wi-Fi is on,
 * waiting through monitorWifiEnable if needed, and connectWithStoredWifi reads the pair from
 * DeviceDatabase. connectToWifi drives a WifiConnector whose callback onWifiConnectResult reports
 * success, sends the activity back to step one, or shows the error. bleMode and deviceUid come
 * from onCreate, and onDestroy releases the connector and waiter if they were created.
 */
package com.mibetro.calverel.ui.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ble.BleDeviceManager;
import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.ble.ConnectOnSubscribe;
import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.CustomException;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.model.DBDeviceInfo;
import com.mibetro.calverel.protobuf.nano.CalverelProtos;
import com.mibetro.calverel.protobuf.nano.SystemSettingProtos;
import com.mibetro.calverel.ui.activity.WifiConnectActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.service.AppWifiManager;
import com.mibetro.midrive.base.service.WifiConnector;
import com.mibetro.midrive.base.service.WifiEnableWaiter;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;
import com.google.protobuf.nano.MessageNano;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects the phone to a calverel's Wi-Fi hotspot. In BLE mode it first switches the device's
 * Wi-Fi on and reads the SSID and password over BLE. Otherwise it uses the credentials stored for
 * deviceUid. Progress is shown on bleConnectIcon and wifiConnectIcon.
 */
public class WifiConnectFragment extends BaseFragment {

    private static final String TAG = "WifiConnectingFragment";
    /**
     * Read from "key_param1" in arguments or saved state; it selects the BLE path in startConnect.
     */
    private boolean bleMode;
    /**
     * Non-null only when bleMode is set and DeviceDatabase has a record for deviceUid; reused from
     * BleDeviceManager or created from that record.
     */
    private BleDeviceModel bleDevice;
    /**
     * Read from "key_param2"; used to look up the device, its stored Wi-Fi credentials and the
     * BSSID checked before connecting.
     */
    private String deviceUid;
    /**
     * Created on each connectToWifi call that is not already connected; kept so onDestroy can
     * release the last one.
     */
    private WifiConnector wifiConnector;
    /**
     * Set only on the pre-Q path of monitorWifiEnable; onDestroy clears its callback.
     */
    private WifiEnableWaiter wifiMonitor;

    /**
     * Each icon shows connecting, failed or success through the three show methods, which first
     * clear any running animation.
     */
    private ImageView bleConnectIcon;
    private ImageView bleConnectIconContainer;
    private View bleConnectContainer;
    private ImageView wifiConnectIcon;

    /**
     * Called from createView once the views are bound. In BLE mode with a null bleDevice (no
     * stored device record in onCreate), the connect error is shown.
     */
    private void startConnect() {
        // The spinner starts on the Wi-Fi icon even in BLE mode; the BLE icon only changes on BLE
        // success or failure.
        showConnecting(wifiConnectIcon);
        if (bleMode) {
            if (bleDevice != null) {
                connectByBle();
            } else {
                showConnectFailed(wifiConnectIcon);
                getConnectActivity().showConnectError();
            }
        } else {
            enableWifiAndConnect();
        }
    }

    private void connectByBle() {
        // A false connect result is turned into an error, so the chain continues only after a
        // successful connect and an acknowledged Wi-Fi-on packet.
        addDisposable(Observable.create(new ConnectOnSubscribe(bleDevice, 0, 0, 8000L))
                .flatMap((Function<Boolean, ObservableSource<Boolean>>) aBoolean -> {
                    if (aBoolean) {
                        return openDeviceWifi();
                    }
                    return Observable.error(new Exception("ble connect err"));
                })
                .flatMap((Function<Boolean, ObservableSource<Pair<String, String>>>) aBoolean -> fetchWifiInfoFromDevice())
                .subscribe(new Consumer<Pair<String, String>>() {
                    @Override
                    public void accept(Pair<String, String> ssidPwd) throws Exception {
                        // The credentials are used one second later through mSafeHandler rather
                        // than immediately.
                        mSafeHandler.postDelayed(() -> handleResult(ssidPwd), 1000);
                    }

                    private void handleResult(Pair<String, String> ssidPwd) {
                        // The delayed task may run after the activity has started closing, in
                        // which case nothing is changed.
                        if (_mActivity.isFinishing() || _mActivity.isDestroyed()) {
                            return;
                        }
                        showConnectSuccess(bleConnectIcon);
                        retryConnectWifi(ssidPwd.first, ssidPwd.second);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any error in the chain, whether connect, Wi-Fi-on or credential read,
                        // lands here and marks the BLE icon failed.
                        showConnectFailed(bleConnectIcon);
                        getConnectActivity().showConnectError();
                    }
                }));
    }


    private void enableWifiAndConnect() {
        // If phone Wi-Fi is off, monitorWifiEnable handles it and its result handler calls back
        // into this method, which checks again.
        if (!AppWifiManager.getInstance(_mActivity).isWifiEnabled()) {
            monitorWifiEnable();
            return;
        }

        connectWithStoredWifi();
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void requestWifiNetwork(String ssid, String password, int timeOut) {
        // Builds a WPA2 specifier for the exact SSID and passphrase.
        WifiNetworkSpecifier wifiNetworkSpecifier = new WifiNetworkSpecifier.Builder()
                .setSsid(ssid)
                .setWpa2Passphrase(password)
                .build();
        // Removing the internet capability lets a Wi-Fi network without internet access satisfy
        // the request.
        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
                .setNetworkSpecifier(wifiNetworkSpecifier)
                .build();
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getApplicationContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // timeOut is in milliseconds; if no matching network appears in time, onUnavailable is
        // called. All three callbacks only log.
        connectivityManager.requestNetwork(networkRequest, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                super.onAvailable(network);
                LogUtils.e(TAG, "onAvailable ");
            }

            @Override
            public void onLost(@NonNull Network network) {
                super.onLost(network);
                LogUtils.e(TAG, "onLost ");

            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
                LogUtils.e(TAG, "onUnavailable ");
            }
        }, timeOut);
    }

    private void connectToWifi(String ssid, String password) {
        // When already on the device's BSSID, derived from deviceUid, it reports success at once
        // and skips the connector.
        if (WifiNetworkUtils.isConnectedToBssid(_mActivity, CalveRelUtils.getDeviceIdById(deviceUid))) {
            showConnectSuccess(wifiConnectIcon);
            getConnectActivity().handleAutoConnect();
            return;
        }
        // Each call makes a new connector, and its result goes to onWifiConnectResult.
        wifiConnector = new WifiConnector(AppWifiManager.getInstance(_mActivity), (result, connectedNetId) -> onWifiConnectResult(result, connectedNetId));
        // The list holds the given SSID first, then its other-band twin when the name has a band
        // token.
        List<String> bssids = new ArrayList<>();
        bssids.add(ssid);
        // Example: "Cam_2.4G_01" adds "Cam_5G_01", and "Cam_5G_01" adds "Cam_2.4G_01"; a name with
        // neither token yields a one-entry list.
        if (ssid.contains("_2.4G_")) {
            bssids.add(ssid.replace("_2.4G_", "_5G_"));

        } else if (ssid.contains("_5G_")) {
            bssids.add(ssid.replace("_5G_", "_2.4G_"));
        }

        LogUtils.e(TAG, "  ssid " + ssid);
        // All candidates share the same password, and 15000 is passed with them.
        wifiConnector.connectToList(bssids, password, 15000);
    }

    private void onWifiConnectResult(Boolean result, Integer connectedNetId) throws Exception {
        // Results that arrive after the activity has begun finishing are dropped.
        if (_mActivity.isFinishing() || _mActivity.isDestroyed()) {
            return;
        }
        // Success is judged by the BSSID actually connected, checked against the activity's device
        // key, not by the result flag.
        if (WifiNetworkUtils.isConnectedToBssid(_mActivity, getConnectActivity().getDeviceKey())) {
            showConnectSuccess(wifiConnectIcon);
            getConnectActivity().handleAutoConnect();
            return;
        }
        // connectedNetId equal to 4 leads, after 500 ms, to ConnectRetryTask returning the
        // activity to step one instead of showing the error.
        if (connectedNetId == 4) {
            mSafeHandler.postDelayed(new ConnectRetryTask(this), 500);
            return;
        }
        // Every other outcome is a failure shown on the Wi-Fi icon.
        showConnectFailed(wifiConnectIcon);
        getConnectActivity().showConnectError();
    }

    /**
     * Static so the Runnable holds only the explicit fragment reference passed in.
     */
    private static class ConnectRetryTask implements Runnable {
        final WifiConnectFragment fragment;

        ConnectRetryTask(WifiConnectFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Delegates to the activity to restart the flow from its first step.
            fragment.getConnectActivity().goToStepOne();
        }
    }

    private void connectWithStoredWifi() {
        // Emits the stored SSID and password for deviceUid, or an error when the record or either
        // value is null. Empty strings still pass.
        addDisposable(Observable.create(new ObservableOnSubscribe<Pair<String, String>>() {
            @Override
            public void subscribe(ObservableEmitter<Pair<String, String>> emitter) throws Exception {
                DBDeviceInfo deviceInfo = DeviceDatabase.getInstance(_mActivity).findDeviceInfo(deviceUid);
                if (deviceInfo != null && deviceInfo.getSsid() != null && deviceInfo.getWifiPwd() != null) {
                    emitter.onNext(new Pair<>(deviceInfo.getSsid(), deviceInfo.getWifiPwd()));
                } else {
                    // Any error, including this one, ends in the failure consumer below.
                    emitter.onError(new CustomException(-1, "deviceInfo no found ssid or pwd"));
                }
            }
        }).compose(RxSchedulers.ioToMainTransformer())
                .subscribe(new Consumer<Pair<String, String>>() {
                    @Override
                    public void accept(Pair<String, String> ssidPwd) throws Exception {
                        connectToWifi(ssidPwd.first, ssidPwd.second);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Shows the failure on the Wi-Fi icon and lets the activity show its
                        // error.
                        showConnectFailed(wifiConnectIcon);
                        getConnectActivity().showConnectError();
                    }
                }));
    }


    private void initViews(View rootView) {
        bleConnectIconContainer = rootView.findViewById(R.id.icon);
        bleConnectContainer = rootView.findViewById(R.id.ble_connect_container);
        bleConnectIcon = rootView.findViewById(R.id.icon_ble_connect);
        wifiConnectIcon = rootView.findViewById(R.id.icon_wifi_connect);

        // The illustration comes from the host activity's current device.
        bleConnectIconContainer.setImageResource(getConnectActivity().getCalveRel().getPluginIllustration());
        // The BLE row stays hidden, so only the Wi-Fi row shows progress.
        bleConnectContainer.setVisibility(View.GONE);
    }

    private void onWifiEnabledResult(Boolean result) throws Exception {
        if (_mActivity.isFinishing() || _mActivity.isDestroyed()) {
            return;
        }
        // true re-enters enableWifiAndConnect, which re-checks whether Wi-Fi is now on before
        // connecting.
        if (result) {
            enableWifiAndConnect();
        } else {
            showConnectFailed(wifiConnectIcon);
            getConnectActivity().showConnectError();
        }
    }

    /**
     * Android Q以下等待wifi打开后再连接，Q及以上直接连接
     */
    public void monitorWifiEnable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            connectWithStoredWifi();
            return;
        }
        // The waiter reports a Boolean to onWifiEnabledResult once it resolves; it is started
        // right after construction.
        wifiMonitor = new WifiEnableWaiter(AppWifiManager.getInstance(_mActivity),
                (result) -> {
                    onWifiEnabledResult(result);
                });
        wifiMonitor.start();
    }

    private void showConnecting(ImageView connectIcon) {
        // Clearing first stops any earlier spin before a new one starts, so animations do not
        // stack.
        connectIcon.clearAnimation();
        connectIcon.setImageResource(R.mipmap.dc_ic_list_connecting);
        // Rotates a full turn about the icon's centre, both pivots at 0.5 of its own size.
        RotateAnimation operatingAnim = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        operatingAnim.setDuration(1000);
        // A repeat count of -1 is Animation.INFINITE, one turn per 1000 ms until cleared.
        operatingAnim.setRepeatCount(-1);
        connectIcon.startAnimation(operatingAnim);
    }

    private void showConnectFailed(ImageView connectIcon) {
        // Clearing stops the connecting spin so the failed image stays still.
        connectIcon.clearAnimation();
        connectIcon.setImageResource(R.mipmap.dc_ic_list_connect_fail);
    }

    private void showConnectSuccess(ImageView connectIcon) {
        connectIcon.clearAnimation();
        connectIcon.setImageResource(R.mipmap.dc_ic_list_connect_success);
    }


    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be bound before startConnect, because it animates wifiConnectIcon
        // immediately.
        final View rootView = inflater.inflate(R.layout.dc_fragment_wifi_connect, container, true);
        initViews(rootView);
        startConnect();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments take priority; saved state is read only when there are no arguments.
        if (getArguments() != null) {
            bleMode = getArguments().getBoolean("key_param1");
            deviceUid = getArguments().getString("key_param2");
        } else if (savedInstanceState != null) {
            bleMode = savedInstanceState.getBoolean("key_param1");
            deviceUid = savedInstanceState.getString("key_param2");
        }
        // bleDevice is set only when BLE mode is on and this record exists, which startConnect
        // checks for.
        DBDevice device = DeviceDatabase.getInstance(requireContext()).getDevice(deviceUid);
        if (bleMode && device != null) {
            // Reuses a device already held by BleDeviceManager and otherwise creates one from the
            // database record.
            bleDevice = BleDeviceManager.getInstance().getDevice(deviceUid);
            if (bleDevice == null) {
                bleDevice = BleDeviceManager.getInstance().createDevice(device);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Either object may be null, since each is created only on its own path.
        if (wifiConnector != null) {
            wifiConnector.release();
        }
        if (wifiMonitor != null) {
            wifiMonitor.clearCallback();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys onCreate reads back when the fragment has no arguments.
        outState.putBoolean("key_param1", bleMode);
        outState.putString("key_param2", deviceUid);
    }

    private void retryConnectWifi(String ssid, String pwd) {
        // Delegates directly; retrying is done by the result paths, not here.
        connectToWifi(ssid, pwd);
    }

    final WifiConnectActivity getConnectActivity() {
        // The host must be a WifiConnectActivity, or every call that uses this cast throws
        // ClassCastException.
        return (WifiConnectActivity) _mActivity;
    }

    private Observable<Pair<String, String>> fetchWifiInfoFromDevice() {
        return Observable.create(new ObservableOnSubscribe<Pair<String, String>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Pair<String, String>> c) throws Exception {
                // Builds a request with type 4 and id 2; the callback is created with the same
                // pair.
                CalverelProtos.CalverelPacket wifiAction = new CalverelProtos.CalverelPacket();
                wifiAction.type = 4;
                wifiAction.id = 2;
                // Sent on bleDevice's connection with 2 and true; bleDevice must be non-null,
                // which connectByBle's caller ensures.
                bleDevice.getConnection().sendPacket(2,
                        MessageNano.toByteArray(wifiAction),
                        true,
                        new CalverelResponseCallback(wifiAction.type, wifiAction.id) {
                            @Override
                            public void onFailure(int errorCode, CalverelProtos.CalverelPacket p) {
                                LogUtils.m(TAG, "wifiAction fail :  code  : " + errorCode + " packet : " + (p != null ? " p:" + p : ""));
                                c.onError(new CustomException(errorCode, "wifi info fail"));
                            }

                            @Override
                            public void onSuccess(CalverelProtos.CalverelPacket p) {
                                LogUtils.m(TAG, "wifiAction :  packet : " + p);
                                // A reply without a packet, system setting or SSID/password info
                                // becomes an error instead of a null pair.
                                if (p == null
                                        || p.getSystemSetting() == null
                                        || p.getSystemSetting().getWifiSsidPasswdInfo() == null) {
                                    c.onError(new CustomException(-1, "wifi info is empty"));
                                    return;
                                }
                                // Emits the SSID and password as first and second, then completes.
                                c.onNext(new Pair<>(p.getSystemSetting().getWifiSsidPasswdInfo().ssid, p.getSystemSetting().getWifiSsidPasswdInfo().passwd));
                                c.onComplete();
                            }
                        });
            }
        });
    }

    private Observable<Boolean> openDeviceWifi() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> c) throws Exception {
                // Builds a type 4, id 1 request carrying a SystemSetting with Wi-Fi switched on.
                CalverelProtos.CalverelPacket wifiAction = new CalverelProtos.CalverelPacket();
                wifiAction.type = 4;
                wifiAction.id = 1;

                SystemSettingProtos.SystemSetting systemSetting = new SystemSettingProtos.SystemSetting();
                systemSetting.setWifiOnoff(true);
                wifiAction.setSystemSetting(systemSetting);
                // Sent on the same channel argument 2 as the credential read, but with the flag
                // false.
                bleDevice.getConnection().sendPacket(2,
                        MessageNano.toByteArray(wifiAction),
                        false,
                        new CalverelResponseCallback(wifiAction.type, wifiAction.id) {
                            @Override
                            public void onFailure(int errorCode, CalverelProtos.CalverelPacket p) {
                                LogUtils.m(TAG, "openWifi fail:" + errorCode + (p != null ? " p:" + p : ""));
                                c.onError(new Exception());
                            }

                            @Override
                            public void onSuccess(CalverelProtos.CalverelPacket p) {
                                LogUtils.m(TAG, "openWifi:" + p);
                                // Emits true, which the first flatMap in connectByBle needs before
                                // it asks for the credentials.
                                c.onNext(true);
                                c.onComplete();
                            }
                        });
            }
        });
    }

    @Override
    public boolean onBackPressedSupport() {
        // The activity handles back, and returning true consumes the event here.
        getConnectActivity().handleBackPressed();
        return true;
    }
}
