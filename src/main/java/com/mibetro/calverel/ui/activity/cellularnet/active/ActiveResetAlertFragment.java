/*
 * Shows a device-specific reset or mode-switch alert before setup continues, hosted by either
 * ActivePluginActivity or DiagnosisActivity. createView reads the device type from whichever of
 * those hosts it finds. It then picks the icon, texts and tip for type 47 or for every other type.
 * The tip text opens a matching help activity chosen by the same type check. The next button
 * replaces this fragment with the step that belongs to the host.
 */
package com.mibetro.calverel.ui.activity.cellularnet.active;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.activity.cellularnet.BleModelSwitchTipActivity;
import com.mibetro.calverel.ui.activity.cellularnet.BleResetTipActivity;
import com.mibetro.calverel.ui.activity.cellularnet.diagnosis.DiagnosisActivity;
import com.mibetro.calverel.ui.activity.cellularnet.diagnosis.DiagnosisCheckFragment;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.fragmentation.BaseStackFragment;

public class ActiveResetAlertFragment extends BaseFragment {

    private View rootView;
    private ImageView iconView;
    private TextView titleView, subtitleView, detailView;
    /**
     * Stays -1 when the host is neither known activity, which sends every later check to the reset
     * variant.
     */
    private int modelCode = -1;


    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the container itself, so rootView is the
        // container and the lookups below find the inflated views through it.
        rootView = inflater.inflate(R.layout.dc_fragment_4g_active_reset_alert, container, true);
        iconView = rootView.findViewById(R.id.icon);
        titleView = rootView.findViewById(R.id.text1);
        subtitleView = rootView.findViewById(R.id.text2);
        detailView = rootView.findViewById(R.id.text3);

        if (getActivity() instanceof ActivePluginActivity) {
            modelCode = ((ActivePluginActivity) getActivity()).getDeviceType();
        } else if (getActivity() instanceof DiagnosisActivity) {
            modelCode = ((DiagnosisActivity) getActivity()).getDeviceType();
        }

        TextView textView = rootView.findViewById(R.id.tip);
        // Type 47 gets the mode-switch texts, left-aligned; any other value, including the default
        // -1, hides the subtitle and shows the reset texts.
        if (47 == modelCode) {
            iconView.setImageResource(R.mipmap.dc_ic_2200_power);
            titleView.setText(R.string.dc_ble_model_switch_info_1);
            subtitleView.setText(R.string.dc_ble_model_switch_info_2);
            textView.setText(R.string.dc_ble_model_switch_tip);
            titleView.setGravity(Gravity.START);
            subtitleView.setGravity(Gravity.START);
            detailView.setGravity(Gravity.START);
        } else {
            iconView.setImageResource(R.mipmap.dc_ic_1500_wifi_power);
            titleView.setText(R.string.dc_ble_reset);
            subtitleView.setVisibility(View.GONE);
            textView.setText(R.string.dc_ble_reset_tip);
        }

        textView.setOnClickListener(v -> openTipActivity(v));
        rootView.findViewById(R.id.next).setOnClickListener(v -> goNext(v));
    }

    private void openTipActivity(View view) {
        // Uses the same check as createView so the help screen matches the texts shown.
        if (47 == modelCode) {
            startActivity(new Intent(getContext(), BleModelSwitchTipActivity.class));
        } else {
            startActivity(new Intent(getContext(), BleResetTipActivity.class));
        }
    }

    private void goNext(View view) {
        if (getActivity() != null) {
            BaseStackFragment fragment = null;
            // An unknown host leaves fragment null, and the button then does nothing.
            if (getActivity() instanceof ActivePluginActivity) {
                fragment = new ActiveGuideFragment();
            } else if (getActivity() instanceof DiagnosisActivity) {
                fragment = new DiagnosisCheckFragment();
            }
            if (fragment != null) {
                fragment.getSupportDelegate().setAnimationEnabled(false);
                startWithPop(fragment);
            }
        }
    }
}
