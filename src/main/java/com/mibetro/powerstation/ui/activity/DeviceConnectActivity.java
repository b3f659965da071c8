/*
 * Connects to one stored BLE device and shows the connection state. The device id comes from the
 * saved state or, on first start, from the intent. connectDevice loads the database record, then
 * reuses the connection model that BleDeviceManager already holds for that id or creates one. It
 * starts the connection and registers a listener that switches the screen to a warning when the
 * state is not connected. The id is saved across recreation, and the listener is removed when the
 * activity is destroyed.
 */
package com.mibetro.powerstation.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.powerstation.R;
import com.mibetro.powerstation.ble.BleDeviceManager;
import com.mibetro.powerstation.ble.BleDeviceModel;
import com.mibetro.powerstation.ble.ConnectionListener;
import com.mibetro.powerstation.manager.DeviceDatabaseManager;
import com.mibetro.powerstation.model.DBDevice;

public class DeviceConnectActivity extends BaseProjectActivity implements View.OnClickListener {

    private static final String TAG = DeviceConnectActivity.class.getSimpleName();

    BleDeviceModel bleConnection;
    private TextView retryButton;
    private TextView stateInfo;
    private ImageView stateIcon;

    /**
     * Key into DeviceDatabaseManager. It is saved in onSaveInstanceState so a recreated activity
     * reconnects to the same device.
     */
    private String deviceId;

    public boolean connectedFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the intent, so the id that was restored is the one used after
        // recreation.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString("deviceId");
        } else {
            deviceId = getIntent().getStringExtra("deviceId");
        }
        setTitle(getString(R.string.ps_ble_guide_bind_connecting));
        setContentView(R.layout.ps_activity_connect);
        retryButton = (TextView) findViewById(R.id.retry);
        stateInfo = (TextView) findViewById(R.id.state_info);
        stateIcon = (ImageView) findViewById(R.id.state_icon);
        retryButton.setOnClickListener(this);
        // Runs on every onCreate, including recreation, so each new instance starts its own
        // connect call.
        connectDevice();
    }

    @Override
    public void onClick(View v) {
    }

    private void connectDevice() {
        DBDevice dbDevice = DeviceDatabaseManager
                .getInstance(DeviceConnectActivity.this)
                .getDevice(deviceId);

        bleConnection = BleDeviceManager
                .getInstance()
                .getModel(dbDevice.getDeviceId());
        // A model the manager already holds for this device is reused, so one connection object is
        // shared for that device; otherwise one is created from the stored record.
        if (bleConnection == null) {
            bleConnection = BleDeviceManager
                    .getInstance()
                    .createModel(dbDevice);
        }
        bleConnection.connect();
        // The listener is registered after connect() starts, so it only hears states reported from
        // this point on.
        bleConnection.addListener(connectionListener);
    }

    /** One listener for the screen, added on connect and removed in onDestroy. */
    private final ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void onStateChanged(int state) {

            LogUtils.d("ble:" + state);
            // Only state 2 counts as connected. Any other value shows the warning icon, hides the
            // info text and relabels the button as retry. A connected state leaves the screen
            // unchanged.
            boolean connected = 2 == state;
            if (!connected) {
                stateIcon.setVisibility(View.VISIBLE);
                stateInfo.setVisibility(View.GONE);
                stateIcon.setImageResource(R.mipmap.ps_ic_status_warn);
                stateInfo.setText(R.string.ps_ble_guide_bind_connecting);
                retryButton.setText(R.string.ps_guide_bind_auth_retry);
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the read in onCreate.
        outState.putString("deviceId", deviceId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The model lives in the singleton manager and can outlive this activity, so the listener
        // is removed to stop callbacks into this activity's views after it is destroyed.
        bleConnection.removeListener(connectionListener);
    }

}
