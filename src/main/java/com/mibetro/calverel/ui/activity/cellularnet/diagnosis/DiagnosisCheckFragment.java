/*
 * Runs a step-by-step 4G diagnosis against a BLE-connected device, then hands the outcome to a
 * result or suggestion page. After the Bluetooth permission request, connectDevice connects; on
 * success closeWifi, requestDeviceInfo, checkWwanBinding, checkDeviceNet and checkSimStatus run in
 * that order, each wrapping one device or server callback in an Observable whose subscriber picks
 * the next step. The step handlers share the checking flag, which onBackPressedSupport reads to
 * decide whether to ask before leaving. Connection, device-info, binding and SIM-query failures
 * end in showErrorState, where Retry starts again from the permission request. Outcomes leave
 * through openResultPage with an int code, or stay here through showSuccess.
 */
package com.mibetro.calverel.ui.activity.cellularnet.diagnosis;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ble.BleDeviceManager;
import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.ble.ConnectOnSubscribe;
import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.interactor.calverelApi.ActivateCheckRequest;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.protobuf.nano.CalverelProtos;
import com.mibetro.calverel.protobuf.nano.SystemSettingProtos;
import com.mibetro.calverel.protobuf.nano.WwanProtos;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.LogUtils;
import com.google.protobuf.nano.MessageNano;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import callback.ResultCallback;

import com.mibetro.calverel.interactor.calverelApi.WwanQueryInfoRequest;

/**
 * 4G流量诊断 - 诊断检测
 *   1. 连接设备，关闭设备Wi-Fi
 *   2. 获取设备4G信息，检查DID与SIM卡信息
 *   3. 查询服务端绑定状态
 *   4. 检测设备4G是否有网络，无网络时查询SIM卡状态，跳转结果页面
 *   失败将显示错误状态（点击重试，会重新执行过程1）
 */
public class DiagnosisCheckFragment extends BaseFragment {

    private static final String TAG = "DiagnosisCheckFragment";
    private View rootView;
    private ImageView statusIcon;
    private TextView statusInfo;
    private TextView statusConnecting;
    private View errorContainer;
    private View buttonContainer;
    private View cancelButton;
    private View retryButton;
    private View nextButton;

    /**
     * Heading shown while the device and server queries run; set once in createView to the normal
     * or "check again" string.
     */
    private String statusText;
    /**
     * True only while a device-info, binding, network or SIM query is in flight; during connecting
     * and on the result screens it is false, so back presses then pass straight to the superclass.
     */
    private boolean checking;


