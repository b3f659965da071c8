/*
 * Drives one registration. The constructor gets a connector from the subclass, listens to it and
 * creates a binder. Register hands the callback to the connector. When GATT is ready, the registry
 * records whether server binding is needed, and subclasses later either report success or call
 * bind with the stored callback. Cancel stops both the connector and the binder.
 */
package com.xiaomi.miot.core.bluetooth.ble.register;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import androidx.annotation.NonNull;

import com.xiaomi.miot.ble.BluetoothConstants;
import com.xiaomi.miot.core.bluetooth.ble.callback.RegisterCallback;
import com.xiaomi.miot.core.bluetooth.ble.connect.Connector;

import java.util.List;

public abstract class BaseRegistry implements Registry, Connector.Listener {
    private Connector mConnector;
    private Binder mBinder;
    /**
     * Stays true until GATT readiness reports otherwise, so a token that arrives earlier leads to
     * binding.
     */
    private boolean mNeedBindToServer = true;
    RegisterCallback mCallback;
    private volatile boolean mCanceled = false;

    /**
     * The abstract getConnector runs during construction, before any subclass fields are
     * initialised.
     */
    BaseRegistry(int productId, String mac, String name) {
        mConnector = getConnector(productId, mac);
        mConnector.registerListener(this);
        mBinder = new RealBinder(productId, mac, name);
    }

    @NonNull
    protected abstract Connector getConnector(int productId, String mac);

    @Override
    public boolean isCanceled() {
        return mCanceled;
    }

    @Override
    public void cancel() {
        // The flag makes every cancel after the first do nothing.
        if (!mCanceled) {
            mCanceled = true;
            mConnector.cancel();
            mBinder.cancel();
        }
    }

    @Override
    public void register(RegisterCallback callback) {
        // Kept so that bind can pass the same callback to the binder later.
        mCallback = callback;
        mConnector.connect(callback);
    }

    @Override
    public void onBluetoothGattReady(BluetoothGatt gatt) {
        mNeedBindToServer = checkNeedBindToServer(gatt);
    }

    // Binding to the server is needed only when both the SN and beacon key characteristics exist
    private boolean checkNeedBindToServer(BluetoothGatt gatt) {
        if (gatt != null) {
            BluetoothGattService service = gatt.getService(BluetoothConstants.MISERVICE);
            if (service != null) {
                List<BluetoothGattCharacteristic> characteristicList = service.getCharacteristics();
                int bindChCount = 0;
                for (BluetoothGattCharacteristic ch : characteristicList) {
                    if (ch.getUuid().equals(BluetoothConstants.CHARACTERISTIC_SN) || ch.getUuid().equals(BluetoothConstants.CHARACTERISTIC_BEACONKEY)) {
                        // Returns on the second match. A null gatt or a missing service gives
                        // false.
                        if (++bindChCount == 2) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    boolean shouldBindToServer() {
        return mNeedBindToServer;
    }

    void bind(byte[] token) {
        mBinder.bind(token, this, mCallback);
    }
}
