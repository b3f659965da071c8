/*
 * Test screen that runs the BLE authentication handshake with a power station. After the
 * connection opens, the status request and the auth-start request go to the device. The device's
 * challenge is then sent to the server through ChallengeAuth, and the server's answer goes back to
 * the device. On acceptance the AES key from the server is installed on the connection. Each step
 * starts the next only from its success callback. Any failure shows a snack and dismisses the
 * progress dialog opened at connect time.
 */
package com.mibetro.powerstation;

import android.bluetooth.BluetoothGatt;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;

import callback.ResultCallback;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.powerstation.ble.BleCallback;
import com.mibetro.powerstation.ble.BleConfig;
import com.mibetro.powerstation.ble.PowerStationBleConnection;
import com.mibetro.powerstation.interactor.offlineDeviceApi.ChallengeAuth;
import com.mibetro.powerstation.model.AuthChallengeResponse;
import com.mibetro.powerstation.protobuf.nano.AuthProto;
import com.mibetro.powerstation.protobuf.nano.CommonProto;
import com.mibetro.powerstation.protobuf.nano.DeviceProto;
import com.google.protobuf.nano.MessageNano;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

public class CMDTestActivity extends BaseProjectActivity {

    /**
     * Reused across connects to the same MAC, replaced when the MAC differs.
     */
    private PowerStationBleConnection bleDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_activity_ota_test);
    }

    /**
     * A case-insensitive MAC compare decides reuse, and the MAC is uppercased for
     * BluetoothManager. The progress dialog stays up through the chained requests and is dismissed
     * by whichever step ends the chain.
     */
    private void connectBle3(String mac) {
        showDefaultProgressDialog();
        if (bleDevice != null && !bleDevice.getMac().equalsIgnoreCase(mac)) {
            bleDevice.release();
            bleDevice = null;
        }
        if (bleDevice == null) {
            bleDevice = new PowerStationBleConnection(mac);
        }
        BluetoothManager.get().connectBle(mac.toUpperCase(), false, BleConfig.CONNECT_OPTIONS, new BleResponse<BluetoothGatt>() {
            @Override
            public void onResponse(BluetoothGatt bluetoothGatt) {
                showSnack("connect success");
                bleDevice.onConnected();
                requestAuthStatus();
            }

            @Override
            public void onFailed(int i) {
                showSnack("connect fail");
                dismissProgressDialog();
            }
        });
    }

    /**
     * Sequence 0 with no body. A present authentication part moves on to requestAuthStart whether
     * or not the device reports itself bound; its absence ends the chain.
     */
    private void requestAuthStatus() {
        DeviceProto.DeviceEnvelope request = new DeviceProto.DeviceEnvelope();
        request.kind = 1;
        request.sequence = 0;
        // Each BleCallback is given the request's kind and sequence; the leading 3 and the true
        // flag are the same for all three sends in this class.
        bleDevice.send(3, MessageNano.toByteArray(request), true, new BleCallback(request.kind, request.sequence) {
            @Override
            public void onFailure(int errorCode, DeviceProto.DeviceEnvelope msg) {
                showSnack("authStatus request fail");
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(DeviceProto.DeviceEnvelope result) {
                if (result.getAuthentication() != null) {
                    if (result.getAuthentication().getAuthStatus() == true) {
                        showSnack("have bound");
                    } else {
                        showSnack("not bound");
                    }
                    requestAuthStart();
                } else {
                    showSnack("authStatus request fail");
                    dismissProgressDialog();
                }
            }
        });
    }

    /**
     * Sequence 1 carries the signed-in user's ID; this send adds a 30000 argument that the other
     * sends omit.
     */
    private void requestAuthStart() {
        DeviceProto.DeviceEnvelope request = new DeviceProto.DeviceEnvelope();
        request.kind = 1;
        request.sequence = 1;
        AuthProto.AuthRequest authStartBody = new AuthProto.AuthRequest();
        authStartBody.userId = BaseApplication.fromContext(this).getUserToken().userID;
        AuthProto.Authentication authentication = new AuthProto.Authentication();
        authentication.setRequest(authStartBody);
        request.setAuthentication(authentication);
        bleDevice.send(3, MessageNano.toByteArray(request), true, new BleCallback(request.kind, request.sequence) {
            @Override
            public void onFailure(int errorCode, DeviceProto.DeviceEnvelope msg) {
                // 1 is reported on timeout
                if (errorCode == 1) {
                    showSnack("authStart request timeout");
                } else {
                    showSnack("authStart request fail");
                }
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(DeviceProto.DeviceEnvelope result) {
                // An error with code 0 is treated as rejection by the user and stops here; an
                // error with any other code falls through to the challenge check.
                if (result.getAuthentication() != null
                        && result.getAuthentication().getError() != null) {
                    if (result.getAuthentication().getError().errorCode == 0) {
                        showSnack("authStart user reject");
                        dismissProgressDialog();
                        return;
                    }
                }
                // A challenge must be present to continue; otherwise the start is reported as
                // failed.
                if (result.getAuthentication() != null
                        && result.getAuthentication().getChallenge() != null) {
                    requestChallengeAuth(result.getAuthentication().getChallenge());
                } else {
                    showSnack("authStart request fail");
                    dismissProgressDialog();
                }
            }
        }, 30000);
    }

    /**
     * Hands the device MAC, the challenge's deviceId and its response bytes, Base64 encoded with
     * the URL_SAFE flag, to ChallengeAuth; a null result is handled like an error.
     */
    private void requestChallengeAuth(AuthProto.AuthChallengeBody challenge) {
        new ChallengeAuth(this, new ResultCallback<AuthChallengeResponse>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                showSnack("challengeAuth request fail");
                dismissProgressDialog();
            }

            @Override
            public void onResponse(AuthChallengeResponse result) {
                if (result != null) {
                    sendAuthResponse(result);
                } else {
                    showSnack("challengeAuth request fail");
                    dismissProgressDialog();
                }
            }
        }).requestChallengeAuth(bleDevice.getMac(), challenge.deviceId,
                Base64.encodeToString(challenge.response, Base64.URL_SAFE),
                null);
    }

    /**
     * Step 4, sequence 2. The server's reply body is Base64 decoded with default flags and sent
     * back with client type 0 and the SDK level.
     */
    private void sendAuthResponse(AuthChallengeResponse challengeResponse) {
        DeviceProto.DeviceEnvelope request = new DeviceProto.DeviceEnvelope();
        request.kind = 1;
        request.sequence = 2;
        CommonProto.ClientInfo clientInfo = new CommonProto.ClientInfo();
        clientInfo.clientType = 0;
        clientInfo.osVersion = Build.VERSION.SDK_INT;
        AuthProto.AuthChallengeBody authChallengeBody = new AuthProto.AuthChallengeBody();
        authChallengeBody.response = Base64.decode(
                challengeResponse.getChallengeRespBody(),
                Base64.DEFAULT);
        authChallengeBody.clientInfo = clientInfo;
        AuthProto.Authentication authentication = new AuthProto.Authentication();
        authentication.setChallenge(authChallengeBody);
        request.setAuthentication(authentication);
        bleDevice.send(3, MessageNano.toByteArray(request), true, new BleCallback(request.kind, request.sequence) {
            @Override
            public void onFailure(int errorCode, DeviceProto.DeviceEnvelope msg) {
                showSnack("auth result request fail");
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(DeviceProto.DeviceEnvelope result) {
                // Any error part in the reply is a failure. Only otherwise is the AES key from the
                // server response installed on the connection, and the dialog is dismissed in both
                // cases.
                if (result.getAuthentication() != null
                        && result.getAuthentication().getError() != null) {
                    showSnack("auth result request fail");
                } else {
                    bleDevice.setAesKey(challengeResponse.getBtAesKey());
                    showSnack("auth result request success");
                }
                dismissProgressDialog();
            }
        });
    }
}
