/*
 * Connects to a BLE device by its MAC through the shared BluetoothManager, then hands control to a
 * subclass's processStep1 to run an authentication exchange over the token and auth
 * characteristics. Subclasses build that exchange from the helpers here: they register a
 * notification response, enable notifications, read and write, and arm timeouts on mHandler, whose
 * messages come back through processMessage. verifySuccess ends a good exchange: it reads the
 * firmware version, reports success, passes mToken to the listener and tears down notifications.
 * cancel tears everything down and disconnects. connect must run before any step, because it sets
 * mCallback, which every later callback dereferences.
 */
package com.xiaomi.miot.core.bluetooth.ble.connect;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.common.util.ByteUtil;
import com.xiaomi.miot.ble.BluetoothConstants;
import com.xiaomi.miot.ble.security.BLECipher;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.callback.ConnectCallback;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import java.util.UUID;

public abstract class BaseConnector implements Connector {
    final String mMac;
    final int mProductId;
    /**
     * May be null at construction and replaced by a subclass during the exchange. Its value when
     * verifySuccess's read returns is the token handed to the listener.
     */
    byte[] mToken;
    /**
     * Set only in connect, so it is null until connect is called.
     */
    ConnectCallback mCallback;

    /**
     * Set only after an enable succeeds, so a disable request is sent only for a notification that
     * was actually opened.
     */
    private boolean mTokenNotificationOpened;
    private boolean mAuthNotificationOpened;
    /**
     * The response this connector currently has attached to each characteristic. It is kept so it
     * can be removed before a replacement is added and again on teardown.
     */
    private BleResponse<byte[]> mTokenNotificationResponse;
    private BleResponse<byte[]> mAuthNotificationResponse;
    private Listener mListener;
    /**
     * Delivers messages on the main thread. Subclasses post delayed timeout messages here and test
     * hasMessages to tell which phase an incoming notification belongs to.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            processMessage(msg);
        }
    };

    /**
     * Volatile so that a cancel made on another thread is seen by callbacks that check isCanceled.
     */
    private volatile boolean mCanceled;

    /**
     * 构造方法
     *
     * @param productId 要连接的设备的ProductId
     * @param mac       要连接的设备的mac地址
     */
    public BaseConnector(int productId, String mac, byte[] token) {
        mTokenNotificationOpened = false;
        mAuthNotificationOpened = false;
        mCanceled = false;
        mProductId = productId;
        mMac = mac;
        mToken = token;
    }

    /**
     * On success the listener gets the GATT object before onConnectSuccess, and then the
     * subclass's first step runs. On failure only onConnectFailure is called and no step runs.
     */
    public void connect(ConnectCallback callback) {
        mCallback = callback;

        BluetoothManager.get().connectMiBle(mMac, new BleResponse<BluetoothGatt>() {
            @Override
            public void onResponse(BluetoothGatt bluetoothGatt) {
                if (mListener != null) {
                    mListener.onBluetoothGattReady(bluetoothGatt);
                }
                mCallback.onConnectSuccess();
                BaseConnector.this.processStep1();
            }

            @Override
            public void onFailed(int errorCode) {
                mCallback.onConnectFailure(errorCode);
            }
        });
    }

    /**
     * Returns true only if the manager accepts the notification callback and then the add
     * succeeds. If registration fails, the existing response is left untouched. If the add fails,
     * the previous response has already been removed and the field is null.
     */
    final boolean registerTokenNotificationResponse(BleResponse<byte[]> response) {
        BluetoothManager bluetoothManager = BluetoothManager.get();

        if (!bluetoothManager.registerNotificationCallback(mMac, BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_TOKEN)) {
            return false;
        }

        // Drops any earlier response first, so at most one of this connector's responses stays
        // attached to the token characteristic.
        removeTokenNotificationResponse();

        if (!BluetoothManager.get().addNotificationResponse(mMac, BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_TOKEN, response)) {
            return false;
        }

        mTokenNotificationResponse = response;
        return true;
    }

    /**
     * Same contract as the token variant, applied to the auth characteristic.
     */
    final boolean registerAuthNotificationResponse(BleResponse<byte[]> response) {
        BluetoothManager bluetoothManager = BluetoothManager.get();

        if (!bluetoothManager.registerNotificationCallback(mMac, BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_AUTH)) {
            return false;
        }
        removeAuthNotificationResponse();

        if (!BluetoothManager.get().addNotificationResponse(mMac, BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_AUTH, response)) {
            return false;
        }

        mAuthNotificationResponse = response;
        return true;
    }

