/*
 * Shows the first guide step, where the next button stays disabled until the user ticks the
 * agreement box. Each tap on the box flips the agreed flag and sets the checkbox image and the
 * button's enabled state from it. Pressing next asks for Bluetooth permission through
 * ActivityNavigator with two callbacks: one finishes this screen and the other opens the scan
 * screen.
 */
package com.mibetro.tirepressure.ui.activity.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.tirepressure.R;

import functions.ThrowingRunnable;
import app.tirepressure.DeviceHelper;

public class StepOneActivity extends GuideBaseActivity {

    private boolean agreed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tp_activity_guide_step_one);
        setTitle(getString(R.string.tp_add_device, DeviceHelper.getDeviceName(this, getPlugin())));

        final ImageView checkbox = (ImageView) findViewById(R.id.checkbox);

        final View nextButton = findViewById(R.id.next);

        // Starts disabled to match agreed, which begins as false.
        nextButton.setEnabled(false);

        findViewById(R.id.checkbox_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreed = !agreed;
                checkbox.setImageResource(agreed ? R.mipmap.tp_ic_checkbox_checked : R.mipmap.tp_ic_checkbox_unchecked);
                nextButton.setEnabled(agreed);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.requestBluetoothPermission(StepOneActivity.this, new ThrowingRunnable() {
                    @Override
                    public void run() throws Exception {
                        finish();
                    }
                }, new ThrowingRunnable() {
                    @Override
                    public void run() throws Exception {
                        startActivity(newIntent(ScanActivity.class));
                    }
                });
            }
        });
    }
}
