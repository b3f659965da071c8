/*
 * Hosts one CameraAngleCheckFragment, built through its factory with the camera angle check title,
 * as the root fragment of the base content container; start launches this screen from another
 * device activity with the intent that activity's createDeviceIntent builds.
 */
package com.mibetro.calverel.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.activity.firstguide.Fragment.CameraAngleCheckFragment;

public class CamAngleCheckActivity extends BaseDeviceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CameraAngleCheckFragment fragment = new CameraAngleCheckFragment.CameraAngleCheckFragmentFactory()
                .setTitle(getString(R.string.dc_70mai_device_guide_camera_angle_check_title))
                .createView();
        loadRootFragment(R.id.base_content, fragment);
    }

    public static void start(BaseDeviceActivity a){
        Intent intent = a.createDeviceIntent(CamAngleCheckActivity.class);
        a.startActivity(intent);
    }

}
