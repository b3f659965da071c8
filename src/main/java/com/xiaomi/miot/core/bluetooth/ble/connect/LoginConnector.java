/*
 * Logs in to a device with a token already held. It attaches a token-notification response and
 * enables notifications. It then writes SESSION_START to the auth characteristic and arms a 15 s
 * tick timeout. The first notification while that timeout is pending carries a tick, which is
 * mixed into a session key. SESSION_END, encrypted with that key, is then written to the token
 * characteristic under a confirm timeout. The next notification must decode to SESSION_CONFIRM to
 * reach verifySuccess. The pending handler message marks the phase, so notifications that arrive
 * with neither message pending are ignored.
 */
package com.xiaomi.miot.core.bluetooth.ble.connect;

import android.os.Message;

import com.xiaomi.common.util.ByteUtil;
import com.xiaomi.miot.ble.BluetoothConstants;
import com.xiaomi.miot.ble.security.BLECipher;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import java.util.Arrays;

public class LoginConnector extends BaseConnector {
    /**
     * Command words, each turned into bytes with ByteUtil.fromInt before writing or comparing.
     */
    private static final int SESSION_START = -851198976;
    private static final int SESSION_CONFIRM = 916084937;
    private static final int SESSION_END = -1816155127;
    /**
     * Both the minimum tick length accepted and the number of leading key bytes the tick alters.
     */
    private static final int TICK_LEN = 4;
    private static final int MSG_NOTIFY_TICK_TIMEOUT = 1;
    private static final int MSG_NOTIFY_CONFIRM_TIMEOUT = 2;

    /**
     * Session key, set in the tick phase and read in the confirm phase.
     */
    private byte[] mEncryptKey;

    /**
     * 构造方法
     *
     * @param productId 要连接的设备的ProductId
     * @param mac       要连接的设备的mac地址
     * @param token     token
     */
    public LoginConnector(int productId, String mac, byte[] token) {
        super(productId, mac, token);
    }

    @Override
    protected void processStep1() {
        boolean result = registerTokenNotificationResponse(new BleResponse<byte[]>() {
            @Override
            public void onResponse(byte[] data) {
                if (isCanceled()) {
                    return;
                }
                // A pending tick timeout means this notification is the tick answering
                // SESSION_START.
                if (mHandler.hasMessages(MSG_NOTIFY_TICK_TIMEOUT)) {
                    // connect
                    mHandler.removeMessages(MSG_NOTIFY_TICK_TIMEOUT);
                    // A null or short tick fails with -4 and leaves the session key unset.
                    if (data == null || data.length < TICK_LEN) {
                        mCallback.onVerifyFailure(-4);
                        return;
                    }
                    byte[] tick = BLECipher.encrypt(mToken, data);
                    // The key is a copy, so mToken stays unchanged. Example: a token starting 10
                    // 20 30 40 and an encrypted tick starting 01 02 03 04 give a key starting 11
                    // 22 33 44, with the remaining bytes as in the token. mToken needs at least
                    // TICK_LEN bytes.
                    mEncryptKey = Arrays.copyOfRange(mToken, 0, mToken.length);
                    for (int i = 0; i < TICK_LEN; i++) {
                        mEncryptKey[i] ^= tick[i];
                    }

                    processStep3(BLECipher.encrypt(mEncryptKey, ByteUtil.fromInt(SESSION_END)));
                } else if (mHandler.hasMessages(MSG_NOTIFY_CONFIRM_TIMEOUT)) {
                    // confirm
                    mHandler.removeMessages(MSG_NOTIFY_CONFIRM_TIMEOUT);
                    // The reply goes through BLECipher.encrypt with the session key. Only its
                    // first TICK_LEN bytes are compared, and a mismatch fails with -3.
                    byte[] decrypt = BLECipher.encrypt(mEncryptKey, data);
                    if (ByteUtil.byteEquals(Arrays.copyOfRange(decrypt, 0, TICK_LEN), ByteUtil.fromInt(SESSION_CONFIRM))) {
                        verifySuccess();
                    } else {
                        mCallback.onVerifyFailure(-3);
                    }
                }
            }

            @Override
            public void onFailed(int errorCode) {

            }
        });

        // If registration fails, notifications are never enabled and the exchange stops with -2.
        if (!result) {
            mCallback.onVerifyFailure(-2);
            return;
        }

        // SESSION_START is written only after notifications are on, so the tick cannot arrive
        // unheard.
        enableTokenNotification(new BleResponse<Void>() {
            @Override
            public void onResponse(Void response) {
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
                mCallback.onVerifyFailure(-2);
            }
        });
    }

    protected void processMessage(Message msg) {
        if (isCanceled()) {
            return;
        }
        // Either timeout becomes -5. Messages arriving after cancel are ignored.
        switch (msg.what) {
            case MSG_NOTIFY_TICK_TIMEOUT:
                // fall through
            case MSG_NOTIFY_CONFIRM_TIMEOUT:
                mCallback.onVerifyFailure(-5);
            default:
                break;
        }
    }

    /**
     * The write result is ignored. The tick timeout, not the write callback, is what ends this
     * phase.
     */
    private void processStep2() {
        write(BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_AUTH, ByteUtil.fromInt(SESSION_START), new BleResponse<Void>() {
            @Override
            public void onResponse(Void aVoid) {

            }

            @Override
            public void onFailed(int errorCode) {

            }
        });
        // Removing before sending leaves exactly one pending tick timeout, 15000 ms out.
        mHandler.removeMessages(MSG_NOTIFY_TICK_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(MSG_NOTIFY_TICK_TIMEOUT, 15000);
    }

    private void processStep3(byte[] sessionEndPacket) {
        write(BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_TOKEN, sessionEndPacket, new BleResponse<Void>() {
            @Override
            public void onResponse(Void aVoid) {

            }

            @Override
            public void onFailed(int errorCode) {

            }
        });
        // The confirm timeout replaces any earlier one and also marks the confirm phase for the
        // notification handler.
        mHandler.removeMessages(MSG_NOTIFY_CONFIRM_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(MSG_NOTIFY_CONFIRM_TIMEOUT, 15000);
    }

}
