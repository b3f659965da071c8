/*
 * Checks whether a device's 4G SIM plugin needs activation and, if so, offers to open
 * ActivePluginActivity. start validates the device and claims the shared status. checkConnection
 * then connects over BLE and asks getDeviceInfo for the wwan DeviceInfo, and querySimStatus sends
 * the reported wwan id to the server. A server status of 2 or 3 leads to showConnectDialog. status
 * is static, so every Check4GTask in the process shares one IDLE/CHECKING/DONE state: paths that
 * stop before a SIM status response put it back to IDLE, while a response sets DONE, after which
 * start returns without doing anything.
 */
package com.mibetro.calverel.ui.helper;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ble.BleDeviceManager;
import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.ble.ConnectOnSubscribe;
import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.interactor.calverelApi.SimPluginActivateCheckInteractor;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.model.SimPluginStatus;
import com.mibetro.calverel.protobuf.nano.CalverelProtos;
import com.mibetro.calverel.protobuf.nano.WwanProtos;
import com.mibetro.calverel.ui.activity.cellularnet.active.ActivePluginActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.LogUtils;
import com.google.protobuf.nano.MessageNano;

import callback.ResultCallback;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class Check4GTask {

    private static final String TAG = "Check4GTask";

    private final CustomActivity activity;
    private final DBDevice device;
    private static final int STATUS_IDLE = 0; //空闲
    private static final int STATUS_CHECKING = 1; //检查中
    private static final int STATUS_DONE = 2; //检查完成
    /**
     * Static, so a check started by one instance makes start return early on every other instance
     * until the state goes back to IDLE.
     */
    private static int status = STATUS_IDLE;
    /**
     * Holds the BLE subscription created in checkConnection.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public Check4GTask(CustomActivity activity, DBDevice device) {
        this.activity = activity;
        this.device = device;
    }

    /**
     * Starts the activation screen from this task's own activity and passes the device id under
     * "deviceId".
     */
    private void openActivePlugin(DBDevice device) {
        Intent intent = new Intent(activity, ActivePluginActivity.class);
        intent.putExtra("deviceId", device.getDeviceId());
        activity.startActivity(intent);
    }

    /**
     * Waits to show the dialog until some activity reaches RESUMED. The listener removes itself on
     * its first call, so each call here shows at most one dialog, on whichever activity resumed.
     * connect picks the connect strings; otherwise the change strings are used.
     */
    private void showConnectDialog(DBDevice target, boolean connect) {
        functions.ResultCallback<CustomActivity, Lifecycle.State> listener = new functions.ResultCallback<CustomActivity, Lifecycle.State>() {
            @Override
            public void onResult(final CustomActivity activity, Lifecycle.State state) throws Exception {
                ActivityManager.getInstance().removeStateListener(Lifecycle.State.RESUMED, this);
                // Re-reads the device by id when the dialog is about to show; if it is no longer
                // in the database, no dialog appears.
                final DBDevice device = DeviceDatabase.getInstance(activity).getDevice(target.getDeviceId());
                if (device == null) {
                    return;
                }
                ActionDialog dialog = new ActionDialog(activity);
                dialog.setTitle(activity.getString(connect ? R.string.dc_4g_check_connect : R.string.dc_4g_check_change));
                String name = CalveRelUtils.getDeviceDisplayName(device);
                dialog.setMessage(activity.getString(connect ? R.string.dc_4g_check_connect_des : R.string.dc_4g_check_change_des, name));
                dialog.setLeftButton(activity.getString(R.string.cancel), null);
                dialog.setRightButton(activity.getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openActivePlugin(device);
                    }
                });
                dialog.show();
            }
        };
        ActivityManager.getInstance().addStateListener(Lifecycle.State.RESUMED, listener);
    }

    private void querySimStatus(final DBDevice device, final String pluginDeviceId) {
        // Responses that arrive after status has left CHECKING are ignored. Status 2 shows the
        // connect dialog and 3 the change dialog; any other value or a null body still sets DONE,
        // with no dialog.
        SimPluginActivateCheckInteractor interactor = new SimPluginActivateCheckInteractor(activity, new ResultCallback<SimPluginStatus>() {
            @Override
            public void onResponse(SimPluginStatus status) {
                if (Check4GTask.status == STATUS_CHECKING) {
                    Check4GTask.status = STATUS_DONE;
                    if (status != null) {
                        if (2 == status.getStatus()) {
                            showConnectDialog(device, true);
                        } else if (3 == status.getStatus()) {
                            showConnectDialog(device, false);
                        }
                    }
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed request frees the shared status so a later start can try again.
                Check4GTask.status = STATUS_IDLE;
            }
        });
        interactor.requestActivateCheck(device.getDeviceId(), pluginDeviceId);
    }

    private void checkConnection() {
        // Without a model no BLE connection can be attempted, so the claim on status is released
        // at once.
        final BleDeviceModel model = BleDeviceManager.getInstance().getOrCreateDevice(device.getDeviceId(), device);
        if (model == null) {
            status = STATUS_IDLE;
            return;
        }
        // ConnectOnSubscribe emits whether the connection succeeded, and only a connected model is
        // asked for its DeviceInfo.
        disposables.add(Observable.create(new ConnectOnSubscribe(model)).flatMap(new Function<Boolean, ObservableSource<WwanProtos.Wwan.DeviceInfo>>() {
            @Override
            public ObservableSource<WwanProtos.Wwan.DeviceInfo> apply(Boolean isConnect) throws Exception {
                if (isConnect) {
                    return getDeviceInfo(model);
                } else {
                    // Keeps the chain emitting when the device is not connected: a default
                    // DeviceInfo reaches the subscriber, whose wwanDid check decides whether to go
                    // on.
                    return Observable.just(new WwanProtos.Wwan.DeviceInfo());
                }

            }
        }).subscribe(new Consumer<WwanProtos.Wwan.DeviceInfo>() {
            @Override
            public void accept(WwanProtos.Wwan.DeviceInfo info) throws Exception {
                LogUtils.e(TAG, " connectDevice check status " + status);
                // Moves on to the server only with a non-empty wwanDid and while status is still
                // CHECKING; otherwise it resets to IDLE, as the error handler below also does.
                if (info != null && !TextUtils.isEmpty(info.wwanDid) && status == STATUS_CHECKING) {
                    querySimStatus(device, info.wwanDid);
                } else {
                    status = STATUS_IDLE;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                status = STATUS_IDLE;
            }
        }));
    }

    /**
     * Requires a device id and a Bluetooth MAC; if either is missing, status is left untouched.
     */
    public void start() {
        if (device == null || TextUtils.isEmpty(device.getDeviceId()) || TextUtils.isEmpty(device.getBtMac())) {
            return;
        }
        LogUtils.e(TAG, "start  device " + device.getDeviceId() + " CHECK_STATUS " + status);
        if (status == STATUS_CHECKING || status == STATUS_DONE) {
            return;
        }
        // Claims the shared status before the asynchronous work starts, so a second start during
        // the check returns early.
        status = STATUS_CHECKING;
        checkConnection();
    }

    /**
     * Sends a CalverelPacket with type 2 and id 0, then emits the wwan DeviceInfo from the reply. A
     * send failure, or a reply without wwan or DeviceInfo, becomes an error that resets status to
     * IDLE.
     */
    private Observable<WwanProtos.Wwan.DeviceInfo> getDeviceInfo(final BleDeviceModel model) {
        return Observable.create(new ObservableOnSubscribe<WwanProtos.Wwan.DeviceInfo>() {
            @Override
            public void subscribe(final ObservableEmitter<WwanProtos.Wwan.DeviceInfo> emitter) throws Exception {
                final CalverelProtos.CalverelPacket p = new CalverelProtos.CalverelPacket();
                p.type = 2;
                p.id = 0;
                model.getConnection().send(p.type, MessageNano.toByteArray(p), true, new CalverelResponseCallback(p.type, p.id) {
                    @Override
                    public void onFailure(int code, CalverelProtos.CalverelPacket p) {
                        LogUtils.i(TAG, "getDeviceInfo fail:" + code + " packet : " + (p != null ? " p:" + p : ""));
                        emitter.onError(new Exception());
                    }

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        LogUtils.debug(TAG, "getDeviceInfo:" + p);
                        if (p.getWwan() == null || p.getWwan().getDeviceInfo() == null) {
                            emitter.onError(new Exception());
                        } else {
                            emitter.onNext(p.getWwan().getDeviceInfo());
                            emitter.onComplete();
                        }
                    }
                });
            }
        });
    }


}
