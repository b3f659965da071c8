/*
 * First guide step: it shows the device picture for the current plugin and keeps Next disabled
 * until the user ticks the agreement checkbox. Next then requests Bluetooth permission through
 * ActivityNavigator, whose two callbacks either close this step or open ScanActivity.
 */
package com.mibetro.airpurifier.ui.activity.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.airpurifier.AirPurifierUtils;

import com.mibetro.airpurifier.R;
import com.mibetro.midrive.base.utils.ActivityNavigator;

import functions.ThrowingRunnable;

public class StepOneActivity extends GuideBaseActivity {

    /**
     * Starts false to match the Next button, which is disabled on creation. The flag is toggled by
     * taps on the checkbox container.
     */
    private boolean agreed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_activity_guide_step_one);
        setTitle(getString(R.string.ap_add_device, AirPurifierUtils.getPluginName(this, getPlugin())));

        ImageView icon = findViewById(R.id.icon);
        // Only these two plugin values replace the image; any other plugin keeps the layout's
        // default icon.
        if ("MaiAirPurifier".equals(getPlugin())) {
            icon.setImageResource(R.mipmap.ap_ic_70mai_guide_device);
        } else if ("Mai2AirPurifier".equals(getPlugin())) {
            icon.setImageResource(R.mipmap.ap_ic_70mai2_guide_device);
        }

        final ImageView checkbox = findViewById(R.id.checkbox);
        final View nextButton = findViewById(R.id.next);
        nextButton.setEnabled(false);

        findViewById(R.id.checkbox_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag, swaps the checkbox image and enables Next exactly when
                // agreed is true.
                agreed = !agreed;
                checkbox.setImageResource(agreed ? R.mipmap.ap_ic_checkbox_checked : R.mipmap.ap_ic_checkbox_unchecked);
                nextButton.setEnabled(agreed);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Which permission outcome runs each callback is decided by ActivityNavigator. By
                // effect, the first closes this step and the second moves on to scanning.
                ActivityNavigator.requestBluetoothPermission(StepOneActivity.this, new ThrowingRunnable() {
                    @Override
                    public void run() throws Exception {
                        finish();
                    }
                }, new ThrowingRunnable() {
                    @Override
                    public void run() throws Exception {
                        startActivity(createIntent(ScanActivity.class));
                    }
                });
            }
        });
    }
}
