package com.mibetro.calverel.ui.activity.cellularnet;

import android.os.Bundle;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.BaseActivity;

/**
 * Explains how to reset the camera's Bluetooth before activation or diagnosis continues. Opened
 * from the reset alert's tip link; it only shows the steps and is left with back.
 */
public class BleResetTipActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_ble_reset_tip);
        setTitle(R.string.dc_ble_reset_tip);
    }
}