    /**
     * The caller's response may be null. If enabling fails, the registered response is detached so
     * it receives no data, and the error is passed on.
     */
    final void enableTokenNotification(final BleResponse<Void> response) {
        BluetoothManager.get().enableNotification(mMac, BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_TOKEN, new BleResponse<Void>() {
            @Override
            public void onResponse(Void aVoid) {
                mTokenNotificationOpened = true;
                if (response != null) {
                    response.onResponse(aVoid);
                }
            }

            @Override
            public void onFailed(int errorCode) {
                removeTokenNotificationResponse();
                if (response != null) {
                    response.onFailed(errorCode);
                }
            }
        });
    }

    /**
     * Clears the flag before the request, so repeated calls send at most one disable. The outcome
     * is ignored.
     */
    private void disableTokenNotification() {
        if (!mTokenNotificationOpened) {
            return;
        }

        mTokenNotificationOpened = false;
        BluetoothManager.get().disableNotification(mMac, BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_TOKEN, new BleResponse<Void>() {
            @Override
            public void onResponse(Void aVoid) {

            }

            @Override
            public void onFailed(int errorCode) {

            }
        });
    }

    final void enableAuthNotification(final BleResponse<Void> response) {
        BluetoothManager.get().enableNotification(mMac, BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_AUTH, new BleResponse<Void>() {
            @Override
            public void onResponse(Void aVoid) {
                mAuthNotificationOpened = true;
                if (response != null) {
                    response.onResponse(aVoid);
                }
            }

            @Override
            public void onFailed(int errorCode) {
                removeAuthNotificationResponse();
                if (response != null) {
                    response.onFailed(errorCode);
                }
            }
        });
    }

    /**
     * Mirrors the token variant for the auth characteristic.
     */
    private void disableAuthNotification() {
        if (!mAuthNotificationOpened) {
            return;
        }

        mAuthNotificationOpened = false;
        BluetoothManager.get().disableNotification(mMac, BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_AUTH, new BleResponse<Void>() {
            @Override
            public void onResponse(Void aVoid) {

            }

            @Override
            public void onFailed(int errorCode) {

            }
        });
    }

    /**
     * Removes responses before disabling, so no late notification reaches a subclass callback
     * after teardown. A second call does nothing, since each step checks its field or flag.
     */
    private void disableAllNotifications() {
        removeTokenNotificationResponse();
        removeAuthNotificationResponse();
        disableTokenNotification();
        disableAuthNotification();
    }

    private void removeTokenNotificationResponse() {
        if (mTokenNotificationResponse != null) {
            BluetoothManager.get().removeNotificationResponse(mMac, BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_TOKEN, mTokenNotificationResponse);
            mTokenNotificationResponse = null;
        }
    }

    private void removeAuthNotificationResponse() {
        if (mAuthNotificationResponse != null) {
            BluetoothManager.get().removeNotificationResponse(mMac, BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_AUTH, mAuthNotificationResponse);
            mAuthNotificationResponse = null;
        }
    }

    /**
     * Binds the read to this connector's MAC.
     */
    final void read(UUID uuid, UUID subUuid, final BleResponse<byte[]> response) {
        BluetoothManager.get().read(mMac, uuid, subUuid, response);
    }

    final void write(UUID uuid, UUID subUuid, byte[] byteValue, BleResponse<Void> response) {
        BluetoothManager.get().write(mMac, uuid, subUuid, byteValue, response);
    }

    /**
     * The read starts first and notifications are disabled without waiting for it. The success
     * callback and the listener's token fire only when the read returns.
     */
    final void verifySuccess() {
        // 认证成功
        read(BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_FIRMWARE_VERSION, new BleResponse<byte[]>() {
            @Override
            public void onResponse(byte[] data) {
                byte[] encryptedData = ByteUtil.cutAfterBytes(BLECipher.encrypt(mToken, data), (byte) 0);
                String dataStr = new String(encryptedData);
                mCallback.onVerifySuccess();

                if (mListener != null) {
                    mListener.onTokenReady(mToken);
                }
            }

            @Override
            public void onFailed(int errorCode) {
                // Any read failure is reported as -7, whatever errorCode is.
                mCallback.onVerifyFailure(-7);
            }
        });
        disableAllNotifications();
    }

    @Override
    public void registerListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Runs only once per connector. Teardown order is: detach and disable notifications, drop
     * every pending handler message (a null token removes all) so no timeout fires, then
     * disconnect, ignoring the result.
     */
    @Override
    public void cancel() {
        if (mCanceled) {
            return;
        }
        mCanceled = true;
        disableAllNotifications();
        mHandler.removeCallbacksAndMessages(null);
        BluetoothManager.get().disconnect(mMac, new BleResponse<Void>() {
            @Override
            public void onResponse(Void response) {
            }

            @Override
            public void onFailed(int errorCode) {
            }
        });
    }

    @Override
    public boolean isCanceled() {
        return mCanceled;
    }

    /**
     * Called once each time the GATT connection succeeds.
     */
    protected abstract void processStep1();

    /**
     * Receives every message posted to mHandler, on the main thread.
     */
    protected abstract void processMessage(Message msg);
}
