/*
 * Runs the 4G plug-in activation steps over a BLE link and shows their progress on four status
 * icons: connect, plug-in check, SIM check and bind. Connecting also switches the device's Wi-Fi
 * off, and then the plug-in's device info is fetched. Depending on the plug-in's support flags,
 * the code may first query the plug-in's status or show an upgrade prompt. If a SIM is found, the
 * server is asked to activate the pair of device ids. On international builds DNS hosts are pushed
 * to the device first, and an IMSI check follows when official SIMs are supported. On success it
 * broadcasts the activation and moves on to the success screen or to APN settings. The fields
 * deviceInfo, netBound and simValid carry results from one step to the next, and the retry button
 * of every error dialog restarts the steps through resumeSteps.
 */
package com.mibetro.calverel.ui.activity.cellularnet.active;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ble.BleDeviceManager;
import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.ble.ConnectOnSubscribe;
import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.interactor.calverelApi.SimPluginActivateInteractor;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.CustomException;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.model.SimPluginDetail;
import com.mibetro.calverel.protobuf.nano.CalverelProtos;
import com.mibetro.calverel.protobuf.nano.SystemSettingProtos;
import com.mibetro.calverel.protobuf.nano.WwanProtos;
import com.mibetro.calverel.ui.activity.DeviceUpgradeActivity;
import com.mibetro.calverel.ui.activity.bind.ble.BleBindActivity;
import com.mibetro.calverel.ui.activity.cellularnet.apn.ApnAutoActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.calverel.utils.DeviceOtaChecker;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

import com.google.protobuf.nano.MessageNano;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.mibetro.calverel.interactor.calverelApi.ApnConfigInteractor;
import callback.ResultCallback;
import com.mibetro.calverel.interactor.calverelApi.ImsiCheckInteractor;

public class ActiveFragment extends BaseFragment {

    private static final String TAG = "ActiveFragment";
    // UI references.
    private View rootView;
    /**
     * Shows the plug-in's picture, taken from the icon of simPluginInfo.
     */
    private ImageView iconView;
    /**
     * Status icons for the four steps, in order. Each one is in one of four states: connecting
     * (static), loading (spinning), success or fail.
     */
    private ImageView connectIcon, pluginIcon, simIcon, bindIcon;
    private TextView nextButton;

    /**
     * BLE client for the host device. It is reused from BleDeviceManager by device id, or created
     * there if none exists yet.
     */
    private BleDeviceModel bleClient;
    /**
     * Set only after the plug-in and SIM checks pass. queryBindStatus, checkImsi, notifyActivated,
     * openNextFragment and onNextClicked all read it.
     */
    private WwanProtos.Wwan.DeviceInfo deviceInfo;
    /**
     * Result of the IMSI check. It is false when the IMSI is empty. When it is false,
     * onNextClicked finishes the activity instead of opening the real-name screen.
     */
    private boolean simValid;
    /**
     * Becomes true once the server accepts the activation. After that, a retry skips the connect
     * and check steps and goes straight to bindAndActivate.
     */
    private boolean netBound;
    private boolean flag;

    public ActiveFragment() {
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the container itself, so the lookups below
        // search the container.
        rootView = inflater.inflate(R.layout.dc_fragment_4g_active, container, true);
        getSupportDelegate().setAnimationEnabled(false);
        getPluginActivity().setTitle(R.string.dc_4g_active);
        iconView = rootView.findViewById(R.id.icon);
        connectIcon = rootView.findViewById(R.id.icon_connect);
        pluginIcon = rootView.findViewById(R.id.icon_checkout_plugin);
        simIcon = rootView.findViewById(R.id.icon_checkout_sim);
        bindIcon = rootView.findViewById(R.id.icon_bind);
        nextButton = rootView.findViewById(R.id.next);

        DBDevice device = getPluginActivity().getDevice();
        // The BLE client is looked up by the host device's id, and a new one is created only when
        // the manager has none.
        bleClient = BleDeviceManager.getInstance().getDevice(device.getDeviceId());
        if (bleClient == null) {
            bleClient = BleDeviceManager.getInstance().createDevice(device);
        }
        int icon = getPluginActivity().getCalveRel().simPluginInfo().icon;
        iconView.setImageResource(icon);

        nextButton.setOnClickListener(this::onNextClick);

        // Starts the step chain as soon as the views are bound.
        resumeSteps();
    }

