/*
 * Shows a static help page. onCreate only sets the gps helper layout and the helper title, with no
 * further state or calls.
 */
package com.mibetro.calverel.ui.activity.menusetting.old.hisi;

import android.os.Bundle;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;

public class GpsHelperActivity extends BaseDeviceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_gps_helper);
        setTitle(getString(R.string.helper));
    }
}
