/*
 * Hosts one help fragment in fl_container, chosen from the HelperModel extra in the launch intent.
 * launchWithModel supplies that model. launchWithGuide passes only an int guide type, stored in
 * guideType, so the model falls back to GUIDE_NO_PARA and the switch loads no fragment.
 */
package com.mibetro.calverel.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mibetro.calverel.R;
import com.mibetro.calverel.model.HelperModel;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;

public class SettingCommonHelperActivity extends BaseDeviceActivity {


    /**
     * Fallback used when the intent carries no model. It takes the switch's default branch.
     */
    private HelperModel helperModel = HelperModel.GUIDE_NO_PARA;

    private int guideType;

    public static final String EXTRA_GUIDE = "guide";

    public static final int GUIDE_TYPE_DEFAULT = 0;
    public static final int GUIDE_TYPE_OTHER = 1;
    public static final String EXTRA_HELPER_MODEL = "keyHeplperModel";

    public static void launchWithGuide(Activity activity, String deviceId, int guideType) {
        Intent intent = new Intent(activity, SettingCommonHelperActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra(EXTRA_GUIDE, guideType);
        activity.startActivity(intent);
    }
    public static void launchWithModel(Activity activity, String deviceId,HelperModel helperModel) {
        Intent intent = new Intent(activity, SettingCommonHelperActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra(EXTRA_HELPER_MODEL, helperModel);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_adas_helper);
        if (getIntent() != null) {
            // Becomes -1 when the extra is absent. Callers pass GUIDE_TYPE_DEFAULT (0) or
            // GUIDE_TYPE_OTHER (1).
            guideType = getIntent().getIntExtra(EXTRA_GUIDE, -1);
            helperModel = (HelperModel) getIntent().getSerializableExtra(EXTRA_HELPER_MODEL);
            if (helperModel == null) {
                helperModel = HelperModel.GUIDE_NO_PARA;
            }
        }
        // Each case loads its fragment as the root of fl_container and hands it a title string
        // resource.
        switch (helperModel){
            case GUIDE_ADAS:
                loadRootFragment(R.id.fl_container, AdasGuideFragment.newInstance(getString(R.string.dc_setting_adas_explain3)));
                break;
            case GUIDE_AR_NAV:
                loadRootFragment(R.id.fl_container, ArNavFragment.newInstance(getString(R.string.dc_AMAP)));
                break;
            case GUIDE_VOICE:
                loadRootFragment(R.id.fl_container, VoiceHelpFragment.newInstance(getString(R.string.dc_70mai_device_guide_voice_title)));
                break;
            default:
                break;
        }
    }

}
