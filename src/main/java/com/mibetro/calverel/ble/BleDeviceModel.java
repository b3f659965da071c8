/*
 * Runs one device's BLE link and its authentication, exposing progress as a numeric state that
 * listeners observe. connect or connectWithOptions opens a GATT link through BluetoothManager. On
 * success onConnected readies the CalverelGatt and calls authSync. Its reply ends the attempt, or
 * hands a challenge to the ChallengeAuth server call whose answer sendAuthResult forwards to the
 * device. Every transition passes through setState, which blocks late results after a disconnect
 * and cancels queued requests. BleDeviceManager is told when this model goes active so any other
 * active model is dropped.
 */
package com.mibetro.calverel.ble;

import static com.mibetro.calverel.ble.BleConstants.GATT_CONN_TERMINATE_LOCAL_HOST;
import static com.mibetro.calverel.ble.BleConstants.GATT_CONN_TERMINATE_PEER;
import static com.mibetro.calverel.ble.BleConstants.STATE_CONNECTED;
import static com.mibetro.calverel.ble.BleConstants.STATE_CONNECTING;
import static com.mibetro.calverel.ble.BleConstants.STATE_DISCONNECTED;
import static com.mibetro.calverel.ble.BleConstants.STATE_FAILED;
import static com.mibetro.calverel.ble.BleConstants.STATE_SYNCING;

import android.bluetooth.BluetoothGatt;
import android.os.Build;
import android.util.Base64;

import com.mibetro.calverel.interactor.offlineDeviceApi.ChallengeAuth;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.AuthChallengeResponse;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.protobuf.nano.AuthenticationProtos;
import com.mibetro.calverel.protobuf.nano.CommonProtos;
import com.mibetro.calverel.protobuf.nano.CalverelProtos;
import com.mibetro.calverel.ui.activity.MainActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.google.protobuf.nano.MessageNano;
import com.xiaomi.common.util.DeviceAesCrypt;
import com.xiaomi.miot.core.bluetooth.BluetoothConnectStateListener;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * One calverel's BLE link and auth state. The sequence is connect, then GATT ready, then authSync,
 * then optionally a server challenge (authStart, then sendAuthResult), ending in STATE_CONNECTED
 * or STATE_FAILED.
 */
public class BleDeviceModel {
    
    private static final String TAG = "BleDeviceModel";
    /**
     * Created lazily in onConnected or handed in by attachConnection; disconnect clears and nulls
     * it, so the next successful connect builds a new CalverelGatt.
     */
    private CalverelGatt connection;

    private int state = STATE_DISCONNECTED;

    /**
     * Notified synchronously, in insertion order, on every setState call, including calls that
     * repeat the current state.
     */
    private List<ConnectStateListener> stateListeners = new ArrayList<>();

    private String deviceId;

    
    private String btMac;

    private String wifiMac;

    private String ssid;
    
    /**
     * Starts as the key stored for the device, encrypts the user id in authSync, and is replaced
     * by the server-issued key after a successful sendAuthResult.
     */
    private String btAesKey;


    /**
     * Set when the device answers authSync with error code 4; cleared at the start of each connect
     * attempt so callers can tell why the last attempt failed.
     */
    private boolean userIdNotMatch;

    public BleDeviceModel(DBDevice dbDevice) {
        this.deviceId = dbDevice.getDeviceId();
        // Uppercased so it compares equal with the MAC given to onConnectStatusChanged; a null MAC
        // in the record throws NullPointerException here.
        this.btMac = dbDevice.getBtMac().toUpperCase();
        this.wifiMac = dbDevice.getWifiMac();
        this.ssid = dbDevice.getSsid();
        this.btAesKey = dbDevice.getBtAesKey();
    }

    /**
     * Held in a field so that the same listener object is passed to both addConnectStatusListener
     * and removeConnectStatusListener.
     */
    private BluetoothConnectStateListener connectStateListener = this::onConnectStatusChanged;

