/*
 * In onCreate the screen binds the filter row and the title bar's more button to one click
 * handler. onResume recomputes the remaining-life text each time the screen comes back to the
 * front, so changes made on the filter screen show up. The remaining life comes from the device
 * record's filter id, the stored filter element and computeFilterPercent. The more button opens
 * settings when the Bluetooth client reports the device connected and the reconnect screen
 * otherwise; destroying the screen disconnects the device.
 */
package com.mibetro.airpurifier.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.inuker.bluetooth.library.Constants;
import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.manager.BleConnectionManager;
import com.mibetro.airpurifier.manager.DeviceConnectManager;
import com.mibetro.airpurifier.manager.DeviceManager;
import com.mibetro.airpurifier.model.DBDeviceFilterElement;
import com.mibetro.airpurifier.model.DBDeviceInfo;

import app.airpurifier.AirPurifierUtils;

/**
 * A purifier's main screen: the installed filter's remaining life, with the filter and device
 * settings one tap away. It stays below the other device screens ("backto.main" keeps it).
 */
public class MainActivity extends BaseDeviceConnectActivity implements View.OnClickListener {

    /**
     * Set once in onCreate and rewritten by showFilterLeft on every resume.
     */
    private TextView filterLeftView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_activity_main);
        setTitle(getDeviceName());
        filterLeftView = (TextView) findViewById(R.id.filter_left);
        findViewById(R.id.filter_setting).setOnClickListener(this);
        setTitleBarMoreAction(R.mipmap.ap_ic_setting_more, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showFilterLeft();
    }

    private void showFilterLeft() {
        DeviceManager manager = DeviceManager.getInstance(this);
        DBDeviceInfo info = manager.getDeviceInfo(getPluginDeviceId());
        // A missing device record and a missing element both fall through to the empty-filter text
        // below.
        DBDeviceFilterElement element = info != null ? manager.getFilterElement(info.getFilterId()) : null;
        if (element == null) {
            filterLeftView.setText(R.string.ap_device_filter_empty);
            return;
        }
        int used = AirPurifierUtils.computeFilterPercent(element.getSilentTime(), element.getStandardTime(), element.getSpeedTime());
        // Used life is capped at 100 before subtracting, so 30 shows 70 and 120 shows 0 rather
        // than a negative value.
        filterLeftView.setText(getString(R.string.ap_filter_use_left_day, 100 - Math.min(used, 100)));
    }

    @Override
    public void onClick(View v) {
        // The only other view routed to this handler is the title bar's more button.
        if (v.getId() == R.id.filter_setting) {
            startActivity(createDeviceIntent(DeviceFilterElementSettingActivity.class));
        } else if (BleConnectionManager.getClient().getConnectStatus(getPluginDeviceId()) == Constants.STATUS_DEVICE_CONNECTED) {
            startActivity(createDeviceIntent(DeviceSettingActivity.class));
        } else {
            // A purifier that could not be reached is connected again from the reconnect screen.
            startActivity(createDeviceIntent(DeviceReconnectActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        disconnectDevice();
        super.onDestroy();
    }
}