    /**
     * Device model used for every packet sent here; taken from BleDeviceManager or created there
     * in createView, before any step can run.
     */
    private BleDeviceModel connection;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dc_fragment_4g_diagnosis_check, container, true);
        statusIcon = rootView.findViewById(R.id.status_icon);
        statusInfo = rootView.findViewById(R.id.status_info);
        statusConnecting = rootView.findViewById(R.id.status_connecting);
        errorContainer = rootView.findViewById(R.id.error_container);
        buttonContainer = rootView.findViewById(R.id.btn_container);
        cancelButton = rootView.findViewById(R.id.cancel);
        retryButton = rootView.findViewById(R.id.retry);
        nextButton = rootView.findViewById(R.id.next);
        cancelButton.setOnClickListener(this::onCancelClicked);
        retryButton.setOnClickListener(this::onRetryClicked);
        nextButton.setOnClickListener(this::onNextClicked);

        // Reuses the manager's model for this device ID when one exists, otherwise asks the
        // manager to create one, so connection is non-null for the later steps.
        DBDevice device = getHostActivity().getDevice();
        connection = BleDeviceManager.getInstance().getDevice(device.getDeviceId());
        if (connection == null) {
            connection = BleDeviceManager.getInstance().createDevice(device);
        }

        statusText = getString(R.string.dc_diagnosis_check);
        // Passing true under "key_param1" switches the heading to the "check again" text; with no
        // arguments or false the default stays.
        if (getArguments() != null && getArguments().getBoolean("key_param1")) {
            statusText = getString(R.string.dc_diagnosis_check_again);
        }
        // Starts the flow directly from createView; nothing is queried until the permission
        // callback calls connectDevice.
        requestPermissions();
    }

    /**
     * The refresh icon is always set, but the rotation is started only when none is attached, so
     * repeated calls do not stack animations.
     */
    public void showConnectingAnimation() {
        statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_refresh);
        if (statusIcon.getAnimation() != null) {
            return;
        }
        // Pivots at 0.5 of the view's own width and height, so the icon spins about its centre,
        // one full turn per 1000 ms, repeating without end.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        statusIcon.startAnimation(rotateAnimation);
    }

    public void stopConnectingAnimation() {
        statusIcon.clearAnimation();
    }

    @Override
    public boolean onBackPressedSupport() {
        // While a query runs, back opens the same confirmation dialog as the cancel button instead
        // of leaving.
        if (checking) {
            showCancelDialog();
            return true;
        }
        return super.onBackPressedSupport();
    }

    @Override
    public void onResume() {
        super.onResume();
        getHostActivity().setTitle(R.string.dc_4g_diagnosis);
    }

    private void requestPermissions() {
        // Only the second callback continues the diagnosis; the first does nothing.
        ActivityNavigator.requestBluetoothPermission((CustomActivity) _mActivity, () -> {
        }, () -> {
            connectDevice();
        });
    }

    /**
     * 连接设备
     */
    void connectDevice() {
        // Resets the screen to the connecting state, hiding the error and button areas left by an
        // earlier failure before a retry.
        showConnectingAnimation();
        statusInfo.setText(R.string.dc_diagnosis_connect);
        statusConnecting.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
        buttonContainer.setVisibility(View.GONE);
        // A true result moves on to closeWifi; false or an error shows the connection error state.
        addDisposable(Observable.create(new ConnectOnSubscribe(connection))
                .subscribe(this::onConnectionReady, this::onConnectError));
    }

    /**
     * 获取设备4G信息
     */
    private void requestDeviceInfo() {
        // Marks the query as running so back presses ask first, and shows the heading chosen in
        // createView.
        checking = true;
        statusInfo.setText(statusText);

        addDisposable(Observable.create(new ObservableOnSubscribe<WwanProtos.Wwan.DeviceInfo>() {
            @Override
            public void subscribe(ObservableEmitter<WwanProtos.Wwan.DeviceInfo> emitter) throws Exception {
                CalverelProtos.CalverelPacket reqPacket = new CalverelProtos.CalverelPacket();
                // The response callback is built with the same type and id (2 and 0), which pair
                // the reply with this request; checkDeviceNet uses type 2 with id 1.
                reqPacket.type = 2;
                reqPacket.id = 0;
                connection.getConnection().send(2,
                        MessageNano.toByteArray(reqPacket), true, new CalverelResponseCallback(reqPacket.type, reqPacket.id) {
                            @Override
                            public void onFailure(int reqCode, CalverelProtos.CalverelPacket device) {
                                LogUtils.log(TAG, "getDeviceInfo fail:" + reqCode + (device != null ? " p:" + device : ""));
                                emitter.onError(new Exception());
                            }

                            @Override
                            public void onSuccess(CalverelProtos.CalverelPacket device) {
                                LogUtils.log(TAG, "getDeviceInfo: " + device);
                                // A reply without a Wwan part or DeviceInfo is treated as a
                                // failure, leading to the connection error state.
                                if(device.getWwan()!=null && device.getWwan().getDeviceInfo()!=null){
                                    emitter.onNext(device.getWwan().getDeviceInfo());
                                    emitter.onComplete();
                                }else{
                                    emitter.onError(new Exception());
                                }
                            }
                        });
            }
        }).subscribe(info -> onDeviceInfoReceived(info), e -> onDeviceInfoError(e)));
    }


    /**
     * 车机DID为空或不存在SIM卡信息时跳转结果页面，否则查询服务端绑定状态
     */
    private void onDeviceInfoReceived(final WwanProtos.Wwan.DeviceInfo deviceInfo) throws Exception {
        // Result codes are chosen in order: an empty wwanDid gives 1; otherwise, when both iccid
        // and imsi are empty, 2; only with a DID and at least one of iccid or imsi does the
        // binding check run. For example, an empty iccid with a non-empty imsi still goes on to
        // the binding check.
        checking = false;
        if (TextUtils.isEmpty(deviceInfo.wwanDid)) {
            openResultPage(1);
        } else if (TextUtils.isEmpty(deviceInfo.iccid) && TextUtils.isEmpty(deviceInfo.imsi)) {
            openResultPage(2);
        } else {
            checkWwanBinding(deviceInfo);
        }
    }

    private void onDeviceInfoError(Throwable throwable) throws Exception {
        // A device-info failure is shown as a connection error (true), not a cloud error.
        checking = false;
        showErrorState(true);
    }

    /**
     * 查询服务端绑定状态
     */
    private void checkWwanBinding(WwanProtos.Wwan.DeviceInfo deviceInfo) {
        // The server is asked with the device's wwanDid and the host activity's device ID; a true
        // answer leads to the network check, false to result 21.
        checking = true;
        addDisposable(Observable.create(new ObservableOnSubscribe<Boolean>() {

            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
                new ActivateCheckRequest(getContext(), new ResultCallback<Boolean>() {

                    @Override
                    public void onResponse(Boolean result) {
                        emitter.onNext(result);
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // Failure code 503403 is turned into a normal false answer, so it opens
                        // result page 21; any other failure code becomes an error and the cloud
                        // error state.
                        if (code == 503403) {
                            emitter.onNext(false);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Exception());
                        }
                    }

                }).checkActivation(deviceInfo.wwanDid, getHostActivity().getDevice().getDeviceId());
            }
        }).subscribe(aBoolean -> onBindingChecked(deviceInfo, aBoolean), e -> onBindingError(e)));
    }

    /**
     * 已绑定时检查4G网络，未绑定时跳转结果页面
     */
    private void onBindingChecked(final WwanProtos.Wwan.DeviceInfo deviceInfo, Boolean binding) throws Exception {
        // Clears the flag before branching, since both checkDeviceNet and openResultPage follow.
        checking = false;
        if (binding) {
            checkDeviceNet(deviceInfo);
        } else {
            openResultPage(21);
        }
    }

    private void onBindingError(Throwable throwable) throws Exception {
        checking = false;
        // Binding failures use the cloud error layout (false), with the extra info line shown.
        showErrorState(false);
    }

    /**
     * 检查4G网络是否可用
     */
    private void checkDeviceNet(WwanProtos.Wwan.DeviceInfo deviceInfo) {
        checking = true;
        statusInfo.setText(statusText);
        addDisposable(Observable.create(new ObservableOnSubscribe<Boolean>() {

            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                CalverelProtos.CalverelPacket reqPacket = new CalverelProtos.CalverelPacket();
                reqPacket.type = 2;
                reqPacket.id = 1;
                // Sent with a 20_000 timeout argument; a timeout or failure reaches
                // onDeviceNetError.
                connection.getConnection().sendWithTimeout(2, MessageNano.toByteArray(reqPacket)
                        , true, new CalverelResponseCallback(reqPacket.type, reqPacket.id) {
                            @Override
                            public void onFailure(int reaCode, CalverelProtos.CalverelPacket calverelPacket) {
                                LogUtils.log(TAG, "checkDeviceNet fail:" + reaCode + (calverelPacket != null ? " p:" + calverelPacket : ""));
                                emitter.onError(new Exception());
                            }

                            @Override
                            public void onSuccess(CalverelProtos.CalverelPacket calverelPacket) {
                                LogUtils.log(TAG, "checkDeviceNet:" + calverelPacket);
                                if(calverelPacket.getWwan()!=null && calverelPacket.getWwan().getNetworkAvailInfo()!=null){
                                    // Emits the device's available flag; a reply without
                                    // NetworkAvailInfo is treated as an error.
                                    emitter.onNext(calverelPacket.getWwan().getNetworkAvailInfo().available);
                                    emitter.onComplete();
                                }else{
                                    emitter.onError(new Exception());
                                }
                            }
                        }, 20_000);
            }
        }).subscribe(availableSucc -> onDeviceNetChecked(deviceInfo,availableSucc), e -> onDeviceNetError(deviceInfo, e)));
    }

    private void onDeviceNetChecked(WwanProtos.Wwan.DeviceInfo deviceInfo, Boolean availableSucc) throws Exception {
        checking = false;
        // Only an available network shows success here; an unavailable one goes on to the SIM
        // status query.
        if (availableSucc) {
            showSuccess();
        } else {
            checkSimStatus(deviceInfo);
        }
    }

    /**
     * An error in the network check is handled like an unavailable network: it goes to the SIM
     * status check rather than an error screen.
     */
    private void onDeviceNetError(WwanProtos.Wwan.DeviceInfo deviceInfo, Throwable throwable) throws Exception {
        checking = false;
        checkSimStatus(deviceInfo);
    }

    /**
     * Success stays on this fragment: the button area is hidden and only the next button is shown,
     * which calls showMajorAlert on the host activity.
     */
    private void showSuccess() {
        stopConnectingAnimation();
        statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_success_v2);
        statusInfo.setText(R.string.dc_diagnosis_net_success);
        statusConnecting.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
        buttonContainer.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);

    }

    /**
     * 当4G网络不可用，查询SIM卡状态，跳转结果页面
     * 当车机不支持官方流量卡时，直接跳转结果页面
     */
    private void checkSimStatus(WwanProtos.Wwan.DeviceInfo deviceInfo) {
        checking = true;
        statusInfo.setText(statusText);
        Observable<Integer> observable;
        // Only devices reporting official SIM support query the server; others get code 22 at once
        // and open the result page with it.
        if (getHostActivity().getCalveRel().supportOfficialSim()) {
            observable = queryWwanStatus(deviceInfo);
        } else {
            observable = Observable.just(22);
        }
        addDisposable(observable.subscribe(this::onSimStatusResult, this::onSimStatusError));
    }

    /**
     * Emits one result code taken from the server's SIM query for this wwanDid and imsi; a success
     * gives 20 and each known failure code gives its own number, with no scheduler applied, so the
     * code reaches onSimStatusResult synchronously inside the callback.
     */
    Observable<Integer> queryWwanStatus(WwanProtos.Wwan.DeviceInfo deviceInfo) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {

            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                WwanQueryInfoRequest wwanQueryInfoRequest =
                        new WwanQueryInfoRequest(getContext(), new ResultCallback<Boolean>() {

                            @Override
                            public void onResponse(Boolean result) {
                                // The result value is ignored; any success yields 20, the
                                // suggestion page. Because onNext runs onSimStatusResult straight
                                // away, that page is started before applyDeviceInfo runs.
                                emitter.onNext(20);
                                emitter.onComplete();
                                getHostActivity().applyDeviceInfo(deviceInfo);
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                // Known failure codes map to result pages; 501602 (3) and 501603
                                // (20) skip applyDeviceInfo, while every other mapped code calls
                                // it after emitting.
                                if (code == 501602) {
                                    emitter.onNext(3);
                                } else if (code == 501603) {
                                    emitter.onNext(20);
                                } else if (code == 501610) {
                                    emitter.onNext(4);
                                    getHostActivity().applyDeviceInfo(deviceInfo);
                                } else if (code == 501611) {
                                    emitter.onNext(10);
                                    getHostActivity().applyDeviceInfo(deviceInfo);
                                } else if (code == 501612) {
                                    emitter.onNext(7);
                                    getHostActivity().applyDeviceInfo(deviceInfo);
                                } else if (code == 501613) {
                                    emitter.onNext(9);
                                    getHostActivity().applyDeviceInfo(deviceInfo);
                                } else if (code == 501614) {
                                    emitter.onNext(6);
                                    getHostActivity().applyDeviceInfo(deviceInfo);
                                } else if (code == 501615) {
                                    emitter.onNext(8);
                                    getHostActivity().applyDeviceInfo(deviceInfo);
                                } else if (code == 501616) {
                                    emitter.onNext(5);
                                    getHostActivity().applyDeviceInfo(deviceInfo);
                                } else if (code == 501617) {
                                    emitter.onNext(11);
                                    getHostActivity().applyDeviceInfo(deviceInfo);
                                } else {
                                    // Unknown codes raise an error leading to the cloud error
                                    // state; the return skips the onComplete below.
                                    emitter.onError(new Exception());
                                    return;
                                }
                                emitter.onComplete();

                            }
                        });
                wwanQueryInfoRequest.queryInfo(deviceInfo.wwanDid, deviceInfo.imsi);
            }
        });
    }

    /**
     * The emitted code goes straight to openResultPage, e.g. 22 from a device without official SIM
     * support opens DiagnosisResultFragment with 22.
     */
    private void onSimStatusResult(Integer result) throws Exception {
        checking = false;
        openResultPage(result);
    }

    private void onSimStatusError(Throwable t) throws Exception {
        checking = false;
        showErrorState(false);
    }

    /**
     * 打开结果页或者建议页
     */
    private void openResultPage(int checkResult) {
        // A detached fragment has no host activity, so nothing is opened then.
        if(getHostActivity()==null)return;
        // Code 20 opens the suggestion chain at its first type (0); every other code is passed
        // unchanged to DiagnosisResultFragment under "key_param1".
        if(checkResult == 20){
            DiagnosisSuggestFragment resultFragment = new DiagnosisSuggestFragment();
            Bundle args = new Bundle();
            args.putInt("key_param1", 0);
            resultFragment.setArguments(args);
            // Swipe-back is turned off on the new page, and startWithPop is used to open it.
            resultFragment.getSupportDelegate().setSwipeBackEnable(false);
            startWithPop(resultFragment);
        }else{
            DiagnosisResultFragment resultFragment = new DiagnosisResultFragment();
            Bundle args = new Bundle();
            args.putInt("key_param1", checkResult);
            resultFragment.setArguments(args);
            resultFragment.getSupportDelegate().setSwipeBackEnable(false);
            startWithPop(resultFragment);
        }

    }

    /**
     * 关闭设备WiFi，再获取设备4G信息
     */
    private void closeWifi() {

        // Sends a settings packet (type 4, id 1) with Wi-Fi turned off and, once it is answered,
        // fetches the device info.
        addDisposable(Observable.create(new ObservableOnSubscribe<Boolean>() {

            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
                CalverelProtos.CalverelPacket packet = new CalverelProtos.CalverelPacket();
                packet.type = 4;
                packet.id = 1;
                SystemSettingProtos.SystemSetting setting = new SystemSettingProtos.SystemSetting();
                setting.setWifiOnoff(false);
                packet.setSystemSetting(setting);
                connection.getConnection().send(2,
                        MessageNano.toByteArray(packet), false, new CalverelResponseCallback(packet.type, packet.id) {

                            @Override
                            public void onFailure(int reqCode, CalverelProtos.CalverelPacket device) {
                                LogUtils.log(TAG, "closeWifi fail:" + reqCode + (device != null ? " p:" + device : ""));
                                // A failure to turn Wi-Fi off still emits true, so the diagnosis
                                // continues to requestDeviceInfo either way.
                                emitter.onNext(true);
                                emitter.onComplete();
                            }

                            @Override
                            public void onSuccess(CalverelProtos.CalverelPacket device) {
                                LogUtils.log(TAG, "closeWifi:" + device);
                                emitter.onNext(true);
                                emitter.onComplete();
                            }
                        });
            }
        }).subscribe(this::onWifiClosed));
    }

    /**
     * A false connection result is shown the same way as a connection error.
     */
    private void onConnectionReady(Boolean result) throws Exception {
        if (result) {//连接成功
            closeWifi();
        } else {
            showErrorState(true);
        }
    }

    private void onConnectError(Throwable t) throws Exception {
        showErrorState(true);
    }

    private void onWifiClosed(Boolean result) throws Exception {
        // The result is always true here, so device info is always requested next.
        requestDeviceInfo();
    }

    /**
     * true shows the connection error with errorContainer; false shows the cloud error text and
     * its info line. Both reveal the cancel/retry buttons and hide next.
     */
    private void showErrorState(final boolean connect) {
        stopConnectingAnimation();
        statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_warn);
        if (connect) {
            statusInfo.setText(R.string.dc_diagnosis_connect_error);
            statusConnecting.setVisibility(View.GONE);
            errorContainer.setVisibility(View.VISIBLE);
        } else {
            statusInfo.setText(R.string.dc_diagnosis_cloud_error);
            statusConnecting.setText(R.string.dc_diagnosis_cloud_error_info);
            statusConnecting.setVisibility(View.VISIBLE);
            errorContainer.setVisibility(View.GONE);
        }
        buttonContainer.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.GONE);
    }

    private void showCancelDialog() {
        ActionDialog dialog = new ActionDialog(getContext());
        dialog.setMessage(getString(R.string.dc_diagnosis_cancel_alert));
        // The left button has no listener; only the right button closes the activity.
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.setRightButton(getString(R.string.confirm), this::onExitConfirmed);
        dialog.show();
    }

    /**
     * Assumes the host is a DiagnosisActivity; getActivity returns null once detached, which
     * openResultPage checks for.
     */
    private DiagnosisActivity getHostActivity() {
        return (DiagnosisActivity) getActivity();
    }

    private void onExitConfirmed(View v) {
        getHostActivity().finish();
    }

    private void onRetryClicked(View v) {
        // Retry repeats the permission request, which restarts from connectDevice.
        requestPermissions();
    }

    private void onNextClicked(View v) {
        getHostActivity().showMajorAlert();
    }

    private void onCancelClicked(View v) {
        showCancelDialog();
    }

}
