/*
 * Help screen for entering tire data. Its confirm button returns RESULT_OK and closes the page,
 * and for the "MaiTirePressureExternal" plugin the default picture is swapped for the external
 * variant. As a BaseDeviceConnectActivity, it also opens the device's BLE session while shown.
 */
package com.mibetro.tirepressure.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.mibetro.midrive.base.ui.widget.FixedRatioImageView;
import com.mibetro.tirepressure.R;

public class DeviceEnterHelpActivity extends BaseDeviceConnectActivity {

    FixedRatioImageView helpImage;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tp_activity_tire_enter_help);
        setTitle(getString(R.string.tp_device_setting_tire));

        findViewById(R.id.tp_tire_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        helpImage = findViewById(R.id.img);
        if ("MaiTirePressureExternal".equals(getPluginName())) {
            helpImage.setImageResource(R.mipmap.tp_tire_external_enter_help);
        }
    }
}
