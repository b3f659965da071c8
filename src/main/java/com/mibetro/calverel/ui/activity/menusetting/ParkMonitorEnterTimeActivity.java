/*
 * Reuses the common settings screen with its own layout and a tinted status bar; only initViews
 * changes, so the presenter, title and lifecycle handling come from CommonSettingActivity.
 */
package com.mibetro.calverel.ui.activity.menusetting;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.utils.StatusBarUtils;

public class ParkMonitorEnterTimeActivity extends CommonSettingActivity {
    @Override
    void initViews() {
        setupStatusBar();
        setContentView(R.layout.activity_park_monitor_entertime);
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    private void setupStatusBar() {
        findViewById(R.id.root);

        applyBarTheme(false, Color.parseColor("#38ABB0"));
        // Below Android M, the MIUI dark-icon helper is tried first and the Flyme one only if it
        // returns false, then the bar colour is set directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!StatusBarUtils.setMiuiStatusBarDarkIcon(getWindow(), false)) {
                StatusBarUtils.setFlymeStatusBarDarkIcon(getWindow(), false);
            }
            getWindow().setStatusBarColor(Color.parseColor("#38ABB0"));
        }
    }
}