    /**
     * Second leg of the challenge: forwards the server's answer to the device as packet type 1, id
     * 2. On an accepted reply it adopts and persists the new key.
     */
    private void sendAuthResult(AuthChallengeResponse s) {
        LogUtils.log(TAG, "sendAuthResult");
        CalverelProtos.CalverelPacket p = new CalverelProtos.CalverelPacket();
        p.type = 1;
        p.id = 2;

        CommonProtos.CompanionDevice companionDevice = new CommonProtos.CompanionDevice();
        companionDevice.deviceType = 0;
        companionDevice.systemVersion = Build.VERSION.SDK_INT;

        AuthenticationProtos.AuthInfo authInfo = new AuthenticationProtos.AuthInfo();
        // The challenge body arrives Base64 text with DEFAULT flags and is sent to the device as
        // raw bytes.
        authInfo.encryptData = Base64.decode(s.getChallengeRespBody(), Base64.DEFAULT);
        authInfo.companionDevice = companionDevice;

        Calendar instance = Calendar.getInstance();
        // Fourteen-digit local-time stamp; Locale.ENGLISH keeps the digits ASCII whatever the
        // phone's language.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        String dateString = format.format(instance.getTime());
        authInfo.authTime = dateString;

        authInfo.hostInfo = RouteNavigator.getService(IConfigProvide.class).getHostInfo();

        AuthenticationProtos.Authentication authentication = new AuthenticationProtos.Authentication();
        authentication.setAuthInfo(authInfo);
        p.setAuthentication(authentication);

        // CalverelResponseCallback parses replies against the same type and id, so only the
        // matching type 1, id 2 packet reaches onSuccess.
        connection.send(3, MessageNano.toByteArray(p), true, new CalverelResponseCallback(p.type,
                p.id) {
            @Override
            public void onFailure(int code, CalverelProtos.CalverelPacket rp) {
                LogUtils.log(TAG, "sendAuthResult fail:" + code + (rp == null ? "" : " p:" + rp));
                setState(STATE_FAILED);
            }

            @Override
            public void onSuccess(CalverelProtos.CalverelPacket rp) {
                LogUtils.log(TAG, "sendAuthResult:" + rp);
                // An errorInfo in the reply means the device rejected the answer; no key is stored
                // in that case.
                if (rp.getAuthentication() != null && rp.getAuthentication().getErrorInfo() != null) {
                    setState(STATE_FAILED);
                } else {
                    // The key is applied to the live connection before the state turns CONNECTED,
                    // so listeners reacting to CONNECTED already get an encrypting link.
                    btAesKey = s.getBtAesKey();
                    connection.setAesKey(btAesKey);
                    DeviceDatabase deviceDatabase = DeviceDatabase.getInstance(BaseApplication.getAppContext());
                    DBDevice dbDevice = deviceDatabase.getDevice(deviceId);
                    if (dbDevice != null) {
                        dbDevice.setBtAesKey(btAesKey);
                        // A Wi-Fi public key in the response resets MainActivity.connectKey and
                        // replaces the static wifiPublicKey as well as the stored one.
                        if (s.getWifiPublicKey() != null) {
                            MainActivity.connectKey = null;
                            MainActivity.wifiPublicKey = s.getWifiPublicKey();
                            dbDevice.setWifiPublicKey(s.getWifiPublicKey());
                        }
                        deviceDatabase.saveDevice(dbDevice);
                    }
                    setState(STATE_CONNECTED);
                }
            }
        });
    }

    /**
     * Example: after disconnect sets state 0, a late authSync reply calling
     * setState(STATE_CONNECTED=4) returns early and listeners hear nothing. STATE_CONNECTING (1)
     * and STATE_DISCONNECTED still pass from 0.
     */
    private void setState(int state) {
        // once disconnected, late auth results must not revive the state
        if (state >= STATE_SYNCING && this.state == STATE_DISCONNECTED) {
            return;
        }
        this.state = state;
        // Entering DISCONNECTED drops pending requests on the connection, so their callbacks
        // cannot drive the state afterwards.
        if (this.state == STATE_DISCONNECTED && connection != null) {
            connection.cancelAll();
        }
        // Iterates over a copy because listeners such as ConnectOnSubscribe remove themselves
        // inside onStateChanged, which would otherwise break the loop over stateListeners.
        List<ConnectStateListener> listenerList = new ArrayList<>(stateListeners);
        for (ConnectStateListener listener : listenerList) {
            listener.onStateChanged(this.state);
        }
    }

