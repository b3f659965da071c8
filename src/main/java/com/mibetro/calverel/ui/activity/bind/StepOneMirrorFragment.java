/*
 * Builds the step-one guide page for mirror-type devices. createView inflates the mirror layout,
 * puts the generic info text through StepOneActivity.setTextWithWifiIcon, then reads the display
 * type from the fragment arguments and calls initView, which adjusts the layout for that type.
 * newInstance stores the type under "key_param1", and createView reads it back before initView
 * runs. The touchscreen type shows the device icon, hides the wifi block, replaces the generic
 * text and reveals an extra row.
 */
package com.mibetro.calverel.ui.activity.bind;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.ui.BaseFragment;

public class StepOneMirrorFragment extends BaseFragment {
    private static final String TAG = "StepOneMirrorFragment";
    public static final int TYPE_UNSET = 0;
    public static final int TYPE_SCREEN = 1;
    public static final int TYPE_TOUCHSCREEN = 2;

    private TextView infoText;

    /**
     * Starts as TYPE_UNSET and is overwritten in createView when arguments exist; if it is still
     * unset, initView only logs and the generic layout stays as inflated.
     */
    public int type = TYPE_UNSET;

    private void initView(View root) {
        switch (type) {
            case TYPE_TOUCHSCREEN:
                showTouchscreenLayout(root);
                // Overwrites the generic text that createView set a moment earlier, so this call
                // must stay after that one.
                StepOneActivity.setTextWithWifiIcon(infoText, getString(R.string.dc_category_guide_step_one_info_2_touchscreen));
                root.findViewById(R.id.text4_ll).setVisibility(View.VISIBLE);
                break;
            case TYPE_UNSET:
                Log.d(TAG, "initView: you should deliver type param");
                break;
            case TYPE_SCREEN:
                break;
        }
    }


    public static StepOneMirrorFragment newInstance(int type) {
        StepOneMirrorFragment fragment = new StepOneMirrorFragment();

        Bundle args = new Bundle();
        args.putInt("key_param1", type);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the container rather than the inflated view, so
        // the later findViewById lookups search the whole container.
        View root = inflater.inflate(R.layout.dc_fragment_step_one_mirror, container, true);
        infoText = root.findViewById(R.id.info_2);
        StepOneActivity.setTextWithWifiIcon(infoText, this.getString(R.string.dc_category_guide_step_one_info_2));
        // Without arguments, as when the fragment is built with the plain constructor, the public
        // type field keeps whatever value it already had.
        if(getArguments()!=null)
            type = getArguments().getInt("key_param1");
        initView(root);
    }

    private void showTouchscreenLayout(View root) {
        root.findViewById(R.id.iv_device_icon).setVisibility(View.VISIBLE);
        root.findViewById(R.id.device_wifi_rl).setVisibility(View.GONE);
    }
}
