/*
 * Reconnect screen: the retry button asks for Bluetooth permission, and one outcome closes the
 * screen while the other starts a scan. The first scan result whose address matches the plugin
 * device id, ignoring case, triggers a connect. If the scan ends without a match, the connect is
 * still tried by id. Success opens the device settings screen and closes this one; failure shows a
 * message and leaves the retry button for another try. The shared deviceFound flag keeps each scan
 * to one connect attempt.
 */
package com.mibetro.airpurifier.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.manager.BleConnectionManager;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import functions.ThrowingRunnable;

public class DeviceReconnectActivity extends BaseDeviceActivity
        implements View.OnClickListener {

    private static final String TAG = DeviceReconnectActivity.class.getSimpleName();
    private TextView retryButton;
    /**
     * Reset at the start of each scan and set on the first match. It stops later results and the
     * scan's end from starting a second connect.
     */
    public boolean deviceFound;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A scan still running would otherwise connect for the screen the user has left.
        BleConnectionManager.getInstance().stopSearch();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.ap_device_tire_reconnect_title));
        setContentView(R.layout.ap_activity_reconnect);
        retryButton = (TextView) findViewById(R.id.tp_reconnect_retry);
        retryButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tp_reconnect_retry) {
            // The first runnable finishes the screen; the second starts the scan.
            ActivityNavigator.requestBluetoothPermission(this, new ThrowingRunnable() {
                @Override
                public void run() throws Exception {
                    finish();
                }
            }, new ThrowingRunnable() {
                @Override
                public void run() throws Exception {
                    startSearch();
                }
            });
        }
    }

    private void connectDevice() {
        // Stops the scan before connecting, including the case where a match arrives while
        // scanning is still running.
        BleConnectionManager.getInstance().stopSearch();
        BleConnectionManager.getInstance().connect(getPluginDeviceId(), new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile profile) {
                // A screen the user has left opens nothing.
                if (isDestroyed()) {
                    return;
                }
                dismissLoading();
                // Only Code.REQUEST_SUCCESS counts as connected; any other code leaves the user on
                // this screen.
                if (code == com.inuker.bluetooth.library.Code.REQUEST_SUCCESS) {
                    showSnack(getString(R.string.ap_device_setting_reconnect_success));
                    startActivity(createDeviceIntent(DeviceSettingActivity.class));
                    finish();
                } else {
                    showSnack(getString(R.string.ap_device_setting_reconnect_fail));
                }
            }
        });
    }

    // Connects once the device is seen, or when the scan ends without finding it
    private SearchResponse searchCallback = new SearchResponse() {

        @Override
        public void onSearchStarted() {
        }

        @Override
        public void onDeviceFounded(SearchResult result) {
            if (deviceFound) {
                return;
            }
            // Results that are null, have an empty address or a different address are ignored.
            if (!(result == null || TextUtils.isEmpty(result.getAddress()) || !result.getAddress().equalsIgnoreCase(getPluginDeviceId()))) {
                deviceFound = true;
                connectDevice();
            }
        }

        @Override
        public void onSearchStopped() {
            // When the scan saw no matching address, a connect is still tried by the device id.
            if (!deviceFound) {
                connectDevice();
            }
        }

        @Override
        public void onSearchCanceled() {
        }
    };

    private void startSearch() {
        // Cleared before each scan so that a retry can match the device again.
        deviceFound = false;
        showLoadingMessage(getString(R.string.ap_device_setting_reconnectting));
        // A single Bluetooth low-energy scan lasting 3000 ms.
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(3000, 1).build();
        BleConnectionManager.getInstance().search(request, searchCallback);
    }
}
