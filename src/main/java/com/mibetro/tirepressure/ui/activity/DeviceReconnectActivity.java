/*
 * Reconnects a known device over BLE when the user taps retry. After the Bluetooth permission
 * step, it scans briefly for the device's address. It connects as soon as the address is seen, or,
 * if it never appears, once the scan stops. A successful connect opens DeviceSettingActivity for
 * the same device and closes this page; a failed one shows a message and leaves retry available.
 * The scan callbacks share deviceFound so that one scan starts only one connect.
 */
package com.mibetro.tirepressure.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.BleManager;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import functions.ThrowingRunnable;

/**
 * 胎压重连
 */
public class DeviceReconnectActivity extends BaseDeviceActivity implements View.OnClickListener {
    private static final String LOG_TAG = DeviceReconnectActivity.class.getSimpleName();
    private TextView retryView;

    private void connectDevice() {
        // Ends any scan still running before connecting. After a match, deviceFound is already
        // true, so onSearchStopped does not start a second connect.
        BleManager.getClient().stopSearch();
        BleManager.getClient().connect(getPluginDeviceId(), new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                // A page the user has left opens nothing.
                if (isDestroyed()) return;
                hideLoading();
                // Code 0 is the library's success code.
                if (code == 0) {
                    showSnack(getString(R.string.tp_device_setting_reconnect_success));
                    // 启动页面
                    startActivity(newIntentForDevice(DeviceSettingActivity.class));
                    finish();
                } else {
                    showSnack(getString(R.string.tp_device_setting_reconnect_fail));
                }
            }
        });
    }

    private boolean deviceFound;

    private void startSearch() {
        // Reset on each retry, so a match from an earlier scan does not suppress this scan's
        // connect.
        deviceFound = false;
        showLoadingMessage(getString(R.string.tp_device_setting_reconnectting));

        final SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(3000, 1)
                .build();

        BleManager.getClient().search(request, searchResponse);
    }

    private SearchResponse searchResponse = new SearchResponse() {
        @Override
        public void onSearchStarted() {

        }

        @Override
        public void onDeviceFounded(SearchResult result) {
            if (deviceFound) return;
            // Compares the scanned address with the stored device id, ignoring case.
            if (result != null && !TextUtils.isEmpty(result.getAddress()) && result.getAddress().equalsIgnoreCase(getPluginDeviceId())) {
                deviceFound = true;
                connectDevice();
            }
        }

        @Override
        public void onSearchStopped() {
            // Tries a direct connect even when the scan never saw the device.
            if (!deviceFound) connectDevice();
        }

        @Override
        public void onSearchCanceled() {

        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tp_reconnect_retry) {
            // The first runnable closes the page; the second starts the scan.
            ActivityNavigator.requestBluetoothPermission(this,
                    new ThrowingRunnable() {
                        @Override
                        public void run() throws Exception {
                            finish();
                        }
                    },
                    new ThrowingRunnable() {
                        @Override
                        public void run() throws Exception {
                            startSearch();
                        }
                    });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.tp_device_tire_reconnect_title));
        setContentView(R.layout.tp_activity_reconnect);
        retryView = findViewById(R.id.tp_reconnect_retry);
        retryView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A scan still running would otherwise connect for the page the user has left.
        BleManager.getClient().stopSearch();
    }

}
