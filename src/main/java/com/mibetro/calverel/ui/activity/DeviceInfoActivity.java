/*
 * Shows the details of one PlatformDevice by loading a DeviceDetailFragment for it as the root
 * fragment. The device arrives as the "device" parcelable in the launch intent, is saved under the
 * same key, and is read back from saved state on recreation. If no device is found, onCreate
 * throws IllegalArgumentException before any fragment is loaded.
 */
package com.mibetro.calverel.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.BaseActivity;
import com.mibetro.calverel.ui.fragment.redesign.DeviceDetailFragment;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.utils.LogUtils;

public class DeviceInfoActivity extends BaseActivity {
    private static final String TAG = "DeviceInfoActivity";

    private PlatformDevice device;

    /**
     * Puts the device under "device", the key onCreate reads from the intent.
     */
    public static void start(Activity activity, PlatformDevice device) {
        Intent intent = new Intent(activity, DeviceInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("device", device);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.dc_activity_device_info);
        this.setTitle(R.string.dc_device_info);

        // Saved state is read first, so a recreated activity uses the device it stored rather than
        // the intent's copy.
        if (savedInstanceState != null) {
            this.device = savedInstanceState.getParcelable("device");
        } else {
            this.device = getIntent().getParcelableExtra("device");
        }
        // A missing device ends creation with an exception after logging, so initFragment never
        // runs with a null device.
        if (this.device == null) {
            LogUtils.e(TAG, "not an available device!");
            throw new IllegalArgumentException("not an available device!");
        }
        initFragment();
        initListeners();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("device", this.device);
    }

    private void initListeners() {
    }


    private void initFragment() {
        DeviceDetailFragment deviceDetailFragment = DeviceDetailFragment.newInstance(this.device);
        loadRootFragment(R.id.fl_container, deviceDetailFragment);
    }
}