    /**
     * If the host activity already reports activation, a dialog is shown whose button leads to
     * onNextClicked. Otherwise the activation is broadcast and navigation continues.
     */
    private void onNextClick(View view) {
        if (getPluginActivity() != null && getPluginActivity().isActivated()) {
            ActionDialog dialog = new ActionDialog(getContext());
            dialog.setTitle(getString(R.string.dc_diagnosis_major_alert_title));
            dialog.setMessage(getString(R.string.dc_diagnosis_tirePressure_alert));
            dialog.setSingleButton(getString(R.string.know), this::onDiagnosisConfirm);
            dialog.show();
        } else {
            notifyActivated();
        }
    }

    /**
     * Entry point for both the first run and every retry. Before the server has accepted the
     * activation, all four icons are reset to the connecting state and the chain restarts from the
     * BLE connect.
     */
    private void resumeSteps() {
        if (netBound) {
            bindAndActivate();
        } else {
            showConnectingIcon(connectIcon);
            showConnectingIcon(pluginIcon);
            showConnectingIcon(simIcon);
            showConnectingIcon(bindIcon);
            connectPlugin();
        }
    }

    /**
     * The connect source emits true or false. A true value is chained into closeWifi, and a false
     * value passes straight through to onConnectResult.
     */
    private void connectPlugin() {
        showLoadingIcon(connectIcon);
        addDisposable(Observable.create(new ConnectOnSubscribe(bleClient))
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            // closeWifi emits true even when the device rejects the command, so a
                            // failed Wi-Fi switch-off never turns a successful connect into a
                            // failure.
                            return closeWifi();
                        }
                        return Observable.just(false);
                    }
                })
                .subscribe(this::onConnectResult, this::onConnectError));
    }

    /**
     * Handles three cases. When connected, it fetches the device info. When the BLE user id does
     * not match, it shows the connected-elsewhere dialog with no retry. Any other failure shows
     * the retryable connect error dialog.
     */
    private void onConnectResult(Boolean connected) throws Exception {
        if (connected) {
            fetchDeviceInfo();
            // fetchDeviceInfo is already running, with its own icon loading, when the connect icon
            // turns to success.
            showSuccessIcon(connectIcon);
        } else if (bleClient != null && bleClient.isUserIdNotMatch()) {
            showFailIcon(connectIcon);
            ActivePluginActivity activity = getPluginActivity();
            if (activity != null) {
                BleBindActivity.showConnectedElsewhereDialog(activity,
                        activity.getCalveRel(), activity.getDevice(), true);
            }
        } else {
            showFailIcon(connectIcon);
            showErrorDialog(getString(R.string.dc_4g_active_connect_error),
                    getString(R.string.dc_4g_active_connect_error_info));
        }
    }

    private void onConnectError(Throwable throwable) throws Exception {
        showFailIcon(connectIcon);
        showErrorDialog(getString(R.string.dc_4g_active_connect_error), getString(R.string.dc_4g_active_connect_error_info));
    }

    private void fetchDeviceInfo() {
        showLoadingIcon(pluginIcon);
        // Sends a request packet of type 2 and id 0. The response callback is built with the same
        // type and id, so that it receives the matching reply.
        addDisposable(Observable.create(new ObservableOnSubscribe<WwanProtos.Wwan.DeviceInfo>() {
            @Override
            public void subscribe(ObservableEmitter<WwanProtos.Wwan.DeviceInfo> emitter) throws Exception {
                CalverelProtos.CalverelPacket packet = new CalverelProtos.CalverelPacket();
                packet.type = 2;
                packet.id = 0;
                bleClient.getConnection().send(2,
                        MessageNano.toByteArray(packet), true,
                        new CalverelResponseCallback(packet.type, packet.id) {
                            @Override
                            public void onSuccess(CalverelProtos.CalverelPacket packet) {
                                // A reply with no Wwan part or no DeviceInfo inside it counts as a
                                // failure, just like a send failure, and leads to
                                // onDeviceInfoError.
                                if (packet.getWwan() != null && packet.getWwan().getDeviceInfo() != null) {
                                    LogUtils.log(TAG, "getDeviceInfo" + packet);
                                    emitter.onNext(packet.getWwan().getDeviceInfo());
                                    emitter.onComplete();
                                } else {
                                    emitter.onError(new Exception());
                                }
                            }

                            @Override
                            public void onFailure(int cmd, CalverelProtos.CalverelPacket packet) {
                                LogUtils.log(TAG, "getDeviceInfo fail:" + cmd + (packet != null ? " p:" + packet : ""));
                                emitter.onError(new Exception());
                            }
                        });
            }
        }).subscribe(this::onDeviceInfo, this::onDeviceInfoError));
    }

    /**
     * The checks run in this order. If support4G is 2, the device is unavailable. If support4GOta
     * is 1, the status query path runs instead, and it skips the wwanDid check. Otherwise: an
     * empty wwanDid gives a plug-in error, support4GOta 2 gives the upgrade prompt, and
     * support4GOta 0 with an OTA 4G file configured also gives the upgrade prompt. Only when none
     * of these apply does the SIM check run.
     */
    private void onDeviceInfo(WwanProtos.Wwan.DeviceInfo info) throws Exception {
        boolean hasOta4gFile = false;
        // hasOta4gFile becomes true only when the host activity has a CalveRel object and its OTA
        // config names a non-empty 4G file.
        if (getPluginActivity().getCalveRel() != null) {
            hasOta4gFile = !TextUtils.isEmpty(CalveRelUtils.getOtaConfig(getPluginActivity().getCalveRel()).ota4gFileName);
        }
        if (info.support4G == 2) {
            showFailIcon(pluginIcon);
            showErrorDialog(getString(R.string.dc_unavailable), getString(R.string.dc_upgradle_device_software));
            return;
        } else if (info.support4GOta == 1) {
            checkDeviceStatus(info);
            return;
        }

        if (TextUtils.isEmpty(info.wwanDid)) {
            showFailIcon(pluginIcon);
            showErrorDialog(getString(R.string.dc_4g_active_check_plugin_error), getString(R.string.dc_4g_active_check_plugin_error_info));
            return;
        } else if (info.support4GOta == 2) {
            showFailIcon(pluginIcon);
            // A null channel makes onUpgradeClick start the upgrade with an empty SimPluginDetail.
            showUpgradeDialog(null);
            return;
        } else if (info.support4GOta == 0 && hasOta4gFile) {
            showFailIcon(pluginIcon);
            showUpgradeDialog(null);
            return;
        }

        showSuccessIcon(pluginIcon);
        // The SIM counts as present when either the ICCID or the IMSI is non-empty. It fails only
        // when both are empty.
        if (TextUtils.isEmpty(info.iccid) && TextUtils.isEmpty(info.imsi)) {
            showFailIcon(simIcon);
            showErrorDialog(getString(R.string.dc_4g_active_check_sim_error), getString(R.string.dc_4g_active_check_sim_error_info));
            return;
        }

        showSuccessIcon(simIcon);
        // deviceInfo is stored before checkSimAndBind, because the binding request reads
        // calverelDid and wwanDid from it.
        deviceInfo = info;
        checkSimAndBind();
    }

    private void onDeviceInfoError(Throwable throwable) throws Exception {
        showFailIcon(pluginIcon);
        showErrorDialog(getString(R.string.dc_4g_active_check_plugin_error), getString(R.string.dc_4g_active_check_plugin_error_info));
    }

    /**
     * Sends a status query (packet type 2, id 7) and branches on the returned status. Status 1
     * repeats the SIM check from onDeviceInfo, and statuses 2 to 5 each fail the plug-in step with
     * their own dialog. Any other value leaves the plug-in icon spinning and shows nothing.
     */
    private void checkDeviceStatus(WwanProtos.Wwan.DeviceInfo info) {
        addDisposable(Observable.create(new ObservableOnSubscribe<WwanProtos.Wwan.GetDeviceStatus>() {
            @Override
            public void subscribe(ObservableEmitter<WwanProtos.Wwan.GetDeviceStatus> emitter) throws Exception {
                CalverelProtos.CalverelPacket packet = new CalverelProtos.CalverelPacket();
                packet.type = 2;
                packet.id = 7;
                bleClient.getConnection().send(2,
                        MessageNano.toByteArray(packet), true,
                        new CalverelResponseCallback(packet.type, packet.id) {
                            @Override
                            public void onSuccess(CalverelProtos.CalverelPacket packet) {
                                if (packet.getWwan() != null && packet.getWwan().getGetDeviceStatus() != null) {
                                    LogUtils.log(TAG, "getDeviceStatus :" + packet.getWwan().getGetDeviceStatus());
                                    emitter.onNext(packet.getWwan().getGetDeviceStatus());
                                    emitter.onComplete();
                                } else {
                                    emitter.onError(new Exception());
                                }
                            }

                            @Override
                            public void onFailure(int cmd, CalverelProtos.CalverelPacket packet) {
                                LogUtils.log(TAG, "getDeviceStatus fail:" + cmd + (packet != null ? " p:" + packet : ""));
                                emitter.onError(new Exception());
                            }
                        });
            }
        }).subscribe(new Consumer<WwanProtos.Wwan.GetDeviceStatus>() {
            @Override
            public void accept(WwanProtos.Wwan.GetDeviceStatus status) throws Exception {
                int result = status.status;
                if (result == 1) {
                    // continue to check the SIM
                    showSuccessIcon(pluginIcon);
                    if (TextUtils.isEmpty(info.iccid) && TextUtils.isEmpty(info.imsi)) {
                        showFailIcon(simIcon);
                        showErrorDialog(getString(R.string.dc_4g_active_check_sim_error), getString(R.string.dc_4g_active_check_sim_error_info));
                        return;
                    }
                    showSuccessIcon(simIcon);
                    deviceInfo = info;
                    checkSimAndBind();
                } else if (result == 5) {
                    showFailIcon(pluginIcon);
                    showErrorDialog(getString(R.string.dc_4g_active_check_plugin_error), getString(R.string.dc_4g_active_check_plugin_error_info));
                } else if (result == 2) {
                    showFailIcon(pluginIcon);
                    // The device's channel string goes to the upgrade dialog, and onUpgradeClick
                    // later parses it into module and type numbers.
                    showUpgradeDialog(status.channel);
                } else if (result == 3) {
                    showFailIcon(pluginIcon);
                    // Passing true makes the dialog button leave the page through goBack.
                    showMessageDialog(getString(R.string.dc_4g_plugin_upgrading), true);
                } else if (result == 4) {
                    showFailIcon(pluginIcon);
                    // The no-device dialog's button only closes the dialog, and the page stays
                    // open.
                    showNoDeviceDialog(getString(R.string.dc_current_environment_no_such_device));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A failed send or a reply with no status ends up here, with the same retryable
                // plug-in error as onDeviceInfoError.
                showFailIcon(pluginIcon);
                showErrorDialog(getString(R.string.dc_4g_active_check_plugin_error), getString(R.string.dc_4g_active_check_plugin_error_info));
            }
        }));
    }

    /**
     * The internet check comes first, because every later step calls a server. The chain then runs
     * the DNS sync (on international builds only), then the activation request, then the IMSI
     * check if official SIMs are supported. An error at any stage skips the rest and goes to
     * onSyncError.
     */
    private void checkSimAndBind() {
        if (!WifiNetworkUtils.hasInternetAccess()) {
            showFailIcon(bindIcon);
            showErrorDialog(getString(R.string.dc_4g_active_no_net_error), getString(R.string.dc_4g_active_no_net_error_info));
            return;
        }
        showLoadingIcon(bindIcon);
        addDisposable(syncDnsIfNeeded().andThen(queryBindStatus()).flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                        if (getPluginActivity().isSupportOfficialSim()) {
                            return checkImsi();
                        } else {
                            return Observable.just(true);
                        }
                    }
                })
                .subscribe(this::onSyncSuccess, this::onSyncError));
    }

    /**
     * This is the retry path after the server has already accepted the activation. Only the IMSI
     * check runs again.
     */
    private void bindAndActivate() {
        showLoadingIcon(bindIcon);
        addDisposable(checkImsi()
                .subscribe(this::onBindSuccess, this::onBindError));
    }

    /**
     * Error code 500000 gives the retryable bind error dialog. Any other CustomException shows its
     * message as a snack, for example "getDNS fail", which has code -1. A throwable of any other
     * type only marks the bind icon as failed.
     */
    private void onSyncError(Throwable throwable) throws Exception {
        showFailIcon(bindIcon);
        if (throwable instanceof CustomException) {
            if (((CustomException) throwable).getCode() == 500000) {
                showErrorDialog(getString(R.string.dc_4g_active_bind_error), getString(R.string.dc_4g_active_bind_error_info));
            } else {
                showSnack(throwable.getMessage());
            }
        }
    }

    /**
     * Reached whether the IMSI was checked or skipped. The Boolean is always true here.
     */
    private void onSyncSuccess(Boolean aBoolean) throws Exception {
        showSuccessIcon(bindIcon);
        notifyActivated();
    }


    /**
     * The retry path ends the same way as onSyncSuccess: the bind icon shows success and the
     * activation is announced.
     */
    private void onBindSuccess(Boolean aBoolean) throws Exception {
        showSuccessIcon(bindIcon);
        notifyActivated();
    }

    private void onBindError(Throwable throwable) throws Exception {
        showFailIcon(bindIcon);
        if (throwable instanceof CustomException) {
            if (((CustomException) throwable).getCode() == 500000) {
                showErrorDialog(getString(R.string.dc_4g_active_bind_error), getString(R.string.dc_4g_active_bind_error_info));
            } else {
                showSnack(throwable.getMessage());
            }
        }
    }

    /**
     * Sends a local broadcast and posts an "auto_refresh" value on the LiveDataBus. It then
     * navigates: to the success screen when official SIMs are supported, or to APN settings first
     * otherwise.
     */
    private void notifyActivated() {
        LocalBroadcastManager.getInstance(_mActivity).sendBroadcast(new Intent("action.plugin.4g.active"));
        LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
        if (getPluginActivity().isSupportOfficialSim()) {
            openNextFragment();
        } else {
            openApnSettings();
        }
        // Runs after navigation has started. It deletes the cached OTA info, keyed by the 4G
        // channel and the plug-in, on an io thread. A failure here is only logged and does not
        // affect the flow.
        Completable.create(new CompletableOnSubscribe() {
                    @Override
                    public void subscribe(@NonNull CompletableEmitter e) throws Exception {
                        String key = DeviceOtaChecker.getOtaKey(deviceInfo.channel4G, getPluginActivity().getCalveRel().getPlugin());
                        DeviceDatabase.getInstance(getPluginActivity()).deleteOtaInfo(key);
                        e.onComplete();
                    }
                }).subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, throwable -> LogUtils.log(TAG, "deleteOtaInfo fail:" + throwable));
    }

    /**
     * Passes the ICCID and the official-SIM flag to ActiveSuccessFragment. startWithPop replaces
     * this fragment rather than stacking on top of it.
     */
    private void openNextFragment() {
        Bundle data = new Bundle();
        data.putString("key_param1", deviceInfo.iccid);
        data.putBoolean("key_param2", getPluginActivity().isSupportOfficialSim());
        ActiveSuccessFragment fragment = new ActiveSuccessFragment();
        fragment.setArguments(data);
        startWithPop(fragment);
    }

    /**
     * Opens the APN auto-setup activity in activation mode for the plug-in's device id. The swap
     * to the success fragment is then posted through mSafeHandler, so it runs 100 ms after
     * startActivity.
     */
    private void openApnSettings() {
        Intent intent = new Intent(getPluginActivity(), ApnAutoActivity.class);
        intent.putExtra("active", true);
        intent.putExtra("deviceId", getPluginActivity().getPluginDeviceId());
        startActivity(intent);

        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openNextFragment();
            }
        }, 100);
    }

    /**
     * An empty IMSI sets simValid to false without any server call. Otherwise simValid takes the
     * server's answer. Both paths emit true, so only a server error fails the stream, and it fails
     * as a CustomException carrying the server's code.
     */
    private Observable<Boolean> checkImsi() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                if (TextUtils.isEmpty(deviceInfo.imsi)) {
                    simValid = false;
                    emitter.onNext(true);
                    emitter.onComplete();
                } else {
                    ImsiCheckInteractor checkImeiInteractor = new ImsiCheckInteractor(_mActivity, new ResultCallback<Boolean>() {
                        @Override
                        public void onResponse(Boolean response) {
                            simValid = response;
                            emitter.onNext(true);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                            emitter.onError(new CustomException(errorCode, msg));
                        }
                    });
                    checkImeiInteractor.check(deviceInfo.imsi);
                }
            }
        });
    }

    /**
     * Asks the server to activate using calverelDid and wwanDid. Success sets netBound, so that a
     * later retry only repeats the IMSI check.
     */
    private Observable<Boolean> queryBindStatus() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                SimPluginActivateInteractor activateInteractor = new SimPluginActivateInteractor(_mActivity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        netBound = true;
                        emitter.onNext(true);
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        // For error code 502006, the server's message is replaced with the
                        // localized no-such-device text. The code itself is kept, so onSyncError
                        // shows the text as a snack.
                        if (errorCode == 502006) {
                            emitter.onError(new CustomException(errorCode, getString(R.string.dc_current_environment_no_such_device)));
                        } else {
                            emitter.onError(new CustomException(errorCode, msg));
                        }
                    }
                });
                activateInteractor.requestActivate(deviceInfo.calverelDid, deviceInfo.wwanDid);
            }
        });
    }

    /**
     * Completes when SendConfigCallback gets a reply from the device, and fails when the send
     * fails.
     */
    private Completable sendDnsHosts(WwanProtos.Wwan.DnsHost.List list) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(@NonNull CompletableEmitter emitter) throws Exception {
                sendServerNetConfig(list, emitter);
            }
        });
    }

    /**
     * Emits the DNS host list built by DnsCallback from the APN config response.
     */
    private Single<WwanProtos.Wwan.DnsHost.List> buildDnsHostsObservable() {
        return Single.create(emitter -> requestDnsHosts(emitter));
    }

    /**
     * Only international builds fetch DNS hosts and push them to the device. Other builds complete
     * at once, so the chain goes straight on to queryBindStatus.
     */
    private Completable syncDnsIfNeeded() {
        if (CalveRelUtils.isIntlBuild()) {
            return buildDnsHostsObservable().flatMapCompletable(list -> sendDnsHosts(list));
        } else {
            return Completable.complete();
        }
    }

    /**
     * Sends a system-setting packet (type 4, id 1) with Wi-Fi set to off. Both the success and the
     * failure callbacks emit true, so this step cannot fail the connect chain.
     */
    private Observable<Boolean> closeWifi() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                CalverelProtos.CalverelPacket packet = new CalverelProtos.CalverelPacket();
                packet.type = 4;
                packet.id = 1;
                SystemSettingProtos.SystemSetting setting = new SystemSettingProtos.SystemSetting();
                setting.setWifiOnoff(false);
                packet.setSystemSetting(setting);
                bleClient.getConnection().send(2,
                        MessageNano.toByteArray(packet), false,
                        new CalverelResponseCallback(packet.type, packet.id) {
                            @Override
                            public void onSuccess(CalverelProtos.CalverelPacket packet) {
                                LogUtils.log(TAG, "closeWifi:" + packet);
                                emitter.onNext(true);
                                emitter.onComplete();
                            }

                            @Override
                            public void onFailure(int cmd, CalverelProtos.CalverelPacket packet) {
                                LogUtils.log(TAG, "closeWifi fail:" + cmd + (packet != null ? " p:" + packet : ""));
                                emitter.onNext(true);
                                emitter.onComplete();
                            }
                        });
            }
        });
    }

    private void requestDnsHosts(SingleEmitter<WwanProtos.Wwan.DnsHost.List> emitter) throws Exception {
        new ApnConfigInteractor(_mActivity, new DnsCallback(this, emitter)).request();
    }

    /**
     * Builds a type 2, id 6 packet that carries the DNS list together with the host info from the
     * IConfigProvide service. The result arrives at the Completable's emitter through
     * SendConfigCallback.
     */
    private void sendServerNetConfig(WwanProtos.Wwan.DnsHost.List list, CompletableEmitter emitter) throws Exception {
        CalverelProtos.CalverelPacket pk = new CalverelProtos.CalverelPacket();
        pk.type = 2;
        pk.id = 6;
        WwanProtos.Wwan.SeverNetWorkConfig config = new WwanProtos.Wwan.SeverNetWorkConfig();
        config.dnsSettings = list;
        config.hostInfo = RouteNavigator.getService(IConfigProvide.class).getHostInfo();
        WwanProtos.Wwan wwan = new WwanProtos.Wwan();
        wwan.setSeverNetworkConfig(config);
        pk.setWwan(wwan);

        bleClient.getConnection().send(2,
                MessageNano.toByteArray(pk), true,
                new SendConfigCallback(this, pk.type, pk.id, emitter));
    }

    /**
     * Spins the icon around its own centre, one turn per 1000 ms, without end. Every show method
     * clears the animation first, so a state change stops the spinning.
     */
    private void showLoadingIcon(ImageView view) {
        view.clearAnimation();
        view.setImageResource(R.mipmap.dc_ic_list_connecting);
        RotateAnimation animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(animation);
    }

    /**
     * Same drawable as the loading state but without rotation. This marks a step that has not
     * started yet.
     */
    private void showConnectingIcon(ImageView view) {
        view.clearAnimation();
        view.setImageResource(R.mipmap.dc_ic_list_connecting);
    }

    private void showSuccessIcon(ImageView view) {
        view.clearAnimation();
        view.setImageResource(R.mipmap.dc_ic_list_connect_success);
    }

    private void showNoDeviceDialog(String text) {
        showMessageDialog(text, false);
    }

    /**
     * returnPage decides whether the single button also leaves the page. When it is false, the
     * button only closes the dialog.
     */
    private void showMessageDialog(String message, boolean returnPage) {
        ActionDialog noGpsAd = new ActionDialog(requireContext());
        noGpsAd.setMessage(message);
        noGpsAd.setSingleButton(getString(R.string.know), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (returnPage) {
                    goBack();
                }
            }
        });
        noGpsAd.show();
    }

    private void showFailIcon(ImageView view) {
        view.clearAnimation();
        view.setImageResource(R.mipmap.dc_ic_list_connect_fail);
    }

    /**
     * The dialog cannot be cancelled, so the user has to choose. Cancel leaves through goBack, and
     * retry restarts the steps through resumeSteps.
     */
    private void showErrorDialog(String title, String message) {
        ActionDialog errorAd = new ActionDialog(_mActivity);
        errorAd.setTitle(title);
        errorAd.setMessage(message);
        errorAd.setLeftButton(getString(R.string.cancel), this::onCancelClick);
        errorAd.setRightButton(getString(R.string.retry), this::onRetryClick);
        errorAd.setCancelable(false);
        errorAd.show();
    }

    /**
     * Any dismissal of this dialog finishes the hosting activity. The cancel button has no click
     * handler of its own. The upgrade button passes the channel on to onUpgradeClick.
     */
    private void showUpgradeDialog(String plugin) {
        ActionDialog noGpsAd = new ActionDialog(requireContext());
        noGpsAd.setTitle(getString(R.string.dc_4g_plugin_need_upgrade));
        noGpsAd.setMessage(getString(R.string.dc_4g_plugin_need_upgrade_des));
        noGpsAd.setLeftButton(getString(R.string.cancel), null);
        noGpsAd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                _mActivity.finish();
            }
        });
        noGpsAd.setRightButton(getString(R.string.dc_upgrade_now), view -> onUpgradeClick(plugin, view));
        noGpsAd.show();
    }

    private void onCancelClick(View view) {
        goBack();
    }

    /**
     * Casts the host. Every caller assumes the host is an ActivePluginActivity.
     */
    private ActivePluginActivity getPluginActivity() {
        return (ActivePluginActivity) getActivity();
    }

    /**
     * Derives the module and type from the channel by integer division. For example, "12345678"
     * gives channel 12345678, module 12345 and type 12. A null or non-numeric channel leaves the
     * value at -1, so the detail stays empty.
     */
    private void onUpgradeClick(String channel, View view) {
        long plugin = -1;
        try {
            plugin = Long.parseLong(channel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SimPluginDetail simPluginDetail = new SimPluginDetail();
        if (plugin > 0) {
            int module = (int) (plugin / 1000);
            int type = (int) (plugin / 1000000);
            simPluginDetail.setPluginDeviceChannel(plugin);
            simPluginDetail.setPluginDeviceModule(module);
            simPluginDetail.setPluginDeviceType(type);
        }
        DeviceUpgradeActivity.start(getPluginActivity(), getPluginActivity().getPluginDeviceId(), simPluginDetail);
    }

    private void onRetryClick(View view) {
        resumeSteps();
    }

    private void onDiagnosisConfirm(View view) {
        onNextClicked();
    }

    /**
     * An invalid or missing SIM ends the flow by finishing the activity. Otherwise the title bar
     * switches to the home icon and RealNameFragment opens with the ICCID, replacing this
     * fragment.
     */
    private void onNextClicked() {
        if (!simValid) {
            _mActivity.finish();
            return;
        }

        ((ActivePluginActivity) _mActivity).setTitleBarReturnIcon(R.drawable.ic_home);
        Bundle data = new Bundle();
        data.putString("key_param1", deviceInfo.iccid);
        RealNameFragment fragment = new RealNameFragment();
        fragment.setArguments(data);
        startWithPop(fragment);
    }

}
