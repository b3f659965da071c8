/*
 * Shows the scan-failure screen for the current plugin. Retry only finishes this screen, so when
 * it was opened from ScanActivity, that activity's onResume starts a new scan.
 */
package com.mibetro.airpurifier.ui.activity.guide;

import android.os.Bundle;
import android.view.View;

import app.airpurifier.AirPurifierUtils;

import com.mibetro.airpurifier.R;

public class ScanFailActivity extends GuideBaseActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_activity_guide_scan_fail);

        setTitle(getString(R.string.ap_add_device, AirPurifierUtils.getPluginName(this, getPlugin())));
        initRetryButton();
    }

    private void initRetryButton() {
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
