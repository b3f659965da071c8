/*
 * Binds a device that has no token yet. It writes SESSION_START to the auth characteristic, and
 * once that write succeeds it attaches a token-notification response and enables notifications. It
 * then generates a fresh token, writes it encrypted with mixA to the token characteristic, and
 * arms a 15 s timeout. The device's reply is passed through encrypt with mixA and then mixB, and
 * must equal the generated token. After that, SESSION_END encrypted with the token is written, and
 * verifySuccess runs once the write is acknowledged. Failures: -1 start write, -2 notification
 * setup, -3 mismatch, -5 timeout, -6 end write.
 */
package com.xiaomi.miot.core.bluetooth.ble.connect;

import android.os.Message;

import com.xiaomi.common.util.ByteUtil;
import com.xiaomi.miot.ble.BluetoothConstants;
import com.xiaomi.miot.ble.security.BLECipher;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

public class SecurityConnector extends BaseConnector {
    private static final int SESSION_START = -561657200;
    private static final int SESSION_END = -95114350;
    private static final int MSG_NOTIFY_TIMEOUT = 1;

    /**
     * 构造方法
     *
     * @param productId 要连接的设备的ProductId
     * @param mac       要连接的设备的mac地址
     */
    public SecurityConnector(int productId, String mac) {
        // No token is held yet. mToken stays null until processStep3 creates one.
        super(productId, mac, null);
    }

    @Override
    protected void processStep1() {
        // Only a successful write moves on to notification setup. A failed write reports -1.
        write(BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_AUTH, ByteUtil.fromInt(SESSION_START), new BleResponse<Void>() {
            @Override
            public void onResponse(Void aVoid) {
                if (isCanceled()) {
                    return;
                }
                processStep2();
            }

            @Override
            public void onFailed(int errorCode) {
                if (isCanceled()) {
                    return;
                }
                mCallback.onVerifyFailure(-1);
            }
        });
    }

    protected void processMessage(Message msg) {
        if (isCanceled()) {
            return;
        }
        if (msg.what == MSG_NOTIFY_TIMEOUT) {
            mCallback.onVerifyFailure(-5);
        }
    }

    private void processStep2() {
        boolean result = registerTokenNotificationResponse(new BleResponse<byte[]>() {
            @Override
            public void onResponse(byte[] tokenB) {
                if (isCanceled()) {
                    return;
                }
                // Replies are accepted only while the timeout is pending, that is after
                // processStep3 has written the token. Any other notification is ignored.
                if (mHandler.hasMessages(MSG_NOTIFY_TIMEOUT)) {
                    mHandler.removeMessages(MSG_NOTIFY_TIMEOUT);
                    // Both mix keys come from the MAC and product id alone. The reply is encrypted
                    // with mixA, that result with mixB, and the output is compared with the token.
                    byte[] mixA = BLECipher.mixA(mMac, mProductId);
                    byte[] mixB = BLECipher.mixB(mMac, mProductId);
                    byte[] tokenA = BLECipher.encrypt(mixA, tokenB);
                    byte[] encryptedToken = BLECipher.encrypt(mixB, tokenA);

                    if (ByteUtil.byteEquals(encryptedToken, mToken)) {
                        processStep4();
                    } else {
                        //auth fail
                        mCallback.onVerifyFailure(-3);
                    }
                }
            }

            @Override
            public void onFailed(int errorCode) {

            }
        });

        if (!result) {
            mCallback.onVerifyFailure(-2);
            return;
        }

        // The token is written only after notifications are on, so the reply cannot be missed.
        enableTokenNotification(new BleResponse<Void>() {
            @Override
            public void onResponse(Void response) {
                if (isCanceled()) {
                    return;
                }
                processStep3();
            }

            @Override
            public void onFailed(int errorCode) {
                if (isCanceled()) {
                    return;
                }
                mCallback.onVerifyFailure(-2);
            }
        });
    }

    private void processStep3() {
        // The fresh token replaces mToken. It is what processStep4 encrypts with, and what
        // verifySuccess gives to the listener.
        mToken = BLECipher.generateToken();
        byte[] tokenA = BLECipher.encrypt(BLECipher.mixA(mMac, mProductId), mToken);
        write(BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_TOKEN, tokenA, new BleResponse<Void>() {
            @Override
            public void onResponse(Void aVoid) {

            }

            @Override
            public void onFailed(int errorCode) {

            }
        });
        // Arms one 15000 ms timeout, which also marks that a reply is now expected.
        mHandler.removeMessages(MSG_NOTIFY_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(MSG_NOTIFY_TIMEOUT, 15000);
    }

    /**
     * verifySuccess runs only after the device acknowledges the SESSION_END write.
     */
    private void processStep4() {
        byte[] sessionEndPacket = ByteUtil.fromInt(SESSION_END);

        byte[] encrypted = BLECipher.encrypt(mToken, sessionEndPacket);
        // The packet is encrypted with the new token itself rather than a mix key.
        write(BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_TOKEN, encrypted, new BleResponse<Void>() {
            @Override
            public void onResponse(Void aVoid) {
                if (isCanceled()) {
                    return;
                }
                verifySuccess();
            }

            @Override
            public void onFailed(int errorCode) {
                if (isCanceled()) {
                    return;
                }
                //write session end fail
                mCallback.onVerifyFailure(-6);
            }
        });
    }

}
