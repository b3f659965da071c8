/*
 * Drives one power station over BLE through the state codes on state, and setState tells every
 * ConnectionListener of each change. connect() opens the GATT link, and onConnected then watches
 * the link, makes this the manager's current device and starts authentication. The device accepts
 * the user id encrypted with the stored key (state 4), returns an error (3), or returns a
 * challenge. ChallengeAuth sends that challenge off, and sendAuthResult relays the answer back and
 * stores the new key before state 4. disconnect3 and link-loss reports return to 0, and connect()
 * from 3 retries authentication without reconnecting.
 */
package com.mibetro.powerstation.ble;

import android.bluetooth.BluetoothGatt;
import android.os.Build;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.powerstation.interactor.offlineDeviceApi.ChallengeAuth;
import com.mibetro.powerstation.manager.DeviceManager;
import com.mibetro.powerstation.model.AuthChallengeResponse;
import com.mibetro.powerstation.model.DBDevice;
import com.mibetro.powerstation.protobuf.nano.AuthProto;
import com.mibetro.powerstation.protobuf.nano.CommonProto;
import com.mibetro.powerstation.protobuf.nano.DeviceProto;
import com.google.protobuf.nano.MessageNano;
import com.xiaomi.common.util.DeviceAesCrypt;
import com.xiaomi.miot.core.bluetooth.BluetoothConnectStateListener;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import callback.ResultCallback;

import java.util.concurrent.CopyOnWriteArrayList;

public class BleDeviceModel {

    private static final String TAG = "BleDeviceModel";
    private PowerStationBleConnection connection;

    private String ssid;
    private String mac;

    private String deviceId;
    private String name;

    /**
     * Starts as the key saved on the DBDevice; sendAuthResult replaces it and persists the new
     * value.
     */
    private String btAesKey;
    /**
     * Copy-on-write, so setState can keep iterating while a listener removes itself from inside
     * onStateChanged, as BleConnectOnSubscribe's listener does.
     */
    private CopyOnWriteArrayList<ConnectionListener> listeners;

    // 0 disconnected, 1 connecting, 2 authenticating, 3 auth failed, 4 ready
    private int state = 0;

    public BleDeviceModel(DBDevice device) {
        listeners = new CopyOnWriteArrayList<>();
        deviceId = device.getDeviceId();
        // Upper-cased once here; the link watcher compares incoming MACs to this value with
        // case-sensitive equals.
        mac = device.getBtMac().toUpperCase();
        ssid = device.getSsid();
        btAesKey = device.getBtAesKey();
        connection = new PowerStationBleConnection(mac);
    }

    private void setState(int status) {
        // The field is assigned before listeners run, so getState() inside a callback already
        // returns the new value. Dropping to 0 cancels pending work on the connection first.
        state = status;
        if (state == 0 && connection != null) {
            connection.cancelAll();
        }
        // Listeners run synchronously on whichever thread called setState.
        for (ConnectionListener listener : listeners) {
            listener.onStateChanged(state);
        }
    }

    public PowerStationBleConnection getConnection() {
        return connection;
    }

    private void startAuth(AuthProto.AuthChallengeBody challengeBody) {
        LogUtils.t(TAG, "authStart");
        ChallengeAuth challengeAuth = new ChallengeAuth(BaseApplication.getAppContext(), new ResultCallback<AuthChallengeResponse>() {
            @Override
            public void onError(int e, String s) {
                LogUtils.t(TAG, "authStart fail:" + e + "msg:" + s);
                setState(3);
            }

            @Override
            public void onResponse(AuthChallengeResponse challengeResponse) {
                LogUtils.t(TAG, "authStart: success");
                if (challengeResponse != null) {
                    sendAuthResult(challengeResponse);
                } else {
                    setState(3);
                }
            }
        });
        // The device's challenge bytes go out as URL-safe Base64 together with the MAC and device
        // id. An error or a null response ends in state 3; otherwise sendAuthResult relays the
        // answer.
        challengeAuth.requestChallengeAuth(mac, deviceId, Base64.encodeToString(challengeBody.response, Base64.URL_SAFE), challengeBody);
    }