    /**
     * Sends the device's challenge bytes, plus the stored MACs, SSID and id, to ChallengeAuth. A
     * non-null answer continues with sendAuthResult; a null answer or an error ends in
     * STATE_FAILED.
     */
    private void authStart(AuthenticationProtos.AuthInfo authInfo) {
        LogUtils.log(TAG, "authStart");
        ChallengeAuth task = new ChallengeAuth(BaseApplication.getAppContext(), new callback.ResultCallback<AuthChallengeResponse>() {
            @Override
            public void onError(int errorCode, String msg) {
                LogUtils.log(TAG, "authStart fail:" + errorCode + "msg:" + msg);
                setState(STATE_FAILED);
            }

            @Override
            public void onResponse(AuthChallengeResponse response) {
                LogUtils.log(TAG, "authStart: success");
                if (response != null) {
                    sendAuthResult(response);
                } else {
                    setState(STATE_FAILED);
                }
            }
        });
        // Flag 8 is URL_SAFE in android.util.Base64, unlike the DEFAULT decoding used for the
        // reply in sendAuthResult.
        task.authChallenge(btMac, wifiMac, ssid, deviceId, Base64.encodeToString(authInfo.encryptData, 8));

    }

    /**
     * First auth step: sends the user id encrypted with btAesKey as packet type 1, id 3. The reply
     * decides between a challenge, failure, or an immediate connect with the stored key.
     */
    private void authSync() {
        LogUtils.log(TAG, "to authSync");
        // From onConnected the state is CONNECTING, and on a retry from connect it is FAILED, so
        // this transition passes the setState guard; after a disconnect it is silently ignored.
        setState(STATE_SYNCING);
        UserToken userToken = BaseApplication.fromContext(BaseApplication.getAppContext()).getUserToken();
        // Without a logged-in user no sync can be built, so the attempt fails before anything is
        // sent.
        if (userToken == null) {
            setState(STATE_FAILED);
            return;
        }
        CalverelProtos.CalverelPacket p = new CalverelProtos.CalverelPacket();
        p.type = 1;
        p.id = 3;

        CommonProtos.CompanionDevice companionDevice = new CommonProtos.CompanionDevice();
        companionDevice.deviceType = 0;
        companionDevice.systemVersion = Build.VERSION.SDK_INT;

        // If encryption throws, the packet still goes out with an empty encryptData array.
        byte[] encryptData = new byte[0];
        try {
            encryptData = DeviceAesCrypt.encrypt(btAesKey, String.valueOf(userToken.userID));
        } catch (Exception e) {
            e.printStackTrace();
        }
        AuthenticationProtos.SyncInfo syncInfo = new AuthenticationProtos.SyncInfo();
        syncInfo.encryptData = encryptData;
        syncInfo.userId = userToken.userID;
        syncInfo.companionDevice = companionDevice;

        AuthenticationProtos.Authentication authentication = new AuthenticationProtos.Authentication();
        authentication.setSyncInfo(syncInfo);
        p.setAuthentication(authentication);

        connection.send(3, MessageNano.toByteArray(p), true,
                new CalverelResponseCallback(p.type, p.id) {
                    @Override
                    public void onFailure(int code, CalverelProtos.CalverelPacket rp) {
                        LogUtils.log(TAG, "authSync fail:" + code + (rp == null ? "" : " p:" + rp));
                        setState(STATE_FAILED);
                    }

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        LogUtils.log(TAG, "authSync:" + p);
                        // An authInfo reply means the device wants a server-verified challenge
                        // rather than accepting the stored key.
                        if (p.getAuthentication() != null && p.getAuthentication().getAuthInfo() != null) {
                            authStart(p.getAuthentication().getAuthInfo());
                        } else if (p.getAuthentication() != null && p.getAuthentication().getErrorInfo() != null) {
                            // Only error code 4 sets userIdNotMatch; any errorInfo still ends in
                            // STATE_FAILED.
                            if (p.getAuthentication().getErrorInfo().errorCode == 4) {
                                LogUtils.log(TAG, "USER_ID_NOT_MATCH");
                                userIdNotMatch = true;
                            }
                            setState(STATE_FAILED);
                        } else {
                            // No challenge and no error: the stored key is accepted, so it is
                            // applied to the connection before reporting CONNECTED.
                            connection.setAesKey(btAesKey);
                            setState(STATE_CONNECTED);
                        }
                    }
                });
    }

    /**
     * An existing CalverelGatt is reused and reset. Making this device active disconnects any other
     * active device before auth starts.
     */
    private void onConnected() {
        // Reused after a STATE_FAILED retry, since only disconnect nulls the connection.
        if(connection == null) {
            connection = new CalverelGatt(btMac);
        }
        connection.onReset();
        addConnectStatusListener();
        // Must run before authSync so any other active device is disconnected before this one
        // starts authenticating.
        BleDeviceManager.getInstance().setActiveDevice(this);
        authSync();
        
    }
    
    
    /**
     * Compares the reported link state with whether this model already counts as linked (state
     * above CONNECTING). It acts only when the report still disconnects a pending attempt, or when
     * the two disagree.
     */
    private void onConnectStatusChanged(String deviceMac, int status) {
        //重要：这里，只有当mac地址相同时，才更新状态
        if (deviceMac == null || !deviceMac.equals(btMac)) {
            return;
        }

        //判断是否已连接
        boolean isConnected = status == 2;
        // Example: state CONNECTING and status 0 gives false == false, so the pending attempt is
        // dropped to DISCONNECTED. State CONNECTED and status 0 gives false != true, so it falls
        // through to the switch.
        if (isConnected == (state > STATE_CONNECTING)) {
            LogUtils.print(String.format("%s ble onConnectStatusChanged is same :%s,%b,status==%d", TAG, deviceMac, isConnected, state));
            if (state == STATE_CONNECTING) {
                setState(STATE_DISCONNECTED);
            }
            return;
        } else {
            LogUtils.log(TAG, String.format("ble onConnectStatusChanged:%s,%b", deviceMac, isConnected));
        }
        
        // Status 2 while not yet linked changes nothing, because connect's own response drives
        // onConnected; only status 0 acts.
        switch (status) {
            case 2:
                break;
            case 0:
                setState(STATE_DISCONNECTED);
                break;
        }


    }

    /**
     * Removes any earlier registration of the same object first, so a listener is never held twice
     * and re-adding moves it to the end.
     */
    public void addStateListener(ConnectStateListener listener) {
        Iterator<ConnectStateListener> iterator = stateListeners.iterator();
        while (iterator.hasNext()) {
            ConnectStateListener l = iterator.next();
            if (l == listener) {
                iterator.remove();
            }
        }
        stateListeners.add(listener);
    }

    /**
     * setState runs first so in-flight auth callbacks find state 0 and are ignored. The OS-level
     * disconnect result is discarded.
     */
    public void disconnect() {
        setState(STATE_DISCONNECTED);
        removeConnectStatusListener();
        if (connection != null) {
            connection.clearAll();
            connection = null;
        }
        BluetoothManager.get().disconnect(btMac, new BleResponse<Void>() {
            @Override
            public void onResponse(Void data) {
            }

            @Override
            public void onFailed(int code) {
            }
        });
    }

    /**
     * Only DISCONNECTED opens a new link and only FAILED retries authentication over the existing
     * one; CONNECTING, SYNCING and CONNECTED calls do nothing.
     */
    public void connect() {
        userIdNotMatch = false;
        if (state == STATE_DISCONNECTED) {
            setState(STATE_CONNECTING);

            // Without the connect permission the state goes CONNECTING then straight back to
            // DISCONNECTED, which still notifies listeners waiting for an outcome.
            if (CalveRelUtils.hasBluetoothConnectPermission()) {
                // The final argument is 23 for models in BleConstants.MODEL_WHITELIST and 0
                // otherwise.
                BluetoothManager.get().connectBle(btMac, false, BleConstants.SERVICE_CHARACTERISTIC_PAIRS, new BleResponse<BluetoothGatt>() {
                    @Override
                    public void onResponse(BluetoothGatt bluetoothGatt) {
                        LogUtils.log(TAG, "response onConnectSuccess,addConnectStatusChangeListener");
                        onConnected();
                    }

                    @Override
                    public void onFailed(int status) {
                        LogUtils.log(TAG, "response onConnectFailure,status==" + status);
                        if (status == GATT_CONN_TERMINATE_LOCAL_HOST) {
                            LogUtils.error(TAG,"GATT_CONN_TERMINATE_LOCAL_HOST \n 手表端拒绝连接！");
                        } else if (status == GATT_CONN_TERMINATE_PEER) {
                            LogUtils.error(TAG,"GATT_CONN_TERMINATE_LOCAL_HOST \n 手机端拒绝连接！");
                        }
                        // Any failure status returns the model to DISCONNECTED, so the next
                        // connect call can start a fresh attempt.
                        setState(STATE_DISCONNECTED);
                    }
                }, BleConstants.isSpecialModel() ? 23 : 0);
            } else {
                setState(STATE_DISCONNECTED);
            }
        }else if (state == STATE_FAILED) {
            // Reuses the existing connection and skips onConnected, so no new listener is added
            // and the active device is not reassigned.
            authSync();
        }

    }

    /**
     * Same flow as connect, but passes the three values through to connectBle and omits the
     * model-dependent final argument.
     */
    public void connectWithOptions(int phy, int timeout, long interval) {
        userIdNotMatch = false;
        if (state == STATE_DISCONNECTED) {
            setState(STATE_CONNECTING);

            if (CalveRelUtils.hasBluetoothConnectPermission()) {
                BluetoothManager.get().connectBle(btMac, false, phy, timeout, interval, BleConstants.SERVICE_CHARACTERISTIC_PAIRS, new BleResponse<BluetoothGatt>() {
                    @Override
                    public void onResponse(BluetoothGatt bluetoothGatt) {
                        LogUtils.log(TAG, "response onConnectSuccess,addConnectStatusChangeListener");
                        onConnected();
                    }

                    @Override
                    public void onFailed(int status) {
                        LogUtils.log(TAG, "response onConnectFailure,status==" + status);
                        if (status == GATT_CONN_TERMINATE_LOCAL_HOST) {
                            LogUtils.error(TAG,"GATT_CONN_TERMINATE_LOCAL_HOST \n 手表端拒绝连接！");
                        } else if (status == GATT_CONN_TERMINATE_PEER) {
                            LogUtils.error(TAG,"GATT_CONN_TERMINATE_LOCAL_HOST \n 手机端拒绝连接！");
                        }
                        setState(STATE_DISCONNECTED);
                    }
                });
            } else {
                setState(STATE_DISCONNECTED);
            }
        }else if (state == STATE_FAILED) {
            authSync();
        }

    }

    /**
     * Takes over an already-authenticated connection without running authSync.
     */
    public void attachConnection(CalverelGatt connection) {
        this.connection = connection;
        // Passing through CONNECTING is required: from DISCONNECTED, setState would refuse a
        // direct jump to CONNECTED.
        setState(STATE_CONNECTING);
        setState(STATE_CONNECTED);
        addConnectStatusListener();
        BleDeviceManager.getInstance().setActiveDevice(this);
    }

    private void removeConnectStatusListener() {
        BluetoothManager.get().removeConnectStatusListener(btMac, connectStateListener);
    }

    /**
     * Removes every registration that is the same object; an absent listener is a no-op.
     */
    public void removeStateListener(ConnectStateListener listener) {
        Iterator<ConnectStateListener> iterator = stateListeners.iterator();
        while (iterator.hasNext()) {
            ConnectStateListener l = iterator.next();
            if (l == listener) {
                iterator.remove();
            }
        }
    }

    private void addConnectStatusListener() {
        BluetoothManager.get().addConnectStatusListener(btMac, connectStateListener);
    }

    public CalverelGatt getConnection() {
        return connection;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getState() {
        return state;
    }

    /**
     * Only meaningful after the latest attempt; it resets on the next connect.
     */
    public boolean isUserIdNotMatch() {
        return userIdNotMatch;
    }
}
