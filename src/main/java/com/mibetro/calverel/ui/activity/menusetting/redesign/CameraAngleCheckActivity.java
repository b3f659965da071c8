/*
 * Screen that opens the first step of a camera angle check guide inside a single container. On
 * creation it looks up any fragment already in that container and attaches a new step-one fragment
 * only when none is found, so recreation does not add a second copy. The step-one fragment
 * receives a VideoPlayModel built from the live stream URL and two text resources, together with
 * the menu serialised to JSON.
 */
package com.mibetro.calverel.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.model.VideoPlayModel;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.midrive.base.ui.BaseFragment;

public class CameraAngleCheckActivity extends BleSettingActivity {
    private static final String TAG = "CameraAngleCheckActivity";
    private Fragment angleFragment;
    public FragmentManager fragmentManager;
    private BaseDeviceActivity deviceActivity;

    /**
     * The conType argument is used as the request code for the result.
     */
    public static void start(Activity context, String deviceId, int conType) {
        Intent intent = new Intent(context, CameraAngleCheckActivity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivityForResult(intent, conType);
    }

    private void showAngleGuideIfNeeded() {
        if (angleFragment == null) {
            attachFragment(buildAngleGuideFragment());
        }
    }

    /**
     * Serialises hisiMenu at call time, so the fragment gets the menu as it stands when the guide
     * is built.
     */
    private BaseFragment buildAngleGuideFragment() {
        return AngleCheckStepOneFragment.newInstance(
                new VideoPlayModel(
                        CalveRelConstants.OPTION_33,
                        CalveRelConstants.RTSP_LIVE_STREAM_URL,
                        getString(R.string.dc_adas_verticalangle_stepone_title),
                        getString(R.string.dc_adas_vertical_angle_content)
                ),
                JSON.toJSONString(hisiMenu)
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_setting_dr2200_camera_angle_check);
        setTitle(R.string.dc_70mai_setting_device_guide_camera_angle_check_title);
        fragmentManager = getSupportFragmentManager();
        // Must run before showAngleGuideIfNeeded, which decides from angleFragment whether to
        // attach.
        findAngleFragment();
        showAngleGuideIfNeeded();
    }

    private void findAngleFragment() {
        angleFragment = fragmentManager.findFragmentById(R.id.device_setting_dr2200_camera_check_fl);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Loads the fragment as the root of the guide container.
     */
    public void attachFragment(BaseFragment fragment) {
        loadRootFragment(R.id.device_setting_dr2200_camera_check_fl, fragment);
    }
}