    private void startAuthSync() {
        LogUtils.t(TAG, "to authSync");
        // Listeners see 2 before any early exit, so a missing token gives them 2 and then 3.
        setState(2);
        UserToken userToken = BaseApplication.fromContext(BaseApplication.getAppContext()).getUserToken();
        if (userToken == null) {
            setState(3);
            return;
        }
        DeviceProto.DeviceEnvelope req = new DeviceProto.DeviceEnvelope();
        // The reply callback is built from this same kind and sequence; sendAuthResult uses
        // sequence 2 for its own exchange.
        req.kind = 1;
        req.sequence = 3;
        CommonProto.ClientInfo clientInfo = new CommonProto.ClientInfo();
        clientInfo.clientType = 0;
        clientInfo.osVersion = Build.VERSION.SDK_INT;
        byte[] encryptUserId = {};
        // If encryption throws, the request still goes out with an empty encryptedUserId next to
        // the plain userId.
        try {
            encryptUserId = DeviceAesCrypt.encrypt(btAesKey, String.valueOf(userToken.userID));
        } catch (Exception e) {
            e.printStackTrace();
        }
        AuthProto.AuthRequest request = new AuthProto.AuthRequest();
        request.encryptedUserId = encryptUserId;
        request.userId = userToken.userID;
        request.clientInfo = clientInfo;
        AuthProto.Authentication authentication = new AuthProto.Authentication();
        authentication.setRequest(request);
        req.setAuthentication(authentication);

        connection.send(2, MessageNano.toByteArray(req), true, new BleCallback(req.kind, req.sequence) {
            @Override
            public void onFailure(int status, DeviceProto.DeviceEnvelope resp) {
                LogUtils.t(TAG, "authSync fail:" + status + (resp != null ? (" p:" + JSON.toJSONString(resp)) : ""));
                setState(3);
            }

            @Override
            public void onSuccess(DeviceProto.DeviceEnvelope resp) {
                // There are three outcomes. A challenge starts the server round trip, an error
                // means state 3, and a reply with neither is taken as acceptance of the current
                // key.
                if (resp.getAuthentication() != null && resp.getAuthentication().getChallenge() != null) {
                    startAuth(resp.getAuthentication().getChallenge());
                } else if (resp.getAuthentication() != null && resp.getAuthentication().getError() != null) {
                    int errorCode = resp.getAuthentication().getError().errorCode;
                    setState(3);
                } else {
                    // The key goes onto the connection before state 4, so listeners reacting to
                    // ready already have it in place.
                    connection.setAesKey(btAesKey);
                    setState(4);
                }
            }
        });
    }

    private void onConnected() {
        // The order is: reset the connection, then watch the link so a drop during authentication
        // is seen, then become current (which disconnects any other current device), then
        // authenticate.
        connection.onReset();
        registerConnectStatusListener();
        BleDeviceManager.getInstance().setCurrentModel(this);
        startAuthSync();
    }

    private void sendAuthResult(AuthChallengeResponse authChallengeResponse) {
        LogUtils.t(TAG, "sendAuthResult");
        DeviceProto.DeviceEnvelope req = new DeviceProto.DeviceEnvelope();
        req.kind = 1;
        req.sequence = 2;
        CommonProto.ClientInfo clientInfo = new CommonProto.ClientInfo();
        clientInfo.clientType = 0;
        clientInfo.osVersion = Build.VERSION.SDK_INT;
        AuthProto.AuthChallengeBody challengeBody = new AuthProto.AuthChallengeBody();
        // The server's answer is decoded as DEFAULT Base64, while startAuth encodes outbound bytes
        // as URL_SAFE.
        challengeBody.response = Base64.decode(authChallengeResponse.getChallengeRespBody(), Base64.DEFAULT);
        challengeBody.clientInfo = clientInfo;
        AuthProto.Authentication authentication = new AuthProto.Authentication();
        authentication.setChallenge(challengeBody);
        req.setAuthentication(authentication);

        connection.send(2, MessageNano.toByteArray(req), true, new BleCallback(req.kind, req.sequence) {
            @Override
            public void onFailure(int status, DeviceProto.DeviceEnvelope resp) {
                LogUtils.t(TAG, "sendAuthResult fail:" + status + (resp != null ? (" p:" + JSON.toJSONString(resp)) : ""));
                setState(3);
            }

            @Override
            public void onSuccess(DeviceProto.DeviceEnvelope resp) {
                if (resp.getAuthentication() != null && resp.getAuthentication().getError() != null) {
                    setState(3);
                    return;
                }
                // The server-issued key replaces the old one in memory and on the connection. It
                // is saved only if DeviceManager still has a record for deviceId, and state 4
                // follows either way.
                btAesKey = authChallengeResponse.getBtAesKey();
                connection.setAesKey(btAesKey);
                DeviceManager manager = DeviceManager.getInstance(BaseApplication.getAppContext());
                DBDevice device = manager.getDevice(deviceId);
                if (device != null) {
                    device.setBtAesKey(btAesKey);
                    manager.saveDevice(device);
                }
                setState(4);
            }
        });
    }

