package com.mibetro.calverel.ui.activity.cellularnet;

import android.os.Bundle;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.BaseActivity;

/**
 * Explains how to switch the camera into Bluetooth mode (device type 47) before activation or
 * diagnosis continues. Opened from the reset alert's tip link; it only shows the steps.
 */
public class BleModelSwitchTipActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_ble_model_switch_tip);
        setTitle(R.string.dc_ble_model_switch_tip);
    }
}
