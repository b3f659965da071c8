/*
 * Holds the data for one binding. The product id, MAC and a third string are fixed at
 * construction, and bind stores the token, cancel handle and callback. Helpers turn the stored
 * byte arrays into text and read the product's bind style from ConfigManager.
 */
package com.xiaomi.miot.core.bluetooth.ble.register;

import com.xiaomi.common.util.ByteUtil;
import com.xiaomi.miot.core.bluetooth.ble.Cancelable;
import com.xiaomi.miot.core.bluetooth.ble.callback.RegisterCallback;
import com.xiaomi.miot.core.config.ConfigManager;

public class RealBinder implements Binder {
    private static final int BIND_SUCCESS = -1402883792;
    private static final int BIND_FAILED = -381567184;

    private final int mProductId;
    private final String mMac;
    private final String mSmac;
    private RegisterCallback mCallback;
    private byte[] mToken;
    private Cancelable mCancelable;
    private byte[] mBeaconKey;
    private byte[] mSN;

    RealBinder(int productId, String mac, String smac) {
        mProductId = productId;
        mMac = mac;
        mSmac = smac;
    }

    private int getBindStyle() {
        // Needs ConfigManager to be initialised and the id to be known, because an unknown id
        // returns null and dereferencing it throws.
        return ConfigManager.get().getProductByProductId(mProductId).bt_bind_style;
    }

    private String getBeaconKeyText() {
        return getByteHexText(mBeaconKey);
    }

    private String getByteHexText(byte[] value) {
        // Arrays that ByteUtil reports as empty become an empty string.
        if (ByteUtil.isEmpty(value)) {
            return "";
        } else {
            return ByteUtil.byteToString(value);
        }
    }

    private String getSNText() {
        return getByteText(mSN);
    }

    private String getByteText(byte[] value) {
        if (ByteUtil.isEmpty(value)) {
            return "";
        } else {
            // Decodes the bytes with the platform default charset rather than through ByteUtil.
            return new String(value);
        }
    }

    private String getTokenText() {
        return getByteHexText(mToken);
    }

    @Override
    public void cancel() {
    }

    @Override
    public void bind(byte[] token, Cancelable cancelable, RegisterCallback callback) {
        // Each call replaces the token, handle and callback from any earlier call.
        mToken = token;
        mCancelable = cancelable;
        mCallback = callback;
    }
}
