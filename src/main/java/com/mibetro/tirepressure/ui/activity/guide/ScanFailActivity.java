/*
 * Shows the scan-failed screen, titled with the device name for the current plugin; its refresh
 * button only finishes this screen, which returns to the scan screen, and that screen starts a new
 * scan when it resumes.
 */
package com.mibetro.tirepressure.ui.activity.guide;

import android.os.Bundle;
import android.view.View;

import app.tirepressure.DeviceHelper;

import com.mibetro.tirepressure.R;

public class ScanFailActivity extends GuideBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tp_activity_guide_scan_fail);

        setTitle(getString(R.string.tp_add_device, DeviceHelper.getDeviceName(this, getPlugin())));

        initRefreshButton();
    }

    private void initRefreshButton() {
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