    private BluetoothConnectStateListener connectStateListener = new BluetoothConnectStateListener() {
        @Override
        public void onConnectStateChanged(String mac, int status) {
            if (mac == null || !mac.equals(BleDeviceModel.this.mac)) {
                return;
            }
            // 2 means the GATT link is connected
            boolean isAdd = status == 2;
            // States above 1 count as linked. When the report agrees with that, nothing changes,
            // except that a not-connected report during state 1 resets to 0. For example, state 4
            // with status 0 disagrees and goes on below, while state 4 with status 2 agrees and
            // returns.
            if (isAdd == (state > 1)) {
                LogUtils.s(String.format("%s ble onConnectStatusChanged is same :%s,%b,status==%d",
                        TAG, mac, isAdd, state));
                if (state == 1) {
                    setState(0);
                }
                return;
            }
            LogUtils.t(TAG, String.format("ble onConnectStatusChanged:%s,%b", mac, isAdd));
            // On disagreement only status 0 resets. A connected report while at 0 or 1 changes
            // nothing here, and neither do statuses other than 0 and 2.
            if (status == 0) {
                setState(0);
            }
        }
    };

    public void addListener(ConnectionListener listener) {
        // Null entries and an earlier registration of the same instance are removed first, so each
        // listener is called once per change however often it is added.
        for (ConnectionListener oldListener : listeners){
            if (oldListener == null || oldListener == listener){
                listeners.remove(oldListener);
            }
        }
        listeners.add(listener);
    }

    public void release(){
    }

    public void clearListeners() {
        // Removes every non-null listener; null entries stay.
        for (ConnectionListener listener : listeners){
            if(listener != null ){
                listeners.remove(listener);
            }
        }
    }

    public void connect() {
        // Only a disconnected model opens a link. From 3 the existing link is reused to retry
        // authentication, and in states 1, 2 and 4 this call does nothing.
        if (state == 0) {
            setState(1);
            BluetoothManager.get().connectBle(mac, false, BleConfig.CONNECT_OPTIONS, new BleResponse<BluetoothGatt>() {
                @Override
                public void onResponse(BluetoothGatt bluetoothGatt) {
                    LogUtils.t(TAG, "response onConnectSuccess,addConnectStatusChangeListener");
                    onConnected();
                }

                @Override
                public void onFailed(int status) {
                    LogUtils.t(TAG, "response onConnectFailure,status==" + status);
                    // Two status codes get their own error log; every failure, whatever its code,
                    // ends in state 0.
                    if (status == 0x16) {
                        LogUtils.e(TAG, "GATT_CONN_TERMINATE_LOCAL_HOST \n 手表端拒绝连接！");
                    } else if (status == 0x13) {
                        LogUtils.e(TAG, "GATT_CONN_TERMINATE_LOCAL_HOST \n 手机端拒绝连接！");
                    }
                    setState(0);
                }
            });
        } else if (state == 3) {
            startAuthSync();
        }
    }

    public void disconnect3() {
        // State 0 comes first, so listeners hear of the disconnect and pending work is cancelled.
        // The link watcher is removed before the disconnect request, so the resulting drop is not
        // handled again. The disconnect result is ignored.
        setState(0);
        unregisterConnectStatusListener();
        if (connection != null) {
            connection.clearAll();
        }
        BluetoothManager.get().disconnect(mac, new BleResponse<Void>() {
            @Override
            public void onResponse(Void aVoid) {
            }

            @Override
            public void onFailed(int status) {
            }
        });
    }

    /**
     * Treats the given connection as already authenticated, with no auth exchange. The field is
     * replaced before listeners see 4. Making it current disconnects any other device.
     */
    public void setConnection(PowerStationBleConnection connection) {
        this.connection = connection;
        setState(4);
        registerConnectStatusListener();
        BleDeviceManager.getInstance().setCurrentModel(this);
    }

    public void removeListener(ConnectionListener listener) {
        // Like addListener, this also purges null entries, and it may be called from inside
        // onStateChanged.
        for (ConnectionListener oldListener : listeners){
            if (oldListener == null || oldListener == listener) {
                listeners.remove(oldListener);
            }
        }
    }

    public int getState() {
        return state;
    }

    private void registerConnectStatusListener() {
        BluetoothManager.get().addConnectStatusListener(mac, connectStateListener);
    }

    private void unregisterConnectStatusListener() {
        BluetoothManager.get().removeConnectStatusListener(mac, connectStateListener);
    }

    public String getDeviceId() {
        return deviceId;
    }
}
