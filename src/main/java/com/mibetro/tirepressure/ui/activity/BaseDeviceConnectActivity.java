package com.mibetro.tirepressure.ui.activity;

import android.os.Bundle;

import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.tirepressure.manager.BleCallbacks;

/**
 * 包含连接方案的activity
 */
public class BaseDeviceConnectActivity extends BaseDeviceActivity {


    private BleCallbacks connection;

    /** Screens of this kind alive now; they share the device's one session. */
    private static int openScreens;

    public void sendCommand(byte[] value, BleCallbacks.BleResponseCallback<byte[]> responseCallback) {
        // Needs a live connection; after disconnect() the field is null.
        connection.send(value, responseCallback);
    }

    public void disconnect() {
        if (connection != null) {
            LogUtils.e("BaseDeviceConnectActivity", "disconnct ");
            connection.disconnect();
            // Cleared so that repeated disconnect() calls do nothing.
            connection = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.e("BaseDeviceConnectActivity", " onCreate");
        openScreens++;
        // Runs after super.onCreate, which loads the device that getPluginDeviceId() and getConnectKey()
        // read.
        connection = BleCallbacks.connect(this, getPluginDeviceId(), getConnectKey());
    }

    @Override
    protected void onDestroy() {
        // The last screen that shares the session ends it; the screens below still use it.
        if (--openScreens == 0) {
            disconnect();
        }
        super.onDestroy();
    }

}
