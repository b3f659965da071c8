package com.mibetro.tirepressure.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.inuker.bluetooth.library.Constants;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.BleManager;
import com.mibetro.tirepressure.manager.DeviceManager;
import com.mibetro.tirepressure.model.DBDeviceInfo;

import java.util.Locale;

/**
 * A monitor's main screen: the standard pressures and temperature alarms last read from it, with
 * the sensor and settings screens one tap away (settings through the reconnect screen while the
 * monitor is not connected). It stays below the other device screens
 * ("backto.main" keeps it).
 */
public class MainActivity extends BaseDeviceActivity implements View.OnClickListener {

    private TextView frontPressureView;
    private TextView rearPressureView;
    private TextView frontTemperatureView;
    private TextView rearTemperatureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tp_activity_main);
        setTitle(getDeviceDisplayName());
        frontPressureView = (TextView) findViewById(R.id.front_pressure);
        rearPressureView = (TextView) findViewById(R.id.rear_pressure);
        frontTemperatureView = (TextView) findViewById(R.id.front_temperature);
        rearTemperatureView = (TextView) findViewById(R.id.rear_temperature);
        findViewById(R.id.tire_sensor).setOnClickListener(this);
        setTitleBarMoreAction(R.mipmap.tp_ic_setting_more, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DBDeviceInfo info = DeviceManager.getInstance(this).getDeviceInfo(getPluginDeviceId());
        frontPressureView.setText(pressure(info != null ? info.getFrontPressure() : null));
        rearPressureView.setText(pressure(info != null ? info.getRearPressure() : null));
        frontTemperatureView.setText(temperature(info != null ? info.getFrontTemperature() : null));
        rearTemperatureView.setText(temperature(info != null ? info.getRearTemperature() : null));
    }

    /** In tenths of a bar, as the pressure settings show it: 24 is "2.4 BAR". */
    private static String pressure(Integer value) {
        return value != null ? String.format(Locale.getDefault(), "%.1f BAR", value / 10f) : "--";
    }

    /** In degrees Celsius, as the temperature settings show it: 75 is "75℃". */
    private static String temperature(Integer value) {
        return value != null ? String.format(Locale.getDefault(), "%1$d℃", value) : "--";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tire_sensor) {
            startActivity(newIntentForDevice(DeviceTireActivity.class));
        } else if (BleManager.getClient().getConnectStatus(getPluginDeviceId()) == Constants.STATUS_DEVICE_CONNECTED) {
            startActivity(newIntentForDevice(DeviceSettingActivity.class));
        } else {
            // Settings talk to the monitor: an unconnected one is reached through the reconnect screen.
            startActivity(newIntentForDevice(DeviceReconnectActivity.class));
        }
    }
}
