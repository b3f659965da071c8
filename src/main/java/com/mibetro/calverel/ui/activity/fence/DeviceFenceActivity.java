/*
 * Shows a fence's details for one device by hosting FenceDetailFragment in a container under a
 * translucent status bar, passing it the device id and fence that the activity received.
 */
package com.mibetro.calverel.ui.activity.fence;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.mibetro.calverel.R;
import com.mibetro.calverel.model.DeviceFence;
import com.mibetro.calverel.ui.BaseActivity;
import com.mibetro.midrive.base.utils.StatusBarUtils;

public class DeviceFenceActivity extends BaseActivity {

    private String deviceId;
    private DeviceFence fence;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is read before the intent so the values survive recreation;
        // onSaveInstanceState writes them back under the same keys.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString("extra_deviceId");
            fence = savedInstanceState.getParcelable("extra_fence");
        } else {
            deviceId = getIntent().getStringExtra("extra_deviceId");
            fence = getIntent().getParcelableExtra("extra_fence");
        }

        StatusBarUtils.setTranslucentStatus(this, true);
        setContentViewWithoutBase(R.layout.dc_activity_fragment_container);

        // After recreation the framework restores the existing fragment, so a new one is loaded
        // only when none is found.
        FenceDetailFragment fragment = findFragment(FenceDetailFragment.class);
        if (fragment == null) {
            fragment = FenceDetailFragment.newInstance(deviceId, fence);
            loadRootFragment(R.id.fl_container, fragment);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("extra_deviceId", deviceId);
        outState.putParcelable("extra_fence", fence);
    }
}
