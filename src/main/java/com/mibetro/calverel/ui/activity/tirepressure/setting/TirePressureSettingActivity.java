/*
 * Host activity for the threshold screens. It takes deviceId and subDeviceId from saved state on
 * recreation, or from the launch intent otherwise. It then registers a WifiChangePresenter
 * lifecycle observer for the device and loads ThresholdListFragment as the root screen.
 */
package com.mibetro.calverel.ui.activity.tirepressure.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.BaseActivity;
import com.mibetro.calverel.ui.activity.tirepressure.WifiChangePresenter;

public class TirePressureSettingActivity extends BaseActivity {
    private static final String DEVICE_ID_KEY = "deviceId";
    private static final String SUB_DEVICE_ID_KEY = "sub_deviceId";
    public String deviceId;
    public String subDeviceId;

    /**
     * Builds the launch intent; onCreate reads these extras back under the same keys.
     */
    public static Intent newIntent(Context context, String deviceId, String subDeviceId) {
        Intent intent = new Intent(context, TirePressureSettingActivity.class);
        intent.putExtra(DEVICE_ID_KEY, deviceId);
        intent.putExtra(SUB_DEVICE_ID_KEY, subDeviceId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_tire_pressure_settting);
        // Saved state takes priority on recreation and uses the keys written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(DEVICE_ID_KEY);
            subDeviceId = savedInstanceState.getString(SUB_DEVICE_ID_KEY);
        } else {
            deviceId = getIntent().getStringExtra(DEVICE_ID_KEY);
            subDeviceId = getIntent().getStringExtra(SUB_DEVICE_ID_KEY);
        }

        getLifecycle().addObserver(new WifiChangePresenter(this, deviceId));
        // 压力温度阈值界面
        ThresholdListFragment thresholdListFragment = findFragment(ThresholdListFragment.class);
        // An existing ThresholdListFragment is reused, so a new root is added only when none is
        // found, which avoids stacking a second list.
        if (thresholdListFragment == null) {
            thresholdListFragment = ThresholdListFragment.newInstance();
            loadRootFragment(R.id.container, thresholdListFragment);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both ids are written under the launch keys so that onCreate can read them back from
        // saved state.
        outState.putString(DEVICE_ID_KEY, deviceId);
        outState.putString(SUB_DEVICE_ID_KEY, subDeviceId);
    }
}
